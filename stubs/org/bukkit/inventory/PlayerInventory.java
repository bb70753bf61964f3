// Stand-in for a player's inventory: 36 slots.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {
	private ItemStack[] contents = new ItemStack[36];

	public ItemStack[] getContents() { return contents.clone(); }

	public void setContents(ItemStack[] items) { contents = Arrays.copyOf(items, 36); }

	/**
	 * A full inventory silently drops the item; Bukkit's addItem returns leftovers.
	 */
	public void addItem(ItemStack item) {
		int slot = Arrays.asList(contents).indexOf(null);
		if (slot >= 0)
			contents[slot] = item;
	}
}
