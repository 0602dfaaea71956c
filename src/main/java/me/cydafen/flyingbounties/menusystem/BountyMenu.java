/*
 * Builds chest pages of active bounties and handles clicks on them. open loads every bounty from
 * storage, then switches to the server thread, where it filters and sorts the bounties. It works
 * out which slots are free of controls and custom items, splits the bounties into pages and fills
 * the requested one. Each inventory's holder is a Page recording its number and the page total,
 * which onClick uses to recognise menu inventories and to bound prev and next. Every page change
 * reloads from storage.
 */
package me.cydafen.flyingbounties.menusystem;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import me.cydafen.flyingbounties.Colors;
import me.cydafen.flyingbounties.PlayerBounty;
import me.cydafen.flyingbounties.config.MenuConfig;
import me.cydafen.flyingbounties.config.PluginConfig;
import me.cydafen.flyingbounties.service.BountyService;
import me.cydafen.flyingbounties.service.BukkitMainThreadExecutor;
import me.cydafen.flyingbounties.storage.Bounty;
import me.cydafen.flyingbounties.storage.BountyState;
import me.cydafen.flyingbounties.storage.BountyStorage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The paged list of active bounties; menu.yml is read as each page opens, so a reload applies.
 */
public final class BountyMenu implements Listener {

    private final PlayerBounty plugin;
    private final BountyStorage storage;
    private final BountyService bountyService;
    /**
     * Moves storage callbacks back onto the server thread, where inventories are created and
     * opened.
     */
    private final BukkitMainThreadExecutor mainThread;

    public BountyMenu(PlayerBounty plugin, BountyStorage storage, BountyService bountyService) {
        this.plugin = plugin;
        this.storage = storage;
        this.bountyService = bountyService;
        this.mainThread = new BukkitMainThreadExecutor(plugin);
    }

    public void open(Player player) {
        open(player, 0);
    }

    private void open(Player player, int page) {
        // Both success and failure are handled on the server thread; a failure logs and replies
        // with the save error text.
        storage.getAllBounties().whenComplete((bounties, failure) -> mainThread.execute(() -> {
            if (failure != null) {
                plugin.getLogger().log(Level.SEVERE, "Could not load bounties for the menu", failure);
                player.sendMessage(Colors.color(plugin.getMessageConfig().bounty.saveError));
                return;
            }
            MenuConfig.MenuSection menu = plugin.getMenuConfig().menu;
            // Only ACTIVE bounties are listed, ordered by id, so a bounty keeps its place across
            // page loads.
            List<Bounty> active = bounties.stream().filter(bounty -> bounty.getState() == BountyState.ACTIVE)
                    .sorted(Comparator.comparingInt(Bounty::getId)).toList();
            // Slots used by controls or custom items are removed, so bounty heads never overwrite
            // them.
            Set<Integer> taken = items(menu).map(item -> item.slot).collect(Collectors.toSet());
            // Free slots run from slotStart to size minus one; size 54 and slotStart 0 with three
            // controls leaves 51 slots.
            List<Integer> slots = IntStream.range(menu.items.bounties.slotStart, menu.size).boxed()
                    .filter(slot -> !taken.contains(slot)).toList();
            // Rounds up: 120 bounties in 51 slots gives (120 + 50) / 51 = 3 pages. No bounties, or
            // no free slots, still gives one page.
            int pages = slots.isEmpty() ? 1 : Math.max(1, (active.size() + slots.size() - 1) / slots.size());
            Page holder = new Page();
            // Clamps the requested page, so a "next" after bounties disappeared lands on the new
            // last page.
            holder.number = Math.min(page, pages - 1);
            holder.total = pages;
            // The holder exists before the inventory because createInventory takes it. The title's
            // page number counts from 1.
            holder.inventory = Bukkit.createInventory(holder, menu.size, Colors.color(menu.paginationFormat,
                    "%title%", menu.title, "%page%", String.valueOf(holder.number + 1), "%total%", String.valueOf(pages)));

            // Page n starts at bounty n times slots.size(); with 51 slots, page 1 shows bounties
            // 51 to 101 and stops early when they run out.
            for (int index = 0; index < slots.size() && holder.number * slots.size() + index < active.size(); index++) {
                holder.inventory.setItem(slots.get(index), bountyItem(active.get(holder.number * slots.size() + index)));
            }
            // An empty skullOwner leaves the head unowned; any non-empty value is looked up by
            // name.
            items(menu).forEach(item -> holder.inventory.setItem(item.slot, item(Material.matchMaterial(item.material),
                    item.name, item.lore, item.skullOwner.isEmpty() ? null : Bukkit.getOfflinePlayer(item.skullOwner))));
            player.openInventory(holder.inventory);
        }));
    }

