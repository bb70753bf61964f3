// Stand-in for Bukkit's ItemStack: an item of one type.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;

	public ItemStack(Material type) { this.type = type; }

	public String toString() { return type.name(); }
}
