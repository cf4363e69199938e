/*
 * Drives the HookWars plug-in end to end through the console Server of stubs/, with each test
 * feeding typed lines through run and checking the text those lines print. start builds a fresh
 * server on a temporary plugins folder, which enables the plug-in and writes its config. start
 * also clears the static player and spectator collections of HookWars first, because they outlive
 * each server. A "wait N" line advances N seconds of scheduler ticks, and these waits drive the
 * countdowns that the tests count through.
 */
package com.soltania.HookWars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test types lines into the console server of stubs/, which loads the plug-in from plugin.yml.
 */
class HookWarsTest {
	static final String PREFIX = "\u00A76[HookWars] \u00A77"; // The prefix of config.yml
	
	/**
	 * A new folder for each test, so the config.yml written by one test's onEnable never reaches
	 * another.
	 */
	@TempDir
	File folder;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;
	
	@BeforeEach
	void start() throws Exception {
		HookWars.onlinePlayers.clear();
		HookWars.spectators.clear();
		server = new Server(folder, new PrintStream(out, true, "UTF-8"));
	}
	
	/** Handles the lines and returns what they printed. */
	String run(String... lines) throws Exception {
		// Clearing first makes the returned text cover only these lines, not the enable output or
		// earlier batches.
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		// Decoded as UTF-8 to match the stream, so the section-sign colour codes compare equal to
		// PREFIX.
		return out.toString("UTF-8");
	}
	
	static void assertHas(String output, String... expected) {
		for (String text : expected) {
			assertTrue(output.contains(text), "no '" + text + "' in:\n" + output);
		}
	}
	
	@Test
	void enableWritesTheDefaultConfigAndDisableSavesSetValues() throws Exception {
		File config = new File(folder, "HookWars/config.yml");
		// The constructor in start already ran onEnable, which wrote the default file.
		assertTrue(Files.readAllLines(config.toPath()).contains("max-players: 8"));
		assertHas(run("op admin", "admin /hookwars setdeathheight 50"), "[admin] " + PREFIX + "Death height set!");
		// Only stop runs onDisable, and the file now holds the value setdeathheight set.
		server.stop();
		assertTrue(Files.readAllLines(config.toPath()).contains("death-height: 50"));
	}
	
	@Test
	void hookwarsAloneShowsHelpAndAnUnknownSubcommandIsNotFound() throws Exception {
		assertHas(run("alice /hookwars"), "[alice] " + PREFIX + "HookWars v0.1 by PluginAuthor\n[alice] " + PREFIX + "Type /join to join the game!");
		assertHas(run("alice /hookwars dance"), "[alice] " + PREFIX + "Command not found.");
	}
	
	@Test
	void join() throws Exception {
		assertHas(run("alice /hookwars join"), "[alice] teleported to world 0.0 100.0 0.0\n[alice] " + PREFIX + "alice joined HookWars");
		assertHas(run("alice /hookwars join"), "You are already in the game!");
		run("op admin", "admin /hookwars setmaxplayers 1");
		assertHas(run("bob /hookwars join"), "[bob] " + PREFIX + "There are too many players in the game.");
		// wait 40 is 800 ticks, past the countdown from 29 to 0 seconds, so the game is running
		// when carol tries.
		run("admin /hookwars setmaxplayers 8", "bob /hookwars join", "wait 40");
		assertHas(run("carol /hookwars join"), "[carol] " + PREFIX + "The game has already started.");
		((Map<String, Map<String, Object>>) server.description.get("permissions")).get("hookwars.join").put("default", "op");
		assertEquals("dave joined the server\n", run("dave /hookwars join"));
		assertEquals("[console] " + PREFIX + "Only players can use HookWars commands.\n", run("console /hookwars join"));
	}
	
	@Test
	void leave() throws Exception {
		assertHas(run("alice /hookwars leave"), "[alice] " + PREFIX + " You are not in the game.");
		run("alice /hookwars join", "bob /hookwars join", "wait 5");
		String output = run("bob /hookwars leave", "wait 5");
		assertHas(output, "[bob] teleported to world 0.0 100.0 0.0", "[alice] " + PREFIX + "bob left HookWars", "[alice] " + PREFIX + "There are not enough players to begin the game.");
		// One player is not enough, so no countdown begins in those 5 seconds.
		assertFalse(output.contains("Game starting"));
		// With autostart 3, carol is the third player and starts the countdown; she leaves one
		// second later.
		run("op admin", "admin /hookwars setautostart 3", "bob /hookwars join", "carol /hookwars join", "wait 1", "carol /hookwars leave");
		assertFalse(run("dave /hookwars join", "wait 1").contains("in 29")); // The running countdown goes on alone
		// Names come out in the order players first came online, since the stub keeps them in a
		// LinkedHashMap; dave drops to y 0 once the game runs, so he is a spectator when he
		// leaves.
		output = run("wait 40", "dave move 0 0 0", "dave /hookwars leave", "alice look", "dave look");
		assertHas(output, "[alice] sees bob admin carol dave\n", "[dave] sees alice bob admin carol\n"); // A spectator who left is seen and can't fly
	}
	
