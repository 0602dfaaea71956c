// Stand-in for Bukkit's ItemStack: a material, an amount and a meta, serialisable to bytes.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.*;

public class ItemStack implements Cloneable {
    private static final LegacyComponentSerializer TEXT = LegacyComponentSerializer.builder().hexColors().build();
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        // Gives a meta even for AIR, where Bukkit gives null.
        return meta != null ? meta.clone() : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true; Bukkit returns false when the meta does not suit the material.
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** Keeps the material, the amount, the display name and the lore, a line each. */
    public byte[] serializeAsBytes() {
        // Skull owners and other meta are lost, unlike Paper, whose bytes hold the item's full NBT
        // data.
        ItemMeta meta = getItemMeta();
        List<String> lines = new ArrayList<>(List.of(type.name(), String.valueOf(amount),
                meta.hasDisplayName() ? TEXT.serialize(meta.displayName()) : ""));
        (meta.lore() == null ? List.<Component>of() : meta.lore()).forEach(line -> lines.add(TEXT.serialize(line)));
        return String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        String[] lines = new String(bytes, StandardCharsets.UTF_8).split("\n", -1);
        ItemStack item = new ItemStack(Material.valueOf(lines[0]), Integer.parseInt(lines[1]));
        if (!lines[2].isEmpty() || lines.length > 3) {
            ItemMeta meta = item.getItemMeta();
            meta.displayName(lines[2].isEmpty() ? null : TEXT.deserialize(lines[2]));
            meta.lore(lines.length > 3 ? Arrays.stream(lines, 3, lines.length).<Component>map(TEXT::deserialize).toList() : null);
            item.setItemMeta(meta);
        }
        return item;
    }
}
