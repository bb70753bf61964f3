// Stand-in for the server's console: makes the stand-in Server in the current folder, loads the plug-in,
// then runs the lines of standard input until "stop" or their end (see README.md for the lines).
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

public class Console {
	private final Server server;

	public Console(Server server) { this.server = server; }

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.load();
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			try {
				console.run(line.trim());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		server.stop();
		System.exit(0);
	}

	public void run(String line) {
		String[] w = line.split(" +");
		World world = server.getWorld("world");
		Player p = server.getPlayer(w[0]);
		if (line.isEmpty())
			return;
		if (line.startsWith("/"))
			server.dispatch(server.console, line);
		else if (w[0].equals("join"))
			server.join(w[1], w.length > 2 && w[2].equals("op"));
		else if (w[0].equals("block"))
			System.out.println(block(world, w, 1).getType());
		else if (p == null)
			System.out.println("Unknown line or player: " + line);
		else
			switch (w[1].startsWith("/") ? "/" : w[1]) {
			case "/":
				server.dispatch(p, line.substring(w[0].length()).trim());
				break;
			case "tp":
				p.teleport(location(world, w, 2));
				break;
			case "sel":
				((WorldEditPlugin) server.getPlugin("WorldEdit")).select(p, location(world, w, 2), location(world, w, 5));
				break;
			case "place":
			case "break":
				boolean place = w[1].equals("place");
				// A Bukkit server has already placed the block when it calls BlockPlaceEvent. Here
				// the block keeps its old type while listeners run, and changes only afterwards,
				// if the event was not cancelled.
				BlockEvent event = place ? new BlockPlaceEvent(p, block(world, w, 2)) : new BlockBreakEvent(p, block(world, w, 2));
				server.callEvent(event);
				if (!event.isCancelled())
					event.getBlock().setType(place ? Material.valueOf(w[5].toUpperCase()) : Material.AIR);
				break;
			case "click":
				server.callEvent(new PlayerInteractEvent(p, block(world, w, 2)));
				break;
			case "give":
				p.getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase())));
				break;
			case "info":
				List<ItemStack> items = new ArrayList<ItemStack>(Arrays.asList(p.getInventory().getContents()));
				items.removeAll(Collections.singleton(null));
				System.out.println(p.getName() + " at " + p.getLocation() + ", inventory " + items);
				break;
			default:
				System.out.println("Unknown line: " + line);
			}
	}

	private static Location location(World world, String[] w, int at) {
		return new Location(world, Double.parseDouble(w[at]), Double.parseDouble(w[at + 1]), Double.parseDouble(w[at + 2]), 0, 0);
	}

	private static Block block(World world, String[] w, int at) {
		return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
	}
}
