// Stand-in for Bukkit's Location: only says whose place it is.
package org.bukkit;

public record Location(World world, String where) {
}
