// Stand-in for Bukkit's HumanEntity: what clicks in an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public interface HumanEntity extends InventoryHolder {
    void closeInventory();
}
