/*
 * Runs one shared knock-off round for the players who join, moving gameStatus from "waiting"
 * through "starting" and "started" to "ended" and back to "waiting". addPlayer queues players in
 * the lobby until start-players is reached. startWaitCountdown then hands off to
 * startGameCountdown, which teleports everyone to the game spawn and gives out fishing rods.
 * onPlayerMove turns anyone below death-height into a spectator and calls endGame once at most one
 * active player is left. endGame's timer returns everyone to the lobby and restarts the countdown.
 * The three countdowns are repeating scheduler tasks that run every 20 ticks, and the event
 * handlers protect joined players from block breaking, hunger, fall damage and melee hits.
 */
package com.soltania.HookWars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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

/**
 * Main builds one instance, registers it as a listener and calls initializeSpawns on it, so the
 * config must be loaded before any spawn is used.
 */
public class HookWars implements Listener {
	public Main instance;
	
	public HookWars(Main instance) {
		this.instance = instance;
	}
	
	/**
	 * Holds one of four literal values, "waiting", "starting", "started" or "ended", and each
	 * branch below tests for one of them.
	 */
	public String gameStatus = "waiting";
	
	/**
	 * These static lists are shared by all instances; in the shown code a spectator is still kept
	 * in onlinePlayers, so onlinePlayers minus spectators gives the players still in the round.
	 */
	public static List<Player> onlinePlayers = new ArrayList<Player>();
	public static List<Player> spectators = new ArrayList<Player>();
	
	public Player winner;
	
	/**
	 * Maps each victim to the joined, non-spectator player who last hit them; entries are only
	 * dropped when the round starts.
	 */
	public Map<Player, Player> lastDamager = new HashMap<Player, Player>();
	
	/**
	 * These three spawns point at the origin of the world named "world" until initializeSpawns
	 * replaces them with the configured positions.
	 */
	public Location spawn = new Location(Bukkit.getWorld("world"), 0, 0, 0);
	public Location waitingLobby = new Location(Bukkit.getWorld("world"), 0, 0, 0);
	public Location spectatorSpawn = new Location(Bukkit.getWorld("world"), 0, 0, 0);
	
	/**
	 * waitID, gameID and endID hold the scheduler task ids so the repeating tasks can cancel
	 * themselves, and waitTime, gameTime and endCount hold the seconds left on each countdown.
	 */
	int waitID;
	int waitTime;
	int gameID;
	int gameTime;
	
	Location lastTeleportSpawn;
	
	int endID;
	int endCount;
	
	
	/**
	 * Builds the game, lobby and spectator locations from three groups of config keys; Main calls
	 * it again after each set*spawn command so new positions take effect at once.
	 */
	public void initializeSpawns() {
		World waitWorld = Bukkit.getWorld(instance.config().getString("waiting-world"));
		Double waitX = instance.config().getDouble("waiting-x");
		Double waitY = instance.config().getDouble("waiting-y");
		Double waitZ = instance.config().getDouble("waiting-z");
		// Pitch and yaw are stored as whole numbers, so a saved angle of 12.7 comes back as 12.0.
		Float waitPitch = (float) instance.config().getInt("waiting-pitch");
		Float waitYaw = (float) instance.config().getInt("waiting-yaw");
		
		World spectatorWorld = Bukkit.getWorld(instance.config().getString("spectator-world"));
		Double spectatorX = instance.config().getDouble("spectator-x");
		Double spectatorY = instance.config().getDouble("spectator-y");
		Double spectatorZ = instance.config().getDouble("spectator-z");
		Float spectatorPitch = (float) instance.config().getInt("spectator-pitch");
		Float spectatorYaw = (float) instance.config().getInt("spectator-yaw");
		
		World gameWorld = Bukkit.getWorld(instance.config().getString("game-world"));
		Double gameX = instance.config().getDouble("game-x");
		Double gameY = instance.config().getDouble("game-y");
		Double gameZ = instance.config().getDouble("game-z");
		Float gamePitch = (float) instance.config().getInt("game-pitch");
		Float gameYaw = (float) instance.config().getInt("game-yaw");
		
		spawn = new Location(gameWorld, gameX, gameY, gameZ);
		spawn.setPitch(gamePitch);
		spawn.setYaw(gameYaw);
		
		waitingLobby = new Location(waitWorld, waitX, waitY, waitZ);
		waitingLobby.setPitch(waitPitch);
		waitingLobby.setYaw(waitYaw);
		
		spectatorSpawn = new Location(spectatorWorld, spectatorX, spectatorY, spectatorZ);
		spectatorSpawn.setPitch(spectatorPitch);
		spectatorSpawn.setYaw(spectatorYaw);
	}

