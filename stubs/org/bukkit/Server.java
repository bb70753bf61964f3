// Stand-in for the Minecraft server, with its plug-in manager, scheduler and services manager folded in:
// one in-memory world, online players, plug-ins by name, services, delayed tasks, events and commands.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import net.milkbowl.vault.economy.Economy;

public class Server {
	private final File folder;
	private final World world = new World("world");
	private final Map<UUID, Player> players = new ConcurrentHashMap<UUID, Player>();
	private final Map<String, JavaPlugin> plugins = new HashMap<String, JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	public final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private JavaPlugin loaded;

	public final CommandSender console = new CommandSender() {
		public void sendMessage(String message) { System.out.println(ChatColor.stripColor(message)); }

		public boolean isOp() { return true; }
	};

	public Server(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
		plugins.put("WorldEdit", new WorldEditPlugin());
		plugins.put("Vault", new JavaPlugin());
		// As an economy plug-in does under Vault.
		services.put(Economy.class, new Economy());
	}

	// Loads the plug-in that plugin.yml on the classpath names, enables it and runs the first tick.
	@SuppressWarnings("unchecked")
	public JavaPlugin load() throws Exception {
		Map<String, Object> description;
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		loaded = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		loaded.setDataFolder(new File(folder, "plugins/" + name));
		plugins.put(name, loaded);
		for (String command : ((Map<String, Object>) description.get("commands")).keySet())
			commands.put(command.toLowerCase(), loaded);
		loaded.onEnable();
		// Tasks run only here, once, right after onEnable; tasks scheduled afterwards are kept but
		// never run, unlike Bukkit, which runs each on a later tick.
		for (Runnable task : new ArrayList<Runnable>(tasks))
			task.run();
		tasks.clear();
		return loaded;
	}

	public void stop() { loaded.onDisable(); }

	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

	public Player join(String name, boolean op) {
		Player player = new Player(name, op, new Location(world, 0, 64, 0, 0, 0));
		players.put(player.getUniqueId(), player);
		return player;
	}

	public Player getPlayer(UUID id) { return players.get(id); }

	public Player getPlayer(String name) {
		// Matches whole names only, ignoring case; Bukkit's getPlayer(String) also accepts the
		// start of a name when none matches exactly.
		for (Player player : players.values())
			if (player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	public JavaPlugin getPlugin(String name) { return plugins.get(name); }

	public Server getPluginManager() { return this; }

	public Server getServicesManager() { return this; }

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		Object provider = services.get(service);
		return provider == null ? null : new RegisteredServiceProvider<T>(service.cast(provider));
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
		tasks.add(task);
		return tasks.size();
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

	// Calls every @EventHandler method whose parameter takes this event.
	public void callEvent(Event event) {
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						// Bukkit logs an exception from a handler and goes on; this stub wraps it
						// and throws, ending the call.
						throw new RuntimeException(e);
					}
	}

	// A typed line such as "/sp leave": a player's goes through PlayerCommandPreprocessEvent first.
	public void dispatch(CommandSender sender, String line) {
		if (sender instanceof Player) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent((Player) sender, line);
			callEvent(event);
			if (event.isCancelled())
				return;
		}
		String[] words = line.replaceFirst("^/", "").split(" +");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		// The return of onCommand is ignored; Bukkit sends the command's usage from plugin.yml
		// when it is false.
		if (plugin == null)
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		else
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
