// Stand-in for WorldEdit 6's Bukkit plug-in: each player's cuboid selection.
package com.sk89q.worldedit.bukkit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.bukkit.selections.Selection;

public class WorldEditPlugin extends JavaPlugin {
	private final Map<UUID, Selection> selections = new ConcurrentHashMap<UUID, Selection>();

	public Selection getSelection(Player player) { return selections.get(player.getUniqueId()); }

	/**
	 * Unlike WorldEdit's own plug-in, where a player selects with the wand, this sets the
	 * selection directly.
	 */
	public void select(Player player, Location corner1, Location corner2) {
		selections.put(player.getUniqueId(), new Selection(corner1, corner2));
	}
}
