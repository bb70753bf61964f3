/*
 * A Bukkit plugin that runs spleef arenas: it keeps one shared list of Spleef arenas, loads them
 * from the config after startup and writes them back on disable. Loading is deferred to a
 * scheduled task that also registers the event listener, so events reach arenas only once that
 * task has run. Each block, interact and command event goes to every arena in turn. The /sp
 * command edits the same list, using WorldEdit selections for bounds and floors, and lets players
 * join, list and leave arenas.
 */
package com.lannerel.core;

import com.lannerel.factions.Rec3D;
import com.lannerel.factions.Spleef;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.Selection;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SpleefPlugin extends JavaPlugin implements Listener, Runnable {
	
	/**
	 * Shared by loading, saving, event forwarding and every command; lookups walk it in order and
	 * take the first match.
	 */
	public ArrayList<Spleef> spleefarenas = new ArrayList<Spleef>();

	public static final String stat = "SpleefWins";
	
	public void onEnable()
	{
		// Zero-delay sync task: run() executes on the server thread at the first scheduler tick,
		// not inside onEnable itself.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, this);
	}
	
	@Override
	public void run() 
	{
		// Registered before the config check so that events are forwarded even when no arenas are
		// stored.
		Bukkit.getPluginManager().registerEvents(this, this);
		if(getConfig().getConfigurationSection("arena") == null)
			return;
		for(String name : getConfig().getConfigurationSection("arena").getKeys(false))
		{
			String path = "arena."+name;
			// loadLocation returns null for an absent path, so an arena whose spawn or lobby was
			// never set loads with that field null.
			Location arenaspawn = loadLocation(path+".arenaspawn");
			Location lobby = loadLocation(path+".lobby");
			Location arenaboundsmin = loadLocation(path+".arenabounds.min");
			Location arenaboundsmax = loadLocation(path+".arenabounds.max");
			Spleef spleef = new Spleef(name, new Rec3D(arenaboundsmin, arenaboundsmax));
			spleef.arenaspawn = arenaspawn;
			spleef.lobby = lobby;
			if(getConfig().getConfigurationSection(path+".floor")!=null)
			{
				// Floor keys are the indices onDisable wrote (0, 1, 2, ...); floors are appended
				// in the order the config section yields them.
				for(String id : getConfig().getConfigurationSection(path+".floor").getKeys(false))
				{
					Location floormin = loadLocation(path+".floor."+id+".min");
					Location floormax = loadLocation(path+".floor."+id+".max");
					spleef.floors.add(new Rec3D(floormin, floormax));
				}
			}
			spleefarenas.add(spleef);
		}
	}

	public void onDisable()
	{
		// Only the arenas and floors that are there now are written.
		getConfig().set("arena", null);
		for(Spleef s : spleefarenas)
		{
			// Players are sent out before the arena is stopped and its locations are written.
			// leave() removes each from s.players, so this walks a copy.
			for(UUID uuid : new ArrayList<UUID>(s.players))
			{
				s.leave(Bukkit.getPlayer(uuid));
			}
			// Cleared only after every player has been sent out through leave().
			s.running = false;
			String path = "arena."+s.name;
			saveLocation(path+".arenaspawn", s.arenaspawn);
			saveLocation(path+".lobby", s.lobby);
			saveLocation(path+".arenabounds.min", s.bounds.min);
			saveLocation(path+".arenabounds.max", s.bounds.max);
			// Floors are renumbered by list index on each save: if floors 0, 1 and 2 exist and 1
			// was removed, the old floor 2 is written as 1.
			for(int id = 0; id < s.floors.size(); id++)
			{
				Rec3D floor = s.floors.get(id);
				saveLocation(path+".floor."+id+".min", floor.min);
				saveLocation(path+".floor."+id+".max", floor.max);
			}
		}
		// Nothing reaches disk until here; arenas created or removed since startup persist only
		// through this call.
		saveConfig();
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPlayerInteractBlock(PlayerInteractEvent e)
	{
		// Every arena receives every event; the arena itself must ignore events that are not its
		// own.
		for(Spleef s: spleefarenas)
		{
			s.onPlayerInteractEvent(e);
		}
	}
	
	@EventHandler
	public void onPlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent e)
	{
		for(Spleef s: spleefarenas)
		{
			s.onPlayerCommandPreprocessEvent(e);
		}
	}
	
	@EventHandler
	public void onPlayerBreakBlock(BlockBreakEvent e)
	{
		for(Spleef s: spleefarenas)
		{
			s.onPlayerBreakBlock(e);
		}
	}
	
	@EventHandler
	public void onPlayerPlaceBlock(BlockPlaceEvent e)
	{
		for(Spleef s: spleefarenas)
		{
			s.onPlayerPlaceBlock(e);
		}
	}
	
	/**
	 * Only the "sp" label is handled and the method always returns true. For a non-op, each
	 * op-only branch fails its isOp() test, so "create" and the like fall through to the player
	 * branches and end in help().
	 */
	public boolean onCommand(CommandSender sender, Command command,String label, String[] args)
	{
		if(sender instanceof Player) 
		{
			Player p = (Player) sender;
			if(label.equalsIgnoreCase("sp"))
			{
				if(args.length >= 1){
					if(sender.isOp() && args[0].equalsIgnoreCase("create"))
					{
						create(p, args);
					}
					else if(sender.isOp() && args[0].equalsIgnoreCase("addFloor")){
						if(args.length != 2){
							p.sendMessage("/pl addfloor [arenaname]");
						}else{
							Spleef arena = getArena(args[1]);
							if(arena != null){
	
						// getSelection yields null when the player has no WorldEdit selection,
						// which the next check reports.
						WorldEditPlugin we = (WorldEditPlugin) getServer().getPluginManager().getPlugin("WorldEdit");
							Selection sel = we.getSelection(p);
								if(sel != null){
									// The floor becomes the next index in the list, which is the
									// id listFloors shows and removeFloor expects.
									arena.floors.add(new Rec3D(sel.getMinimumPoint(), sel.getMaximumPoint()));
									p.sendMessage(ChatColor.GREEN+"Floor added!");
									
								}else{
								p.sendMessage(ChatColor.RED + "error make world edit selection first!");}
							}
			
							else
								p.sendMessage("Unknown Arena!");
						}
					} else if(sender.isOp() && args[0].equalsIgnoreCase("remove")){
						if(args.length != 2)
							p.sendMessage("/pl remove [arenaname]");
						else{
							Spleef arena = getArena(args[1]);
								if(arena != null){
									// The arena disappears from the config at the next save,
									// because onDisable clears the whole arena section first.
									spleefarenas.remove(arena);
									p.sendMessage(ChatColor.GREEN+"Removed arena!");
								}
								else
									p.sendMessage("Unknown Arena!");
						}
					}
					else if(sender.isOp() && args[0].equalsIgnoreCase("removeFloor")){
						if(args.length != 3)
							p.sendMessage("/sp removeFloor [arenaname] [floorid]");
						else{
							Spleef arena = getArena(args[1]);
							
								if(arena != null){
									// The parse is tested first so a non-numeric id gets its own
									// message rather than an exception.
									if(isInt(args[2])){
										int id = Integer.parseInt(args[2]);
										// Valid ids run from 0 to size-1: with 3 floors, 3 and -1
										// are both rejected.
										if(id >= 0 && id < arena.floors.size() && arena.floors.get(id)!=null){
											// Removal by index shifts every later floor down by
											// one, so ids from an earlier listFloors go stale.
											arena.floors.remove(id);
											p.sendMessage(ChatColor.GREEN+"Floor removed!");
										}else{
											p.sendMessage(ChatColor.RED+"floor id must be valid!");
										}									
									}else{
										p.sendMessage(ChatColor.RED+"floor id must be a number!");
									}
								}
								else
									p.sendMessage("Unknown Arena!");
						}
					}else if(sender.isOp() && args[0].equalsIgnoreCase("listFloors")){
						if(args.length != 2)
							p.sendMessage("/sp listFloors [arenaname]");
						else{
							Spleef arena = getArena(args[1]);
							
								if(arena != null){
									p.sendMessage(format(" --- &Floors &---"));
									for(int id = 0;id < arena.floors.size();id++)
									{
										// The number shown is the list index, the same value
										// removeFloor takes.
										if(arena.floors.get(id)!=null)
											p.sendMessage(format("& "+id+" &- &"+arena.floors.get(id).toString()));
									}
								}
								else
									p.sendMessage("Unknown Arena!");
						}
					}
					else if(sender.isOp() && args[0].equalsIgnoreCase("setlobby")){
						if(args.length != 2)
							p.sendMessage("/sp setlobby [arenaname]");
						else{
							Spleef arena = getArena(args[1]);

								if(arena != null){
									// The player's full location, yaw and pitch included, is
									// stored and later saved by saveLocation.
									arena.lobby = p.getLocation();
									p.sendMessage(ChatColor.GREEN+"Lobby set!");
								}
								else
									p.sendMessage("Unknown Arena!");
						}
					}
					else if(sender.isOp() && args[0].equalsIgnoreCase("setGameSpawn")){
						if(args.length != 2)
							p.sendMessage("/sp setGameSpawn [arenaname]");
						else{
							Spleef arena = getArena(args[1]);

								if(arena != null){
									arena.arenaspawn = p.getLocation();
									p.sendMessage(ChatColor.GREEN+"GameSpawn set!");
								}
								else
									p.sendMessage("Unknown Arena!");
						}
					}
					else if(sender.isOp() && args[0].equalsIgnoreCase("setBounds")){
						if(args.length != 2){
							p.sendMessage("/sp setBounds [arenaname]");
						}
						else{
							Spleef arena = getArena(args[1]);
								if(arena != null){
									WorldEditPlugin we = (WorldEditPlugin) getServer().getPluginManager().getPlugin("WorldEdit");
									Selection sel = we.getSelection(p);
									Location max;
									Location min;
									if(sel != null){
										max = sel.getMaximumPoint();
										min = sel.getMinimumPoint();
									}
									else
									{
										p.sendMessage(ChatColor.RED+"FAILED! select arena bounds using worldedit first!");
										// Returning here skips the success message; true still
										// suppresses Bukkit's usage text.
										return true;
									}
									arena.bounds = new Rec3D(min,max);
									p.sendMessage(ChatColor.GREEN+"Bounds updated!");
								}
								else
									p.sendMessage("Unknown Arena!");
						}
					}
					else if(args[0].equalsIgnoreCase("join")){
						if(args.length != 2)
							p.sendMessage("/sp join [arenaname]");
						else{
							Spleef arena = getArena(args[1]);
							if(arena != null){
								// Both the in-progress and the full check must pass before
								// onPlayerJoin is called; each failure has its own message.
								if(!arena.inprogress){
									if(!arena.isFull()){
										arena.onPlayerJoin(p);
										p.sendMessage(ChatColor.GREEN+"You have joined that arena!");
									}
									else
										p.sendMessage(ChatColor.RED+"Arena Full!");
								}
								else
									p.sendMessage(ChatColor.RED+"Arena already in progress!");
							}
							else
								p.sendMessage("Unknown Arena!");
						}
					}
					else if(args[0].equalsIgnoreCase("arenalist")){
						if(args.length != 1)
							p.sendMessage("/sp arenalist");
						else
						{
							p.sendMessage(format(" --- &Arena List &---"));
							for(Spleef s: spleefarenas)
								p.sendMessage(s.name);
						}
					}
					else if(args[0].equalsIgnoreCase("leave")){
						if(args.length != 1)
							p.sendMessage("/sp leave");
						else
						{

							// Found by membership of the player's UUID, not by name, so no arena
							// argument is needed.
							Spleef arena = getSpleef(p);
							if(arena != null)
								arena.leave(p);
							else
								p.sendMessage(ChatColor.RED+"Your not in a spleef arena!");


						}
					}else {
						// Reached for unknown subcommands and for op-only subcommands sent by a
						// non-op.
						help(p);
					}
				}else {
					help(p);
				}
				
			}
		}
		else{
			sender.sendMessage(ChatColor.RED+"Player only command!");
		}
		return true;	
	}
	
	/**
	 * Returns the first arena whose players list holds this player's UUID, or null when none does.
	 */
	private Spleef getSpleef(Player p) {
		
		for(Spleef s : spleefarenas)
		{
			if(s.players.contains(p.getUniqueId()))
				return s;
		}
		return null;
	}

	/**
	 * Accepts what Integer.parseInt accepts, such as "-1" or "+5"; a value outside int range gives
	 * false.
	 */
	private boolean isInt(String string) {
		try{
			Integer.parseInt(string);
			return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Matches ignoring case, so "Arena" and "arena" find the same entry; the first one in list
	 * order wins.
	 */
	private Spleef getArena(String name) {
		for(Spleef s: spleefarenas)
			if(s.name.equalsIgnoreCase(name))
				return s;
		return null;
	}

	@SuppressWarnings("deprecation")
	private void create(Player p, String[] args)
	{
		p.sendMessage(ChatColor.GREEN+"Creating Arena...");
		// Only args[1] is used as the name; any further arguments are ignored.
		if(args.length < 2)
		{
			p.sendMessage(ChatColor.RED+"FAILED! no arena name found!");
			return;
		}
		p.sendMessage(ChatColor.GREEN+"Arena name was set to "+args[1]+"!");
		
		WorldEditPlugin we = (WorldEditPlugin) getServer().getPluginManager().getPlugin("WorldEdit");
		Selection sel = we.getSelection(p);
		Location max;
		Location min;
		if(sel != null){
			max = sel.getMaximumPoint();
			min = sel.getMinimumPoint();
			p.sendMessage(ChatColor.GREEN+"Found Bounds");
		}
		else
		{
			p.sendMessage(ChatColor.RED+"FAILED! select arena bounds using worldedit first!");
			return;
		}
		// The new arena has only a name and bounds; lobby, game spawn and floors stay unset until
		// their own commands run.
		Spleef spleef = new Spleef(args[1], new Rec3D(min, max));
		spleefarenas.add(spleef);
		p.sendMessage(ChatColor.GREEN+"");
	}

	public void help(Player p) 
	{
		p.sendMessage(format("---&Spleef Help&---"));
		p.sendMessage(format("/&sp &join &[name]"));
		p.sendMessage(format("/&sp &arenalist"));
		p.sendMessage(format("/&sp &leave"));
		if(p.isOp())
		{
			p.sendMessage(format("---&Op Spleef Help&---"));
			p.sendMessage(format("/&sp &create &[name] &- &Create a arena"));
			p.sendMessage(format("/&sp &remove &[name] &- &Remove a arena"));
			p.sendMessage(format("/&sp &setbounds &[name] &- &set Bounds"));
			p.sendMessage(format("/&sp &setlobby &[name] &- &set Lobby Location"));
			p.sendMessage(format("/&sp &setgamespawn &[name] &- &set Game Spawn Location"));
			p.sendMessage(format("/&sp &addFloor &[name] [id] &- &Select Arena floor"));
			p.sendMessage(format("/&sp &removeFloor &[name] [id] &- &Remove Arena floor"));
			p.sendMessage(format("/&sp &listFloors &[name] &- &List Arena floors"));
		}
	}
	
	// Splits on '&' and colours the parts alternately dark green and green
	private String format(String text) 
	{
		String f = "";
		boolean o = true;
		// For " --- &Floors &---" the pieces are " --- " (dark green), "Floors " (green) and "---"
		// (dark green).
		for(String s:text.split("&"))
		{
			if(o)
				f+= ChatColor.DARK_GREEN+s;
			else
				f+= ChatColor.GREEN+s;
			o = !o;
		}
		return f;
	}

	/**
	 * Returns null when the path is missing; otherwise each number is read through getDoubleC and
	 * the world is looked up by its stored name.
	 */
	public Location loadLocation(String path)
	{
		if(!this.getConfig().contains(path))
			return null;
		double x = getDoubleC(path+".x");
		double y = getDoubleC(path+".y");
		double z = getDoubleC(path+".z");
		double pitch = getDoubleC(path+".pitch");
		double yaw = getDoubleC(path+".yaw");
		World world = getServer().getWorld(getConfig().get(path+".world")+"");
		// Yaw and pitch are stored as doubles but Location takes floats, hence the casts.
		return new Location(world,x,y,z,(float)yaw,(float)pitch);
	}
	
	public void saveLocation(String path, Location location)
	{
		// A null location writes nothing, so on the next load the path is absent and loadLocation
		// gives null again.
		if(location == null)
			return;
		getConfig().set(path+".x", location.getX());
		getConfig().set(path+".y", location.getY());
		getConfig().set(path+".z", location.getZ());
		getConfig().set(path+".pitch", location.getPitch());
		getConfig().set(path+".yaw", location.getYaw());
		getConfig().set(path+".world", location.getWorld().getName());
	}

	private double getDoubleC(String path)
	{
		// The value goes through its string form and is parsed; a missing key becomes "null" and
		// Double.parseDouble throws NumberFormatException.
		return Double.parseDouble(this.getConfig().get(path)+"");
	}
}