    /**
     * Controls come first, then custom items; both are placed and excluded from bounty slots the
     * same way.
     */
    private static Stream<MenuConfig.MenuItem> items(MenuConfig.MenuSection menu) {
        return Stream.concat(menu.controls.values().stream(), menu.custom.values().stream());
    }

    private ItemStack bountyItem(Bounty bounty) {
        MenuConfig.BountiesItem config = plugin.getMenuConfig().menu.items.bounties;
        PluginConfig.SettingsSection settings = plugin.getPluginConfig().settings;
        // Built from the locale tag and zone id in settings, so expiry times follow the configured
        // region.
        DateTimeFormatter expires = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                .withLocale(Locale.forLanguageTag(settings.locale)).withZone(ZoneId.of(settings.timezone));
        // Each bounty shows as the target's head, and its lore is chosen by the reward type.
        // %amount% drops trailing zeros, so 100.0 shows as "100" and 2.50 as "2.5".
        return item(Material.PLAYER_HEAD, config.name, bounty.isItemReward() ? config.loreItem : config.loreMoney,
                Bukkit.getOfflinePlayer(bounty.getTargetUuid()),
                "%id%", String.valueOf(bounty.getId()), "%issuer%", bounty.getIssuer(), "%target%", bounty.getTargetName(),
                "%amount%", BigDecimal.valueOf(bounty.getAmount()).stripTrailingZeros().toPlainString(),
                "%item%", bountyService.displayReward(bounty.getReward()),
                "%expires%", expires.format(bounty.getExpires()));
    }

    /**
     * The owner is only set when the item's meta is skull meta. The placeholders are applied to
     * the name and to each lore line.
     */
    private static ItemStack item(Material material, String name, List<String> lore, OfflinePlayer skullOwner, String... placeholders) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (skullOwner != null && meta instanceof SkullMeta skull) {
            skull.setOwningPlayer(skullOwner);
        }
        meta.displayName(Colors.color(name, placeholders));
        meta.lore(lore.stream().map(line -> Colors.color(line, placeholders)).toList());
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Pages are recognised by their holder type; clicks in any other inventory pass through
        // untouched.
        if (!(event.getInventory().getHolder() instanceof Page page)) {
            return;
        }
        // Every click while a page is open is cancelled, so nothing can be taken from or put into
        // the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        MenuConfig.MenuSection menu = plugin.getMenuConfig().menu;
        // Raw slots number the top inventory first, so a control matches only clicks inside the
        // page. Prev and next are ignored at the first and last page.
        if (isAt(menu.controls.get("prev"), event.getRawSlot()) && page.number > 0) {
            open(player, page.number - 1);
        } else if (isAt(menu.controls.get("next"), event.getRawSlot()) && page.number + 1 < page.total) {
            open(player, page.number + 1);
        } else if (isAt(menu.controls.get("close"), event.getRawSlot())) {
            player.closeInventory();
        }
    }

    /**
     * A control missing from the config is null and matches no slot.
     */
    private static boolean isAt(MenuConfig.MenuItem control, int slot) {
        return control != null && control.slot == slot;
    }

    /**
     * Marks an inventory as a page of this menu; number counts from 0.
     */
    private static final class Page implements InventoryHolder {
        private int number;
        private int total;
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
