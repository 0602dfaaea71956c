/*
 * Runs tasks on the server main thread, inline when already on it, otherwise scheduled by the
 * Bukkit scheduler; off-thread tasks are dropped while the plugin is disabled.
 */
package me.cydafen.flyingbounties.service;

import java.util.concurrent.Executor;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class BukkitMainThreadExecutor implements Executor {
	private final Plugin plugin;

	public BukkitMainThreadExecutor(Plugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void execute(Runnable command) {
		if (Bukkit.isPrimaryThread()) {
			command.run();
		} else if (plugin.isEnabled()) {
			Bukkit.getScheduler().runTask(plugin, command);
		}
	}
}
