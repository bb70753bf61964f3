// Stand-in for Bukkit's Block: one place in a stand-in World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		Material type = world.blocks.get(x + " " + y + " " + z);
		return type == null ? Material.AIR : type;
	}

	/**
	 * Stores the type only; Bukkit's setType also applies physics.
	 */
	public void setType(Material type) { world.blocks.put(x + " " + y + " " + z, type); }

	public Location getLocation() { return new Location(world, x, y, z, 0, 0); }
}
