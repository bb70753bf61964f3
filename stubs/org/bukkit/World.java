// Stand-in for a Minecraft world: its blocks are kept in memory, AIR where none was set.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

public class World {
	private final String name;
	public final Map<String, Material> blocks = new ConcurrentHashMap<String, Material>();

	public World(String name) { this.name = name; }

	public String getName() { return name; }

	public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
}
