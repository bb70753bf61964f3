// Stand-in for Bukkit's JavaPlugin: a plug-in with its data folder and config.yml, loaded by the stand-in Server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

public class JavaPlugin {
	private File dataFolder;
	private ConfigurationSection config;

	public void setDataFolder(File dataFolder) { this.dataFolder = dataFolder; }

	public Server getServer() { return Bukkit.getServer(); }

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

	/**
	 * Reads only config.yml in the data folder; Bukkit's getConfig also sets defaults from a
	 * config.yml inside the plug-in jar.
	 */
	public ConfigurationSection getConfig() {
		try {
			if (config == null)
				config = ConfigurationSection.load(new File(dataFolder, "config.yml"));
			return config;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
