// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static Server server; // Set by the Server when it starts
	
	public static Server getServer() {
		return server;
	}
	
	public static World getWorld(String name) {
		return server.world.getName().equals(name) ? server.world : null; // An unknown world is null, as a server answers
	}
	
	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}
	
	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
}
