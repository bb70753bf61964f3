// Stand-in for Bukkit's block and item types: a few of them.
package org.bukkit;

public enum Material { AIR, STONE, DIRT, SNOW_BLOCK, DIAMOND_SPADE }
