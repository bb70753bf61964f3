// Stand-in for Vault's Economy service: a balance per player, kept in memory.
package net.milkbowl.vault.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public class Economy {
	private final Map<UUID, Double> balances = new ConcurrentHashMap<UUID, Double>();

	public double getBalance(OfflinePlayer player) {
		Double balance = balances.get(player.getUniqueId());
		return balance == null ? 0 : balance;
	}

	/**
	 * Vault's depositPlayer returns an EconomyResponse; this one returns nothing and cannot fail.
	 */
	public void depositPlayer(OfflinePlayer player, double amount) {
		balances.put(player.getUniqueId(), getBalance(player) + amount);
		System.out.println("[Economy] " + player.getName() + " got " + amount + ", balance " + getBalance(player));
	}
}
