// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Made by the Server, which has already read plugin.yml, so the config works while the plug-in's own
 * fields are initialised.
 */
public abstract class JavaPlugin {
	private final Server server = Bukkit.getServer();
	private final File configFile = new File(new File(server.pluginsFolder, (String) server.description.get("name")), "config.yml");
	private final FileConfiguration config = new FileConfiguration(getClass().getResourceAsStream("/config.yml"), configFile);
	
	public FileConfiguration getConfig() {
		return config;
	}
	
	public Server getServer() {
		return server;
	}
	
	public void saveConfig() {
		config.save();
	}
	
	public void saveDefaultConfig() {
		if (!configFile.exists()) { // Copies the jar's config.yml
			configFile.getParentFile().mkdirs();
			try {
				Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
