package com.lannerel.factions;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class Rec3D
{
	public Location min;
	public Location max;
	// The type of each block inside the box when it was made, in the order of getBlocks().
	private ArrayList<Material> types = new ArrayList<Material>();

	public Rec3D(Location min, Location max)
	{
		this.min = min;
		this.max = max;

		for(Block b : this.getBlocks())
		{
			types.add(b.getType());
		}
	}

	private ArrayList<Block> getBlocks()
	{
		ArrayList<Block> blocks = new ArrayList<Block>();

		for(int x = min.getBlockX(); x <= max.getBlockX(); x++)
			for(int y = min.getBlockY(); y <= max.getBlockY(); y++)
				for(int z = min.getBlockZ(); z <= max.getBlockZ(); z++)
					blocks.add(min.getWorld().getBlockAt(x, y, z));

		return blocks;
	}

	public boolean isIn(Location l)
	{
		return l.getWorld().equals(min.getWorld())
				&& l.getBlockX() >= min.getBlockX() && l.getBlockX() <= max.getBlockX()
				&& l.getBlockY() >= min.getBlockY() && l.getBlockY() <= max.getBlockY()
				&& l.getBlockZ() >= min.getBlockZ() && l.getBlockZ() <= max.getBlockZ();
	}

	// Puts every block inside the box back as it was when the box was made.
	public void reset()
	{
		ArrayList<Block> blocks = this.getBlocks();

		for(int i = 0; i < blocks.size(); i++)
		{
			blocks.get(i).setType(types.get(i));
		}
	}

	public String toString()
	{
		return "(" + min.getBlockX() + ", " + min.getBlockY() + ", " + min.getBlockZ() + ") to ("
				+ max.getBlockX() + ", " + max.getBlockY() + ", " + max.getBlockZ() + ")";
	}
}
