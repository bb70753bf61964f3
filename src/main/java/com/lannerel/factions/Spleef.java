/*
 * Runs one spleef game. Joining players have their inventory and starting location saved, and they
 * are sent to the lobby. A background thread counts down once at least min players are waiting,
 * then teleports everyone to the arena and removes anyone found outside bounds. When only one
 * player is left in a running game, that player wins, is rewarded and is restored. The event
 * handlers let players break only floor blocks, and only during play. Join, leave and the thread's
 * loop share the players list, the from and inv maps and the countdown and inprogress flags under
 * this object's lock. The constructor does not set lobby or arenaspawn, which are the join and
 * start teleport targets.
 */
package com.lannerel.factions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

public class Spleef implements Runnable
{
	public String name;
	public Location lobby;
	public Location arenaspawn;
	public Rec3D bounds;
	public ArrayList<Rec3D> floors = new ArrayList<Rec3D>();
	public ArrayList<UUID> players = new ArrayList<UUID>();
	public HashMap<UUID, Location> from = new HashMap<UUID, Location>();
	public HashMap<UUID, ItemStack[]> inv = new HashMap<UUID, ItemStack[]>();
	public boolean running = true;
	/**
	 * Ticks down toward zero, and reaching zero starts the game; every join sets it back to 10.
	 */
	public int countdown = 1;
	public boolean inprogress = false;
	/**
	 * The max is only read by isFull, while min is the player count needed before the countdown
	 * ticks.
	 */
	public int max = 12;
	public int min = 6;

	public Spleef(String name, Rec3D bounds)
	{
		this.name = name;
		this.bounds = bounds;
		// The loop thread starts at construction and runs for as long as running stays true.
		new Thread(this).start();
	}

	public synchronized void onPlayerJoin(Player p)
	{
		// A clone of the contents is kept so that leave and a win can put them back after the
		// slots are emptied.
		this.inv.put(p.getUniqueId(), p.getInventory().getContents().clone());
		// The empty array has the same length as the original contents, so every slot is cleared.
		p.getInventory().setContents(new ItemStack[p.getInventory().getContents().length]);

		for(UUID uuid : players)
		{
			this.getPlayer(uuid).sendMessage(p.getName() + " has joined spleef!");
		}

		players.add(p.getUniqueId());
		from.put(p.getUniqueId(), p.getLocation());
		p.teleport(lobby);
		countdown = 10;
	}

	private Player getPlayer(UUID uuid)
	{
		return Bukkit.getPlayer(uuid);
	}

	public synchronized void leave(Player p)
	{
		for(UUID uuid : players)
		{
			this.getPlayer(uuid).sendMessage(p.getName() + " has lost!");
		}

		players.remove(p.getUniqueId());
		p.teleport(from.get(p.getUniqueId()));
		p.getInventory().setContents(inv.get(p.getUniqueId()));

		// Dropping to one player before the game starts only sends the player home; the win branch
		// needs inprogress.
		if(players.size() == 1)
		{
			Player winner = getPlayer(players.get(0));

			if(inprogress)
			{
				winner.sendMessage(ChatColor.BLACK + "----------------------");
				winner.sendMessage(ChatColor.GREEN + "Congrats You Have Won!");
				winner.sendMessage(ChatColor.GREEN + "Reward: 25 gems!");
				winner.sendMessage(ChatColor.BLACK + "----------------------");

				// The reward needs both Vault and a registered Economy provider; without either,
				// only the deposit is skipped.
				if (Bukkit.getServer().getPluginManager().getPlugin("Vault") != null) {
					RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
					if (rsp != null) {
						Economy economy = rsp.getProvider();
						economy.depositPlayer(winner, 25);
					}
				}

				winner.teleport(from.get(winner.getUniqueId()));
				winner.getInventory().setContents(inv.get(winner.getUniqueId()));
				// Because reset empties players, the winner is never passed through leave.
				reset();
			}
		}
	}

	private void reset()
	{
		this.countdown=10;
		this.inprogress=false;
		this.players.clear();
		this.bounds.reset();
	}

