// Stand-in for Paper's Bukkit facade: each call goes to the console server that is running.
package org.bukkit;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;
import paperstub.ConsoleServer;

public final class Bukkit {
    private Bukkit() { }

    /**
     * Always returns 1; Bukkit returns how many received the broadcast.
     */
    public static int broadcast(Component message) {
        ConsoleServer.print("[broadcast] " + ConsoleServer.plain(message));
        return 1;
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server().players.values().stream().filter(player -> player.getUniqueId().equals(id))
                .findFirst().map(OfflinePlayer.class::cast).orElseGet(() -> new OfflinePlayer(id, null));
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer known = server().players.get(name.toLowerCase());
        return known != null ? known : new OfflinePlayer(Player.uuidOf(name), name);
    }

    public static Player getPlayer(UUID id) {
        return getOfflinePlayer(id) instanceof Player player && player.isOnline() ? player : null;
    }

    public static Player getPlayerExact(String name) {
        Player player = server().players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public static boolean isPrimaryThread() {
        return server().scheduler.isPrimaryThread();
    }

    public static BukkitScheduler getScheduler() {
        return server().scheduler;
    }

    public static PluginManager getPluginManager() {
        return server().pluginManager;
    }

    public static ServicesManager getServicesManager() {
        return server().servicesManager;
    }

    /**
     * Any size is accepted here, where Bukkit throws unless the size is a multiple of 9.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }

    private static ConsoleServer server() {
        return ConsoleServer.current;
    }
}
