// Stand-in for Bukkit's OfflinePlayer: what Vault's Economy needs of a player.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	UUID getUniqueId();

	String getName();
}
