/*
 * Describes the bounty menu as a tree of OkaeriConfig sections, whose public fields become config
 * keys and whose initial values serve as defaults. @CustomKey overrides the key name where
 * present. ConfigurationValidator.validateMenu checks size, the bounty start slot and every
 * controls and custom entry against these fields.
 */
package me.cydafen.flyingbounties.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.cydafen.flyingbounties.libs.okaeri.configs.OkaeriConfig;
import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.CustomKey;

import org.bukkit.Material;

public class MenuConfig extends OkaeriConfig {

    public MenuSection menu = new MenuSection();


    public static class MenuSection extends OkaeriConfig {
        /**
         * Four rows of nine; must stay a multiple of nine from 9 to 54.
         */
        public int size = 36;
        public String title = "&#00FFAA&lBounties";
        @CustomKey("pagination-format")
        public String paginationFormat = "%title% &8[&7%page%/%total%&8]";

        public ItemsSection items = new ItemsSection();
        /**
         * LinkedHashMap keeps prev, next, close in insertion order.
         */
        public Map<String, MenuItem> controls = defaultControls();
        /**
         * Empty by default; any entries added are validated just like controls.
         */
        public Map<String, MenuItem> custom = new LinkedHashMap<>();

        private static Map<String, MenuItem> defaultControls() {
            Map<String, MenuItem> controls = new LinkedHashMap<>();
            // Slots 27, 35 and 31 fit the default size 36 (last index 35); lowering size to 27
            // makes validation fail until these slots move.
            controls.put("prev", new MenuItem(27, Material.ARROW.name(), "&#FFAA00&l« Previous", List.of("&#CCCCCCClick to go back")));
            controls.put("next", new MenuItem(35, Material.ARROW.name(), "&#00AAFF&lNext »", List.of("&#CCCCCCClick to go forward")));
            controls.put("close", new MenuItem(31, Material.BARRIER.name(), "&#FF5555&lClose", List.of("&#CCCCCCClick to close")));
            return controls;
        }
    }

    public static class ItemsSection extends OkaeriConfig {
        public BountiesItem bounties = new BountiesItem();
    }


    public static class BountiesItem extends OkaeriConfig {
        @CustomKey("slot-start")
        public int slotStart = 0;
        public String name = "&#FFD700&lBounty &#FFFFFF#%id%";
        /**
         * Used for money bounties; loreItem below differs only in the reward line, which shows
         * %item% instead of %amount%.
         */
        @CustomKey("lore-money")
        public List<String> loreMoney = List.of(
                "&#AAAAAAIssuer: &#FFFFFF%issuer%",
                "&#AAAAAATarget: &#FFFFFF%target%",
                "&#AAAAAAPrice: &#00FF00%amount%$",
                "&#AAAAAAExpires: &f%expires%"
        );
        @CustomKey("lore-item")
        public List<String> loreItem = List.of(
                "&#AAAAAAIssuer: &#FFFFFF%issuer%",
                "&#AAAAAATarget: &#FFFFFF%target%",
                "&#AAAAAAReward: &#00FF00%item%",
                "&#AAAAAAExpires: &f%expires%"
        );
    }

    public static class MenuItem extends OkaeriConfig {
        public int slot;
        public String material;
        public String name;
        public List<String> lore;
        @CustomKey("skull-owner")
        public String skullOwner = "";

        /**
         * Fills placeholder values: slot 0, STONE, an empty name and empty lore. STONE's enum name
         * is one that the validator's material lookup accepts.
         */
        public MenuItem() {
            this(0, Material.STONE.name(), "", List.of());
        }

        public MenuItem(int slot, String material, String name, List<String> lore) {
            this.slot = slot;
            this.material = material;
            this.name = name;
            // The list is stored as given; the defaults use List.of, which is unmodifiable.
            this.lore = lore;
        }
    }
}
