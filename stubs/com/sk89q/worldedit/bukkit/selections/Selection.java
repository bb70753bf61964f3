// Stand-in for WorldEdit 6's Selection: a cuboid between two corners.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;

/**
 * A class with two corners here, where WorldEdit's Selection is an interface.
 */
public class Selection {
	private final Location min, max;

	public Selection(Location a, Location b) {
		min = new Location(a.getWorld(), Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()), 0, 0);
		max = new Location(a.getWorld(), Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()), 0, 0);
	}

	public Location getMinimumPoint() { return min; }

	public Location getMaximumPoint() { return max; }
}
