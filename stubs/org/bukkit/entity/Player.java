// Stand-in for an online player: name, UUID, op flag, location, a 36-slot inventory and the messages sent to it.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer {
	private final String name;
	private final UUID id;
	private final boolean op;
	private volatile Location location;
	private final PlayerInventory inventory = new PlayerInventory();
	public final List<String> messages = new CopyOnWriteArrayList<String>();

	public Player(String name, boolean op, Location location) {
		this.name = name;
		this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
		this.op = op;
		this.location = location;
	}

	public String getName() { return name; }

	public UUID getUniqueId() { return id; }

	public boolean isOp() { return op; }

	public Location getLocation() { return location; }

	/**
	 * Always moves the player and returns true with no PlayerTeleportEvent, where Bukkit fires
	 * that event and a cancelled one stops the move.
	 */
	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public PlayerInventory getInventory() { return inventory; }

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}
}