	/**
	 * A player is accepted only if they are not already in the queue, the state is "waiting" and
	 * the queue is below max-players. For example, with max-players 8, the seventh player in the
	 * queue makes eight and the next one is refused.
	 */
	public void addPlayer(Player p) {
		if (!onlinePlayers.contains(p)) { //If not already playing
			if (gameStatus.equalsIgnoreCase("waiting")) {
				if (onlinePlayers.size() < instance.getConfig().getInt("max-players")) { //If there's not too many players playing
					// The player is hidden from everyone before the teleport and shown again after
					// it.
					for (Player player : Bukkit.getOnlinePlayers()) { //Hide player
						player.hidePlayer(p);
					}
					if (waitingLobby != null) { //If waiting spawn is not null
						p.teleport(waitingLobby); //Teleport player to waiting lobby
					}
					for (Player player : Bukkit.getOnlinePlayers()) { //Show player
						player.showPlayer(p);
					}
					
					//Reset player
					p.setHealth(20.0);
					p.setFoodLevel(20);
					p.getInventory().clear();
					p.getInventory().setArmorContents(null);
					
					// The player is added before the broadcast, so the newcomer also sees their
					// own join message.
					onlinePlayers.add(p);  //Add player to queue
					
					for (Player player : onlinePlayers) { //Tell all players that the player joined the game!
						player.sendMessage(instance.prefix + instance.afterColor + p.getName() + " joined HookWars");
					}
					
					// Fires only when the count equals start-players exactly and no countdown runs yet,
					// so no join starts a second timer. If start-players is above max-players, the
					// countdown never starts from here.
					if (onlinePlayers.size() == instance.getConfig().getInt("start-players") && !Bukkit.getScheduler().isQueued(waitID)) { //If enough players
						startWaitCountdown(); //Start countdown
					}
				} else {
					p.sendMessage(instance.prefix + instance.afterColor + "There are too many players in the game. Wait for a player to leave before joining."); //Send message
				}
			} else {
				p.sendMessage(instance.prefix + instance.afterColor + "The game has already started. Please wait for the game to finish."); //Send message
			}
		} else { //If already in game
			p.sendMessage(instance.prefix + instance.afterColor + "You are already in the game!"); //Send message
		}
	}
	
	/**
	 * Also runs for every quit, so players who never joined get the "not in the game" reply too.
	 */
	public void removePlayer(Player p) { //Remove player from queue
		if (onlinePlayers.contains(p)) { //If in queue
			onlinePlayers.remove(p); //Remove from queue
			p.teleport(waitingLobby); //Teleport player to waiting lobby
			p.setHealth(20.0);
			p.getInventory().clear();
			p.getInventory().setArmorContents(null);
			p.setFoodLevel(20);
			
			if (spectators.contains(p)) { //If a spectator, remove from specator list
				spectators.remove(p);
				for (Player player : Bukkit.getOnlinePlayers()) { //Show the player again
					player.showPlayer(p);
				}
				p.setFlying(false);
				p.setAllowFlight(false);
			}
			
			for (Player player : onlinePlayers) { //Tell all players a player has left
				player.sendMessage(instance.prefix + instance.afterColor + p.getName() + " left HookWars");
			}
			
			// The count includes spectators, so a round with one survivor and one spectator
			// carries on, while one with only spectators left ends.
			if (onlinePlayers.size() < 2 || onlinePlayers.size() == spectators.size()) { //If there aren't enough players left
				// This branch cancels waitID even if no countdown is queued; a later join that
				// brings the count back to start-players starts a fresh one.
				if (gameStatus == "waiting") { //If game hasnt started
					Bukkit.getScheduler().cancelTask(waitID); //Stop timer
					for (Player player : onlinePlayers) {
						player.sendMessage(instance.prefix + instance.afterColor + "There are not enough players to begin the game."); //Tell player there are not enough players to begin
					}
				}
				// endGame's timer is what returns the state to "waiting" here. In "ended" no
				// branch matches, and the running end timer does the reset.
				if (gameStatus == "starting") { //If game is starting
					Bukkit.getScheduler().cancelTask(gameID); //Stop timer
					for (Player player : onlinePlayers) {
						player.sendMessage(instance.prefix + instance.afterColor + "There are not enough players to begin the game."); //Tell player there are not enough players to begin
					}
					
					endGame();
				}
				if (gameStatus == "started") { //If game is started
					for (Player player : onlinePlayers) { //Tell players the game will end
						player.sendMessage(instance.prefix + instance.afterColor + "There are not enough players to continue the game.");
					}
					endGame(); //End game, there is no winner
				}
			}
		} else { //If not in queue
			p.sendMessage(instance.prefix + instance.afterColor + " You are not in the game.");
		}
	}
	
