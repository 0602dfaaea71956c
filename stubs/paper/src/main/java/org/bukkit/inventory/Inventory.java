// Stand-in for Bukkit's Inventory: a holder, a title and slots; its viewers see every change.
package org.bukkit.inventory;

import java.util.*;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.*;
import paperstub.ConsoleServer;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getAmount() <= 0 ? null : item.clone();
        changed();
    }

    /** Fills similar stacks, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < stacks.length; index++) {
            ItemStack stack = stacks[index].clone();
            for (int slot = 0; slot < items.length * 2 && stack.getAmount() > 0; slot++) {
                ItemStack here = items[slot % items.length];
                if (slot < items.length ? here != null && here.isSimilar(stack) : here == null) {
                    // Every material stacks to 64 here; Bukkit uses each material's own maximum,
                    // such as 16 or 1.
                    int moved = Math.min(stack.getAmount(), 64 - (here == null ? 0 : here.getAmount()));
                    items[slot % items.length] = stack.clone();
                    items[slot % items.length].setAmount(moved + (here == null ? 0 : here.getAmount()));
                    stack.setAmount(stack.getAmount() - moved);
                }
            }
            if (stack.getAmount() > 0) {
                leftover.put(index, stack);
            }
        }
        changed();
        return leftover;
    }

    private void changed() {
        viewers.forEach(viewer -> show((Player) viewer));
    }

    /** Prints the title and each non-empty slot. */
    public void show(Player viewer) {
        ConsoleServer.print("[" + viewer.getName() + "] sees '" + ConsoleServer.plain(title) + "'");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                ConsoleServer.print("  " + slot + ": " + ConsoleServer.describe(items[slot]));
            }
        }
    }
}
