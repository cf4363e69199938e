// Stand-in for the Minecraft server (no registry serves Bukkit): a console that loads the plug-in
// named by plugin.yml, turns typed lines into players' commands and events (see README) and prints
// what players receive.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final File pluginsFolder;
	public final Map<String, Object> description; // plugin.yml
	final World world = new World("world");
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final JavaPlugin plugin;
	
	public Server(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		Bukkit.server = this;
		description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		out.println();
	}
	
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Server server = new Server(new File("plugins"), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.handle(line);
		}
		server.stop();
	}
	
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	
	public BukkitScheduler getScheduler() {
		return scheduler;
	}
	
	public void stop() {
		plugin.onDisable();
		out.println();
	}
	
	/**
	 * A player comes online the first time a line names it, with the permissions plugin.yml gives by default.
	 */
	public Player getPlayer(String name) {
		// Unlike Bukkit, whose getPlayer gives null when no online player matches, this stub
		// brings a new player online for any name.
		Player p = players.get(name);
		if (p == null) {
			Set<String> permissions = new HashSet<String>();
			Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("permissions");
			for (String permission : declared.keySet()) {
				// Only a default of true counts here; Bukkit also grants a "not op" default to
				// players who are not ops.
				if (Boolean.TRUE.equals(declared.get(permission).get("default"))) {
					permissions.add(permission);
				}
			}
			p = new Player(name, new Location(world, 0, 64, 0), permissions, out);
			players.put(name, p);
			out.println(name + " joined the server");
		}
		return p;
	}
	
	/**
	 * One typed line; an exception thrown by the plug-in is printed and the console goes on.
	 */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].equals("op")) {
				getPlayer(words[1]).setOp(true);
			} else if (words[0].equals("console")) { // The server's own console runs a command
				String command = words[1].replaceFirst("^/", "");
				plugin.onCommand(message -> out.println("[console] " + message), new Command(command), command, Arrays.copyOfRange(words, 2, words.length));
			} else if (words[0].equals("wait")) {
				scheduler.runTicks(Integer.parseInt(words[1]) * 20L);
			} else if (words.length > 1) {
				act(getPlayer(words[0]), words);
			}
		} catch (Throwable t) {
			out.println(t instanceof InvocationTargetException ? t.getCause() : t);
		}
	}
	
	private void act(Player p, String[] words) throws ReflectiveOperationException {
		String action = words[1];
		if (action.startsWith("/")) {
			String command = action.substring(1);
			if (!call(new PlayerCommandPreprocessEvent(p, String.join(" ", Arrays.copyOfRange(words, 1, words.length))))) {
				if (((Map<?, ?>) description.get("commands")).containsKey(command)) {
					// The returned boolean is ignored; Bukkit sends the command's plugin.yml
					// usage, if one is set, when onCommand returns false.
					plugin.onCommand(p, new Command(command), command, Arrays.copyOfRange(words, 2, words.length));
				} else {
					p.sendMessage("Unknown command");
				}
			}
			return;
		}
		switch (action) {
		case "move":
			p.moveTo(new Location(p.getLocation().getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			call(new PlayerMoveEvent(p));
			break;
		case "hit":
			call(new EntityDamageByEntityEvent(p, getPlayer(words[2]), DamageCause.ENTITY_ATTACK));
			break;
		case "fall":
			call(new EntityDamageEvent(p, DamageCause.FALL));
			break;
		case "hunger":
			call(new FoodLevelChangeEvent(p));
			break;
		case "break":
			call(new BlockBreakEvent(p));
			break;
		case "click":
			call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR));
			ItemStack item = p.getItemInHand();
			if (item == null) {
				out.println("[" + p.getName() + "] holds nothing");
				break;
			}
			if (item.getType() == Material.FISHING_ROD) { // Casting wears the rod
				item.setDurability((short) (item.getDurability() + 1));
			}
			out.println("[" + p.getName() + "] holds " + item.getType() + ", durability " + item.getDurability());
			break;
		case "look": // Whom the player sees, and whether it may fly
			StringBuilder seen = new StringBuilder("[" + p.getName() + "] sees");
			for (Player other : players.values()) {
				if (other != p && p.canSee(other)) {
					seen.append(" " + other.getName());
				}
			}
			out.println(seen + (p.getAllowFlight() ? ", may fly" : ""));
			break;
		case "quit":
			call(new PlayerQuitEvent(p));
			players.remove(p.getName());
			break;
		default:
			throw new IllegalArgumentException("Unknown action " + action);
		}
	}
	
	private boolean call(Event event) throws ReflectiveOperationException {
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			out.println(event.getClass().getSimpleName() + " cancelled");
		}
		return event.isCancelled();
	}
}