	@Test
	void setSpawnsStoreTheOpsLocationForTheNextTeleport() throws Exception {
		// bob is no op, so his setlobbyspawn leaves the spawn at admin's 5 70 5; the game spawn is
		// set before the countdown ends and the spectator spawn before alice drops to y -1.
		String output = run("op admin", "admin move 5 70 5", "admin /hookwars setlobbyspawn", "bob move 1 1 1", "bob /hookwars setlobbyspawn",
				"alice /hookwars join", "bob /hookwars join", "admin move 6 71 6", "admin /hookwars setgamespawn", "wait 40",
				"admin move 7 72 7", "admin /hookwars setspectatorspawn", "alice move 0 -1 0");
		assertHas(output, "[admin] " + PREFIX + "Lobby spawn set!", "[bob] teleported to world 5.0 70.0 5.0", "[alice] teleported to world 6.0 71.0 6.0", "[alice] teleported to world 7.0 72.0 7.0");
	}
	
	@Test
	void numberSettingsAreObeyed() throws Exception {
		String output = run("op admin", "admin /hookwars setmaxplayers 3", "admin /hookwars setautostart 3", "admin /hookwars setdeathheight 50",
				"a /hookwars join", "b /hookwars join", "wait 2");
		assertFalse(output.contains("Game starting"));
		// With death height 50, a at exactly y 50 already counts as fallen; d is refused because
		// a, b and c fill the maximum of 3.
		assertHas(run("c /hookwars join", "d /hookwars join", "wait 40", "a move 0 50 0"), "Game starting in 29", "[d] " + PREFIX + "There are too many players", "a fell off the island.");
		assertEquals("", run("admin /hookwars setmaxplayers"));
		assertHas(run("admin /hookwars setautostart x"), "[admin] " + PREFIX + "That is not a whole number.");
	}
	
	@Test
	void countdownsBringEveryoneToTheGameWithARod() throws Exception {
		// After the lobby countdown the players go to 0 64 0 and a second countdown, from 4 to 0,
		// begins.
		assertHas(run("alice /hookwars join", "bob /hookwars join", "wait 30"), "[alice] " + PREFIX + "Game starting in 29 seconds!",
				"[bob] " + PREFIX + "Game starting in 0 seconds!", "[bob] teleported to world 0.0 64.0 0.0", "[alice] " + PREFIX + "Begin in 4");
		assertHas(run("wait 5", "alice click"), "[bob] " + PREFIX + "Begin in 0", "[alice] holds FISHING_ROD");
	}
	
	@Test
	void fallingOffMakesSpectatorsAndTheLastOneStandingWins() throws Exception {
		String output = run("alice /hookwars join", "bob /hookwars join", "carol /hookwars join", "wait 40", "carol move 0 0 0");
		assertHas(output, "[carol] teleported to world 0.0 110.0 0.0", "[alice] " + PREFIX + "carol fell off the island.");
		assertFalse(output.contains("GAME OVER!"));
		// With carol out, bob's hit before alice's fall leaves him the only one standing.
		assertHas(run("bob hit alice", "alice move 0 -5 0"), "[carol] " + PREFIX + "alice was knocked off by bob.", "[carol] " + PREFIX + "GAME OVER!", "[alice] \u00A7ebob\u00A77 won!");
		assertHas(run("wait 5"), "[alice] teleported to world 0.0 100.0 0.0", "[bob] teleported to world 0.0 100.0 0.0", "[carol] teleported to world 0.0 100.0 0.0");
	}
	
	@Test
	void theEndCountdownReturnsToWaitingWithNobodyLeft() throws Exception {
		String output = run("alice /hookwars join", "bob /hookwars join", "wait 40", "bob /hookwars leave", "alice quit", "wait 10");
		assertHas(output, "[alice] " + PREFIX + "There are not enough players to continue the game.", "[alice] \u00A7eNobody \u00A77won!");
		assertHas(run("carol /hookwars join"), "[carol] " + PREFIX + "carol joined HookWars");
		// Two players fall and become spectators before the last two active ones go, and the game
		// still returns to waiting.
		output = run("dave /hookwars join", "erin /hookwars join", "frank /hookwars join", "wait 40", "carol move 0 0 0", "dave move 0 0 0",
				"erin /hookwars leave", "frank quit", "wait 10", "erin /hookwars join");
		assertHas(output, "[carol] " + PREFIX + "There are not enough players to continue the game.", "[erin] " + PREFIX + "erin joined HookWars");
	}
	
	@Test
	void rulesWhileInAGame() throws Exception {
		String output = run("alice /hookwars join", "bob /hookwars join", "wait 40", "alice /spawn", "alice /hookwars", "alice break",
				"alice hunger", "alice fall", "bob hit alice", "alice click", "alice click");
		assertHas(output, "[alice] " + PREFIX + "You can't use that command while in the game!\nPlayerCommandPreprocessEvent cancelled", "HookWars v0.1",
				"BlockBreakEvent cancelled", "FoodLevelChangeEvent cancelled", "EntityDamageEvent cancelled", "EntityDamageByEntityEvent cancelled");
		// The stub adds one wear after each interact event, so the second click also printing
		// durability 1 shows the wear of the first click did not carry over.
		assertTrue(output.endsWith("[alice] holds FISHING_ROD, durability 1\n"));
		assertFalse(run("carol break", "carol /spawn").contains("cancelled"));
		// Every other key falls back to the jar's defaults in the stub configuration.
		Files.write(new File(folder, "HookWars/config.yml").toPath(), "allow-commands-while-in-game: true\n".getBytes());
		start(); // A restart reads the changed config
		// Unknown command comes from the stub itself, so the preprocess event was not cancelled.
		assertHas(run("alice /hookwars join", "alice /spawn"), "[alice] Unknown command");
	}
	
	@Test
	void quittingTheServerLeavesTheGame() throws Exception {
		assertHas(run("alice /hookwars join", "bob /hookwars join", "alice quit"), "[bob] " + PREFIX + "alice left HookWars");
	}
}