	public synchronized void run()
	{
		int timer = 0;

		while(this.running)
		{
			if(countdown > 0 && players.size() >= min && !inprogress) {
				// Each pass waits about 1 ms, so 1000 passes make roughly one tick; from 10, ten
				// "Starting in" messages go out before the start.
				if (++timer >= 1000) {
					timer = 0;

					for (UUID uuid : players) {
						this.getPlayer(uuid).sendMessage(ChatColor.GREEN + "Starting in... " + ChatColor.DARK_GREEN + countdown + "...");
					}
					this.countdown--;
				}
			}

			if(countdown<=0 && !inprogress)
			{
				inprogress = true;
				// The inprogress flag, not this value, keeps the start block from running again
				// during play.
				countdown=1;

				for(UUID uuid : players)
				{
					this.getPlayer(uuid).teleport(arenaspawn);
					this.getPlayer(uuid).sendMessage(ChatColor.GREEN + "GO!!!");
				}
			}

			try
			{
				// Waiting lets go of the lock, so joins and leaves from the server thread fall between passes.
				this.wait(1);
			}
			catch (InterruptedException e) {e.printStackTrace();}

			if(inprogress)
			{
				ArrayList<UUID> stillIn = new ArrayList<UUID>();

				for(int i = 0; i < players.size(); i++)
				{
					UUID uuid = players.get(i);

					Player p = Bukkit.getPlayer(uuid);

					if(this.bounds.isIn(p.getLocation()))
					{
						stillIn.add(uuid);
					}
					else
					{
						// leave() removes the player from the list, so step back one index
						this.leave(p);
						i--;
					}
				}

				// After this check, players holds only those still inside the bounds, unless the
				// game ended in this pass and reset() emptied it.
				if(inprogress)
					players = stillIn;
			}
		}
	}

	/**
	 * Returns true if the location lies in any floor region, so an empty floors list makes every
	 * block non-spleefable.
	 */
	public boolean isSpleefable(Location l)
	{
		for(Rec3D r : this.floors)
		{
			if(r.isIn(l))
			{
				return true;
			}
		}

		return false;
	}

	public void onPlayerInteractEvent(PlayerInteractEvent e)
	{
		if(players.contains(e.getPlayer().getUniqueId()))
		{
			// In a running game a clicked floor block turns to air and the event goes through; off
			// the floor, or before the start, the event is cancelled.
			if(e.getClickedBlock()!=null && !e.getClickedBlock().getType().equals(Material.AIR))
			{
				if(inprogress && this.isSpleefable(e.getClickedBlock().getLocation()))
				{
					e.getClickedBlock().setType(Material.AIR);
				}

				if(!isSpleefable(e.getClickedBlock().getLocation()))
				{
					e.setCancelled(true);
				}

				if(!inprogress)
				{
					e.setCancelled(true);
				}
			}
		}
	}

	public void onPlayerBreakBlock(BlockBreakEvent e)
	{
		if(players.contains(e.getPlayer().getUniqueId()))
		{
			if(inprogress && this.isSpleefable(e.getBlock().getLocation()))
			{
				e.getBlock().setType(Material.AIR);
			}

			if(!isSpleefable(e.getBlock().getLocation()))
			{
				e.setCancelled(true);
			}

			if(!inprogress)
			{
				e.setCancelled(true);
			}
		}
	}

	public void onPlayerPlaceBlock(BlockPlaceEvent e)
	{
		if(players.contains(e.getPlayer().getUniqueId()))
		{
			if(inprogress && this.isSpleefable(e.getBlock().getLocation()))
			{
				// A block placed on the floor during play is turned straight to air, so placing
				// cannot rebuild the floor.
				e.getBlock().setType(Material.AIR);
			}

			if(!isSpleefable(e.getBlock().getLocation()))
			{
				e.setCancelled(true);
			}

			if(!inprogress)
			{
				e.setCancelled(true);
			}
		}
	}

	public void onPlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent e)
	{
		if(players.contains(e.getPlayer().getUniqueId()))
		{
			// Only an exact, case-insensitive "/sp leave" passes, so "/sp leave now" is also
			// blocked.
			if(!e.getMessage().equalsIgnoreCase("/sp leave"))
			{
				e.setCancelled(true);
			}
		}
	}

	public boolean isFull()
	{
		// With max at 12, this is true once 12 or more players are listed.
		if(this.players.size() >= max)
		{
			return true;
		}

		return false;
	}
}
