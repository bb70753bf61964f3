// Stand-in for Bukkit's PlayerInteractEvent: a player left-clicks a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockEvent;

public class PlayerInteractEvent extends BlockEvent {
	public PlayerInteractEvent(Player player, Block block) { super(player, block); }

	public Block getClickedBlock() { return getBlock(); }
}
