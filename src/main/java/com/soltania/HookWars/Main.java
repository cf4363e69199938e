package com.soltania.HookWars;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It owns the single HookWars instance and handles /hookwars.
 */
public class Main extends JavaPlugin {
	
	public HookWars hookWars;
	
	/**
	 * A sender without the needed permission gets no reply. The subcommand does nothing.
	 */
	Permission join = new Permission("hookwars.join");
	Permission leave = new Permission("hookwars.leave");
	Permission configurate = new Permission("hookwars.configurate");
	
	/**
	 * Read once when the plugin object is built. Later config edits to these keys take effect only
	 * on reload.
	 */
	public String prefix = getConfig().getString("prefix-format") + " ";
	public String afterColor = getConfig().getString("post-prefix-color");
	
	public void onEnable() {
		// The game object must exist before it is registered as a listener.
		hookWars = new HookWars(this);
		registerEvents();
		System.out.print("HookWars v0.2 enabled.");
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		// Runs after saveDefaultConfig so the spawn keys come from a config file that exists.
		hookWars.initializeSpawns();
	}
	
	public void onDisable() {
		System.out.print("Disabling HookWars v0.2.");
		this.saveConfig();
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("hookwars")) {
			if (!(sender instanceof Player)) { //If sent by the console or a command block
				sender.sendMessage(prefix + afterColor + "Only players can use HookWars commands.");
				return true;
			}
			Player p = (Player) sender;
			if (args.length <= 0) { //If no arguments passed
				p.sendMessage(prefix + afterColor + "HookWars v0.1 by PluginAuthor"); //Send message
				p.sendMessage(prefix + afterColor + "Type /join to join the game!"); //Send message
			} else {
				if (args[0].equalsIgnoreCase("join")) { //If first argument is "join"
					if (p.hasPermission(join)) { //If has permission
						hookWars.addPlayer(p); //Add player to game
					}
				} else if (args[0].equalsIgnoreCase("leave")) { //If first argument is "leave"
					if (p.hasPermission(leave)) { //If command sender has permission 
						hookWars.removePlayer(p); //Remove player from game
					}
				} else if (args[0].equalsIgnoreCase("setlobbyspawn")) { //If first argument is "setlobbyspawn"
					if (p.hasPermission(configurate)) { //If has permission
						// Each spawn is saved as a world name, coordinates and whole-degree pitch
						// and yaw, matching what initializeSpawns reads back.
						getConfig().set("waiting-world", p.getLocation().getWorld().getName());
						getConfig().set("waiting-x", p.getLocation().getX());
						getConfig().set("waiting-y", p.getLocation().getY());
						getConfig().set("waiting-z", p.getLocation().getZ());
						getConfig().set("waiting-pitch", (int)p.getLocation().getPitch());
						getConfig().set("waiting-yaw", (int)p.getLocation().getYaw());
						// Reloads the spawns at once, so a new spawn applies without a restart.
						hookWars.initializeSpawns();
						p.sendMessage(prefix + afterColor + "Lobby spawn set!");
					}
				} else if (args[0].equalsIgnoreCase("setgamespawn")) { //If first argument is "setgamespawn"
					if (p.hasPermission(configurate)) { //If command sender has permission
						getConfig().set("game-world", p.getLocation().getWorld().getName());
						getConfig().set("game-x", p.getLocation().getX());
						getConfig().set("game-y", p.getLocation().getY());
						getConfig().set("game-z", p.getLocation().getZ());
						getConfig().set("game-pitch", (int)p.getLocation().getPitch());
						getConfig().set("game-yaw", (int)p.getLocation().getYaw());
						hookWars.initializeSpawns();
						p.sendMessage(prefix + afterColor + "Game spawn set!");
					}
				} else if (args[0].equalsIgnoreCase("setspectatorspawn")) {  //If first argument is "setspectatorspawn"
					if (p.hasPermission(configurate)) { //If command sender has permission
						getConfig().set("spectator-world", p.getLocation().getWorld().getName());
						getConfig().set("spectator-x", p.getLocation().getX());
						getConfig().set("spectator-y", p.getLocation().getY());
						getConfig().set("spectator-z", p.getLocation().getZ());
						getConfig().set("spectator-pitch", (int)p.getLocation().getPitch());
						getConfig().set("spectator-yaw", (int)p.getLocation().getYaw());
						hookWars.initializeSpawns();
						p.sendMessage(prefix + afterColor + "Spectator spawn set!");
					}
				} else if (args[0].equalsIgnoreCase("setmaxplayers")) { //If first argument is "setmaxplayers"
					if (p.hasPermission(configurate)) { //If command sender has permission
						if (args.length >= 2) { //If amount of players was set
							// The argument must be a whole number, or the setting is left as it was.
							try {
								getConfig().set("max-players", Integer.parseInt(args[1]));
								p.sendMessage(prefix + afterColor + "Maximum amount of players set!");
							} catch (NumberFormatException e) { //If not a whole number
								p.sendMessage(prefix + afterColor + "That is not a whole number.");
							}
						}
					}
				} else if (args[0].equalsIgnoreCase("setautostart")) { //If first argument is "setautostart"
					if (p.hasPermission(configurate)) { //If command sender has permission
						if (args.length >= 2) {  //If autostart number of players was set
							// addPlayer starts the countdown only when the player count equals
							// this exactly.
							try {
								getConfig().set("start-players", Integer.parseInt(args[1]));
								p.sendMessage(prefix + afterColor + "Autostart number of players set!");
							} catch (NumberFormatException e) { //If not a whole number
								p.sendMessage(prefix + afterColor + "That is not a whole number.");
							}
						}
					}
				} else if (args[0].equalsIgnoreCase("setdeathheight")) { //If first argument is "setdeathheight"
					if (p.hasPermission(configurate)) { //If command sender has permission
						if (args.length >= 2) {
							// Stored as an integer but read with getDouble in onPlayerMove, so a
							// value of 0 is compared as 0.0.
							try {
								getConfig().set("death-height", Integer.parseInt(args[1]));
								p.sendMessage(prefix + afterColor + "Death height set!");
							} catch (NumberFormatException e) { //If not a whole number
								p.sendMessage(prefix + afterColor + "That is not a whole number.");
							}
						}
					}
				} else {
					p.sendMessage(prefix + afterColor + "Command not found. Type /hookwars join to join, and /hookwars leave to leave.");
				}
			}
		}
		return true;
	}
	
	private void registerEvents() {
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(hookWars, this);
	}
	
	/**
	 * Shorthand for getConfig() used throughout HookWars.
	 */
	public FileConfiguration config() {
	    return this.getConfig();
	}
	
}
