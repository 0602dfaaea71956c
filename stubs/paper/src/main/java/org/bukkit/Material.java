// Stand-in for Bukkit's Material: the item types that the plugin, its configs and the console use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, ARROW, BARRIER, PLAYER_HEAD, DIAMOND, EMERALD, GOLD_INGOT;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", ""));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
