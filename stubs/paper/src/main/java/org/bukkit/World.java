// Stand-in for Bukkit's World: an item dropped in it is printed.
package org.bukkit;

import org.bukkit.inventory.ItemStack;
import paperstub.ConsoleServer;

public class World {
    public void dropItemNaturally(Location location, ItemStack item) {
        ConsoleServer.print("[world] drops " + ConsoleServer.describe(item) + " at " + location.where());
    }
}
