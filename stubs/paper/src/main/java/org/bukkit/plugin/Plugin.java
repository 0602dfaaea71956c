// Stand-in for Bukkit's Plugin: what the server knows of a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
