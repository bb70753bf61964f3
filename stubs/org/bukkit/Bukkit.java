// Stand-in for Bukkit's static entry point: hands every call on to the one stand-in Server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {
	private static Server server;

	public static Server getServer() { return server; }

	static void setServer(Server s) { server = s; }

	public static Player getPlayer(UUID id) { return server.getPlayer(id); }

	public static Server getScheduler() { return server; }

	public static Server getPluginManager() { return server; }
}
