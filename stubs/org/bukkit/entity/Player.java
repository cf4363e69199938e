// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

/**
 * An online player of the console server. What the player receives is printed as [name] ...
 */
public class Player implements Entity, CommandSender {
	private final String name;
	private final Set<String> permissions;
	private final PrintStream out;
	private Location location;
	private double health = 20;
	private int foodLevel = 20;
	private boolean allowFlight, flying, op;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Set<Player> hidden = new HashSet<Player>();
	
	public Player(String name, Location location, Set<String> permissions, PrintStream out) {
		this.name = name;
		this.location = location;
		this.permissions = permissions;
		this.out = out;
	}
	
	public String getName() { return name; }
	public Location getLocation() { return location; }
	public PlayerInventory getInventory() { return inventory; }
	public ItemStack getItemInHand() { return inventory.getItem(0); }
	/**
	 * No range check here, unlike Bukkit, which throws IllegalArgumentException for health below 0
	 * or above the maximum.
	 */
	public void setHealth(double health) { this.health = health; }
	public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
	public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
	public void setFlying(boolean flying) { this.flying = flying; }
	public void setOp(boolean op) { this.op = op; }
	public void hidePlayer(Player player) { hidden.add(player); }
	public void showPlayer(Player player) { hidden.remove(player); }
	public boolean canSee(Player player) { return !hidden.contains(player); }
	public boolean getAllowFlight() { return allowFlight; }
	
	public boolean hasPermission(Permission permission) {
		// Unlike Bukkit, where an op still lacks a permission whose default is false.
		return op || permissions.contains(permission.getName()); // An op has every permission
	}
	
	/**
	 * Walking: the location changes with no teleport.
	 */
	public void moveTo(Location location) {
		this.location = location;
	}
	
	public void teleport(Location location) {
		this.location = location;
		out.println("[" + name + "] teleported to " + location);
	}
	
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}
	
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		out.println("[" + name + "] sound " + sound);
	}
}
