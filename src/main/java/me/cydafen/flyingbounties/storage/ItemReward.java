/*
 * Item reward that holds its own copy of a non-empty item stack.
 */
package me.cydafen.flyingbounties.storage;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class ItemReward implements BountyReward {

    private final ItemStack item;

    public ItemReward(ItemStack item) {
        Objects.requireNonNull(item, "item");
        // Air, or an amount of zero or less, counts as an empty reward.
        if (item.getType() == Material.AIR || item.getAmount() <= 0) {
            throw new IllegalArgumentException("Item reward cannot be empty");
        }
        // The stack is cloned here and again in item(), so changes the caller makes to its own
        // stack never reach the stored reward.
        this.item = item.clone();
    }

    public ItemStack item() {
        return item.clone();
    }
}
