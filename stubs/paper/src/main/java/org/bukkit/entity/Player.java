// Stand-in for Bukkit's Player: an online player with permissions, an inventory and an open menu.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.*;
import org.bukkit.permissions.PermissionAttachmentInfo;
import paperstub.ConsoleServer;

public class Player extends OfflinePlayer implements CommandSender, HumanEntity {
    private static final World WORLD = new World();
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private boolean online;
    private boolean op;
    private Player killer;
    private Inventory openInventory;

    public Player(String name) {
        super(uuidOf(name), name);
    }

    /** As an offline-mode server gives it. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True even on first join, where Bukkit gives false.
     */
    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(), value);
    }

    @Override
    public void sendMessage(Component message) {
        ConsoleServer.print("[" + getName() + "] " + ConsoleServer.plain(message));
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase());
        String fallback = set != null ? set.toString() : ConsoleServer.current.permissionDefault(node);
        return switch (fallback == null ? "op" : fallback) {
            case "true" -> true;
            case "op" -> op;
            case "not op" -> !op;
            default -> false;
        };
    }

    /**
     * Lists only nodes set through setPermission; Bukkit also lists defaults and child permissions
     * in effect.
     */
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.entrySet().stream().map(entry -> new PermissionAttachmentInfo(entry.getKey(), entry.getValue()))
                .collect(Collectors.toSet());
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return WORLD;
    }

    public Location getLocation() {
        return new Location(WORLD, getName());
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        inventory.getViewers().add(this);
        inventory.show(this);
    }

    /**
     * Calls no InventoryCloseEvent, unlike Bukkit.
     */
    @Override
    public void closeInventory() {
        if (openInventory != null) {
            openInventory.getViewers().remove(this);
            openInventory = null;
        }
    }

    /**
     * Null when nothing is open; Bukkit returns a view here that is never null.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }
}