	/**
	 * Spectators stay in onlinePlayers, so they still get game messages and are only released by
	 * endGame's timer or by removePlayer.
	 */
	public void addSpectator(Player p) {
		spectators.add(p); //Add player to list of spectators
		
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		p.setAllowFlight(true);
		p.setFlying(true);
		for (Player player : Bukkit.getOnlinePlayers()) {
			player.hidePlayer(p);
		}
		p.teleport(spectatorSpawn); //Teleport spectator to platform
	}
	
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e) {
		if (onlinePlayers.contains(e.getPlayer())) { //If in game
			// Any command whose text contains "hookwars" in any letter case is let through, so
			// "/hookwars leave" always works.
			if (!e.getMessage().toLowerCase().contains("hookwars") && instance.getConfig().getBoolean("allow-commands-while-in-game") == false) { //If command isnt /hookwars and commands are disabled while in game
				e.setCancelled(true);
				e.getPlayer().sendMessage(instance.prefix + instance.afterColor + "You can't use that command while in the game!");
			}
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		removePlayer(e.getPlayer());
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		
		if (onlinePlayers.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
		if (e.getEntity() instanceof Player) {
			Player p = (Player) e.getEntity();
			if (e.getDamager() instanceof Player) {
				Player k = (Player) e.getDamager();
				if (onlinePlayers.contains(p) && onlinePlayers.contains(k)) {
					if (!spectators.contains(p) && !spectators.contains(k)) {
						// Direct melee hits between active players are cancelled in every state,
						// and every hit is cancelled before the round starts.
						if (e.getCause() == DamageCause.CONTACT || e.getCause() == DamageCause.ENTITY_ATTACK) {
							e.setCancelled(true);
						}
						
						if (!gameStatus.equalsIgnoreCase("started")) {
							e.setCancelled(true);
						}
						
						// The hit is recorded even when it was cancelled above, which is why
						// startGameCountdown clears the map when the round begins.
						lastDamager.put(p, k);
					}
					
					// Spectators take no damage from joined players.
					if (spectators.contains(p)) {
						e.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if (onlinePlayers.contains(p)) {
			if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				ItemStack item = p.getItemInHand();
				if (item != null) {
					// Resets the durability of whatever a joined player holds on each right click,
					// so the rod never wears down.
					item.setDurability((short)0);
				}
			}
		}
	}
	
	@EventHandler
	public void onFoodLevelChange(FoodLevelChangeEvent e) {
		if (e.getEntity() instanceof Player) {
			Player p = (Player) e.getEntity();
			
			if (onlinePlayers.contains(p)) {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		
		if (onlinePlayers.contains(p)) {
			if (gameStatus.equalsIgnoreCase("started")) {
				// Runs on every move event. With death-height 0, a player at y -0.5 is caught, and
				// the spectator check means each player is caught only once.
				if (p.getLocation().getY() <= instance.config().getDouble("death-height")) {
					if (!spectators.contains(p)) {
						addSpectator(p);
						for (Player player : onlinePlayers) {
							if (lastDamager.get(p) != null) {
								// The broadcast names the last recorded hitter, if there is one,
								// as the one who knocked the player off.
								player.sendMessage(instance.prefix + instance.afterColor + p.getName() + " was knocked off by " + lastDamager.get(p).getName() + ".");
							} else {
								player.sendMessage(instance.prefix + instance.afterColor + p.getName() + " fell off the island.");
							}
						}
						
						// The scan keeps the last non-spectator it finds as the winner. If none is
						// left, winner stays null and endGame announces "Nobody".
						if (onlinePlayers.size() - spectators.size() <= 1 && gameStatus != "ended") {
							for (Player player : onlinePlayers) {
								if (!spectators.contains(player)) {
									winner = player;
								}
							}
							endGame();
						}
					}
				}
			} else {
				return;
			}
		}
	}
	
	@EventHandler
	public void onEntityDamage(EntityDamageEvent e) {
		if (e.getEntity() instanceof Player) {
			Player p = (Player) e.getEntity();
			if (onlinePlayers.contains(p)) {
				// Fall damage is cancelled for joined players in every state, including the lobby.
				if (e.getCause() == DamageCause.FALL) {
					e.setCancelled(true);
				}
			}
		}
	}
	
	public int pickRandomNumber(int max) {
		Random rand = new Random();
		// Returns a value from 0 to max - 1; Random.nextInt throws IllegalArgumentException if max
		// is zero or less.
		return rand.nextInt(max);
	}
	
	public void startWaitCountdown() {
		waitTime = instance.config().getInt("waiting-time");
		waitID = instance.getServer().getScheduler().scheduleSyncRepeatingTask(instance, new Runnable() {
			public void run() {
				// The count drops before it is shown and the first run is immediate. With
				// waiting-time 30, players see 29 down to 0, the piano plays from 10 on, and the
				// hand-off comes about 29 seconds later.
				waitTime--;
				for (Player p : onlinePlayers) {
					p.sendMessage(instance.prefix + instance.afterColor + "Game starting in " + Integer.toString(waitTime) + " seconds!");
					if (waitTime <= 10) {
						p.playSound(p.getLocation(), Sound.NOTE_PIANO, 1, 0);
					}
				}
				if (waitTime <= 0) {
					// The next countdown is started before this task cancels itself, so "starting"
					// is set while this timer is still being stopped.
					startGameCountdown();
					Bukkit.getScheduler().cancelTask(waitID);
				}
			}
		}, 0, 20L);
	}
	
	/**
	 * Teleports every queued player to the single game spawn, hiding them from all online players
	 * during the move, then counts down game-start-time seconds.
	 */
	public void startGameCountdown() {
		for (Player player : onlinePlayers) {
			for (Player pl : Bukkit.getOnlinePlayers()) {
				pl.hidePlayer(player);
				player.setFoodLevel(20);
				player.setHealth(20.0);
			}
			player.teleport(spawn);  //Teleport all players to game
			for (Player pl : Bukkit.getOnlinePlayers()) {
				pl.showPlayer(player);
			}
		}
		gameStatus = "starting";
		gameTime = instance.config().getInt("game-start-time");
		gameID = instance.getServer().getScheduler().scheduleSyncRepeatingTask(instance, new Runnable() {
			public void run() {
				// With game-start-time 5, players see "Begin in 4" down to "Begin in 0". On the
				// last tick the state becomes "started" and each player gets a rod at full health
				// and food.
				gameTime--;
				for (Player p : onlinePlayers) {
					p.sendMessage(instance.prefix + instance.afterColor + "Begin in " + Integer.toString(gameTime));
					p.playSound(p.getLocation(), Sound.NOTE_STICKS, 1, 0);
				}
				if (gameTime <= 0) {
					gameStatus = "started";
					lastDamager.clear(); // Hits from the lobby or an earlier round name nobody
					for (Player p : onlinePlayers) {
						equipItems(p);
						p.setHealth(20.0);
						p.setFoodLevel(20);
					}
					Bukkit.getScheduler().cancelTask(gameID);
					return;
				}
			}
		}, 0, 20L);
	}
	
	public void endGame() {
		// The state turns to "ended" at once, which stops onPlayerMove from ending the round
		// twice. winner is then cleared so the next round starts with none.
		endCount = instance.config().getInt("end-time");
		gameStatus = "ended";
		for (Player p : onlinePlayers) {
			p.sendMessage(instance.prefix + instance.afterColor + "GAME OVER!");
			p.playSound(p.getLocation(), Sound.FIREWORK_LARGE_BLAST2, 1, 0);
			p.playSound(p.getLocation(), Sound.FIREWORK_LARGE_BLAST, 1, 0);
			p.playSound(p.getLocation(), Sound.FIREWORK_LARGE_BLAST2, 1, 0);
			p.sendMessage(ChatColor.DARK_GREEN + "------------------------------------------");
			p.sendMessage(" ");
			if (winner != null) {
				p.sendMessage(ChatColor.YELLOW + winner.getName() + ChatColor.GRAY + " won!");
			} else {
				p.sendMessage(ChatColor.YELLOW + "Nobody " + ChatColor.GRAY + "won!");
			}
			p.sendMessage(" ");
			p.sendMessage(ChatColor.DARK_GREEN + "------------------------------------------");
		}
		winner = null;
		endID = instance.getServer().getScheduler().scheduleSyncRepeatingTask(instance, new Runnable() {
			public void run() {
				// The first run is immediate, so with end-time 5 the reset happens on the fifth
				// run, about 4 seconds after the announcement.
				endCount--;
				if (endCount <= 0) {
					gameStatus = "waiting";
					for (Player p : onlinePlayers) {
						if (spectators.contains(p)) {
							// Spectators are removed from their own list while the loop walks
							// onlinePlayers, so the iteration is not disturbed.
							spectators.remove(p);
							for (Player player : Bukkit.getOnlinePlayers()) {
								player.showPlayer(p);
							}
						}
						p.teleport(waitingLobby);
						
						p.getInventory().clear();
						p.getInventory().setArmorContents(null);
						p.setFlying(false);
						p.setAllowFlight(false);
						
						// Each returning player is made to see every other joined player again.
						for (Player player : onlinePlayers) {
							p.showPlayer(player);
						}
					}
					// The next countdown starts when more than one player stayed, whatever
					// start-players is set to.
					if (onlinePlayers.size() > 1) {
						startWaitCountdown();
					}
					Bukkit.getScheduler().cancelTask(endID);
					return;
				}
			}
		}, 0, 20L);
	}
	
	/**
	 * Adds a single fishing rod, given when the round starts.
	 */
	public void equipItems(Player p) {
		p.getInventory().addItem(new ItemStack(Material.FISHING_ROD, 1));
	}
	
}
