/*
 * Thin pass-through to Vault's Economy. withdraw and deposit keep only transactionSuccess from
 * Vault's response and drop the balance and error message it carries.
 */
package me.cydafen.flyingbounties.service;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

/**
 * Vault's economy, with each transaction reduced to whether it succeeded.
 */
public final class EconomyService {
	private final Economy economy;

	public EconomyService(Economy economy) {
		this.economy = economy;
	}

	public boolean has(OfflinePlayer player, double amount) {
		return economy.has(player, amount);
	}

	public boolean withdraw(OfflinePlayer player, double amount) {
		return economy.withdrawPlayer(player, amount).transactionSuccess();
	}

	public boolean deposit(OfflinePlayer player, double amount) {
		return economy.depositPlayer(player, amount).transactionSuccess();
	}

	public String format(double amount) {
		return economy.format(amount);
	}
}
