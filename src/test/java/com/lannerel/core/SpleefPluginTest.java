/*
 * Exercises the Spleef plug-in end to end: before each test a new Server is built on a JUnit
 * temporary folder and loads the plug-in, and the test feeds it script lines through a Console as
 * players or the console would type them. Helpers read results back as plain message text, block
 * types in the one world and the plug-in's own spleefarenas list. The arena helpers build on each
 * other: joinSix calls buildArena, and win only makes sense once "GO!!!" has been seen. restart
 * keeps the folder, so whatever the plug-in saves there when disabled is what the next load reads.
 */
package com.lannerel.core;

import static org.junit.jupiter.api.Assertions.*;

import com.lannerel.factions.Rec3D;
import com.lannerel.factions.Spleef;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Console;

// Drives the plug-in through the stand-in server and its console, as a server loads and runs it.
class SpleefPluginTest
{
	/**
	 * A fresh folder per test; the plug-in's config.yml lives under it, so arenas never carry over
	 * from one test to the next.
	 */
	@TempDir
	File dir;
	Server server;
	Console console;

	@BeforeEach
	void start() throws Exception
	{
		server = new Server(dir);
		server.load();
		console = new Console(server);
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	/**
	 * The new server has no players and no WorldEdit selections, so tests join again after it, and
	 * stopSendsPlayersBackAndWritesConfig inspects a Player object kept from before.
	 */
	void restart() throws Exception
	{
		stop();
		start();
	}

	void run(String... lines)
	{
		for(String line : lines)
			console.run(line);
	}

	/**
	 * Joins all the player's messages with newlines and strips colour codes; a name that never
	 * joined gives a NullPointerException.
	 */
	String said(String name)
	{
		return ChatColor.stripColor(String.join("\n", server.getPlayer(name).messages));
	}

	Material block(int x, int y, int z)
	{
		return server.getWorld("world").getBlockAt(x, y, z).getType();
	}

	ArrayList<Spleef> arenas()
	{
		return ((SpleefPlugin) server.getPlugin("Spleef")).spleefarenas;
	}

	Spleef arena()
	{
		return arenas().get(0);
	}

	/**
	 * Checks, then sleeps 20 ms, and fails with "timed out" after 60 seconds; the game advances
	 * while the test waits, so its results must be polled.
	 */
	static void await(BooleanSupplier done) throws InterruptedException
	{
		for(long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}

	// Arena "a": bounds 10 64 10 to 12 66 12 around a 3x3 snow floor at y 64, spawn 11 65 11, lobby 20 64 20.
	void buildArena()
	{
		// i runs 0 to 8 with x = 10 + i / 3 and z = 10 + i % 3, so i = 4 places the middle block
		// 11 64 11.
		run("join op op");
		for(int i = 0; i < 9; i++)
			run("op place " + (10 + i / 3) + " 64 " + (10 + i % 3) + " SNOW_BLOCK");
		// Stone at 12 63 12 sits just under the bounds, which start at y 64; the first selection
		// becomes the bounds, the second the floor, and each tp sets the position that spawn and
		// then lobby are taken from.
		run("op place 12 63 12 STONE", "op sel 10 64 10 12 66 12", "op /sp create a", "op sel 10 64 10 12 64 12", "op /sp addFloor a",
				"op tp 11 65 11", "op /sp setGameSpawn a", "op tp 20 64 20", "op /sp setlobby a");
	}

	// p1, who holds a spade, and five others join arena "a"; the countdown starts, and "GO!!!" reaches p6 last.
	void joinSix()
	{
		buildArena();
		run("join p1", "p1 give diamond_spade", "p1 /sp join a");
		for(int i = 2; i <= 6; i++)
			run("join p" + i, "p" + i + " /sp join a");
	}

	// Everyone but p1 leaves the bounds; p1 wins once the arena is reset.
	void win() throws InterruptedException
	{
		// 0 64 0 lies outside the bounds, which span 10 to 12 on x and z.
		for(int i = 2; i <= 6; i++)
			run("p" + i + " tp 0 64 0");
		await(() -> !arena().inprogress && block(11, 64, 11) == Material.SNOW_BLOCK);
		// lets the game loop finish the pass in which the game ended
		Thread.sleep(100);
	}

	@Test
	void startLoadsArenasFromConfig() throws Exception
	{
		// Stopping first means the plug-in's disable runs before the hand-written file, so the
		// next start reads that file; floor ids 0 and 1 are numbers in YAML, and floor 0 is the
		// single block 10 64 10.
		String l = "{x: 10, y: 64, z: 10, pitch: 0, yaw: 0, world: world}", m = "{x: 12, y: 66, z: 12, pitch: 0, yaw: 0, world: world}";
		stop();
		Files.write(new File(dir, "plugins/Spleef/config.yml").toPath(), ("arena:\n  a:\n    lobby: " + l + "\n    arenaspawn: " + m
				+ "\n    arenabounds: {min: " + l + ", max: " + m + "}\n    floor:\n      0: {min: " + l + ", max: " + l + "}\n      1: {min: " + l
				+ ", max: " + m + "}\n").getBytes());
		start();
		run("join op op", "op /sp arenalist", "op /sp listFloors a");
		assertTrue(said("op").endsWith("Arena List ---\na\n --- Floors ---\n 0 - (10, 64, 10) to (10, 64, 10)\n 1 - (10, 64, 10) to (12, 66, 12)"));
	}

	@Test
	void stopWritesArenasAndStartLoadsTheSame() throws Exception
	{
		buildArena();
		restart();
		assertEquals("world 20.0 64.0 20.0", arena().lobby.toString());
		assertEquals("world 11.0 65.0 11.0", arena().arenaspawn.toString());
		assertEquals("(10, 64, 10) to (12, 66, 12)", arena().bounds.toString());
		assertEquals("[(10, 64, 10) to (12, 64, 12)]", arena().floors.toString());
	}

	@Test
	void removedArenasAndFloorsStayGoneAfterRestart() throws Exception
	{
		buildArena();
		// The selection is still 10 64 10 to 12 64 12, so floor 1 copies floor 0 and only ids 0
		// and 1 exist afterwards; dropping floor 0 later leaves a floor that prints like the
		// original.
		run("op /sp create b", "op /sp addFloor a");
		restart();
		run("join op op", "op /sp removeFloor a 2", "op /sp removeFloor a x", "op /sp remove c");
		assertTrue(said("op").endsWith("floor id must be valid!\nfloor id must be a number!\nUnknown Arena!"));
		run("op /sp removeFloor a 0", "op /sp remove b");
		restart();
		assertEquals(1, arenas().size());
		assertEquals("[(10, 64, 10) to (12, 64, 12)]", arena().floors.toString());
	}

	@Test
	void opBuildsArenaFromSelections()
	{
		run("join op op", "join op2 op", "op /sp create", "op /sp create a");
		assertTrue(said("op").endsWith("no arena name found!\nCreating Arena...\nArena name was set to a!\nFAILED! select arena bounds using worldedit first!"));
		// The first selection becomes the bounds and also floor 0; setBounds later takes the
		// second, smaller selection, as the bounds assertion shows.
		run("op sel 0 60 0 5 70 5", "op /sp create a", "op /sp arenalist", "op /sp addFloor a", "op sel 1 60 1 2 60 2", "op /sp addFloor a",
				"op /sp listFloors a", "op /sp setBounds a", "op2 /sp addFloor a", "op2 /sp setBounds a");
		assertTrue(said("op").endsWith("Found Bounds\n\n --- Arena List ---\na\nFloor added!\nFloor added!\n --- Floors ---\n 0 - (0, 60, 0) to (5, 70, 5)\n"
				+ " 1 - (1, 60, 1) to (2, 60, 2)\nBounds updated!"));
		assertEquals("error make world edit selection first!\nFAILED! select arena bounds using worldedit first!", said("op2"));
		assertEquals("(1, 60, 1) to (2, 60, 2)", arena().bounds.toString());
		assertEquals(2, arena().floors.size());
	}

	@Test
	void joinAndLeave()
	{
		buildArena();
		run("join p1", "join p2", "p1 give diamond_spade", "p1 /sp leave", "p1 /sp join b", "p1 /sp join a", "p2 /sp join a");
		assertTrue(said("p1").endsWith("Your not in a spleef arena!\nUnknown Arena!\nYou have joined that arena!\np2 has joined spleef!"));
		// Joining moved p1 to the lobby and took the spade from slot 0; leaving returns p1 to 0 64
		// 0, where the server first placed it, and gives the spade back.
		assertEquals("world 20.0 64.0 20.0", server.getPlayer("p1").getLocation().toString());
		assertNull(server.getPlayer("p1").getInventory().getContents()[0]);
		run("p1 /sp leave");
		assertEquals("world 0.0 64.0 0.0", server.getPlayer("p1").getLocation().toString());
		assertEquals("DIAMOND_SPADE", server.getPlayer("p1").getInventory().getContents()[0].toString());
		for(int i = 1; i <= 13; i++)
			run("join q" + i, "q" + i + " /sp join a");
		assertTrue(said("q13").endsWith("Arena Full!"));
	}

	@Test
	void gameRemovesFloorBlocksAndTheLastPlayerWins() throws Exception
	{
		joinSix();
		run("p1 click 10 64 10", "p1 break 10 64 11");
		assertEquals(Material.SNOW_BLOCK, block(10, 64, 10));
		assertEquals(Material.SNOW_BLOCK, block(10, 64, 11));
		await(() -> said("p6").contains("GO!!!"));
		assertEquals("world 11.0 65.0 11.0", server.getPlayer("p6").getLocation().toString());
		// Once the game runs, a click and a break each turn a floor block to air, stone outside
		// the bounds stays, /sp arenalist from a player in the game gets no answer, and p7 is
		// refused.
		run("p1 click 10 64 10", "p1 break 11 64 11", "p1 break 12 63 12", "p1 /sp arenalist", "join p7", "p7 /sp join a");
		assertEquals(Material.AIR, block(10, 64, 10));
		assertEquals(Material.AIR, block(11, 64, 11));
		assertEquals(Material.STONE, block(12, 63, 12));
		assertFalse(said("p1").contains("Arena List"));
		assertTrue(said("p7").endsWith("Arena already in progress!"));
		win();
		// Balances start at 0 in the in-memory Economy, so 25 is the whole win reward.
		assertEquals(25, ((Economy) server.services.get(Economy.class)).getBalance(server.getPlayer("p1")));
		assertEquals("world 0.0 64.0 0.0", server.getPlayer("p1").getLocation().toString());
		assertEquals("DIAMOND_SPADE", server.getPlayer("p1").getInventory().getContents()[0].toString());
		assertEquals(Material.SNOW_BLOCK, block(10, 64, 10));
		assertTrue(arena().players.isEmpty());
		run("p1 /sp arenalist");
		assertTrue(said("p1").endsWith("Arena List ---\na"));
	}

	@Test
	void winWithoutEconomyStillEndsTheGame() throws Exception
	{
		// With no Economy registered its lookup returns null, yet the game must still end and let
		// p1 join again.
		server.services.remove(Economy.class);
		joinSix();
		await(() -> said("p6").contains("GO!!!"));
		win();
		assertEquals("world 0.0 64.0 0.0", server.getPlayer("p1").getLocation().toString());
		run("p1 /sp join a");
		assertTrue(said("p1").endsWith("You have joined that arena!"));
	}

	@Test
	void stopSendsPlayersBackAndWritesConfig() throws Exception
	{
		buildArena();
		run("join p1", "p1 give dirt", "p1 /sp join a");
		Player p1 = server.getPlayer("p1");
		restart();
		assertEquals("world 0.0 64.0 0.0", p1.getLocation().toString());
		assertEquals("DIRT", p1.getInventory().getContents()[0].toString());
		assertEquals("a", arena().name);
	}

	@Test
	void boundsHoldBothCornersAndNothingPast()
	{
		// isIn compares floored block coordinates: 12.9 floors to 12, inside, while 63.9 floors to
		// 63, below y 64, and 9.9 to 9, below z 10.
		World w = server.getWorld("world");
		Rec3D r = new Rec3D(new Location(w, 10, 64, 10, 0, 0), new Location(w, 12, 66, 12, 0, 0));
		assertTrue(r.isIn(new Location(w, 10, 64, 10, 0, 0)));
		assertTrue(r.isIn(new Location(w, 12.9, 66.9, 12.9, 0, 0)));
		assertFalse(r.isIn(new Location(w, 13, 65, 11, 0, 0)));
		assertFalse(r.isIn(new Location(w, 11, 63.9, 11, 0, 0)));
		assertFalse(r.isIn(new Location(w, 11, 65, 9.9, 0, 0)));
	}

	@Test
	void helpAndPlayerOnly()
	{
		run("join op op", "join p", "op /sp", "p /sp create x", "p /sp nonsense");
		assertTrue(said("op").contains("Op Spleef Help"));
		assertFalse(said("p").contains("Op Spleef Help"));
		assertEquals(2, said("p").split("Spleef Help").length - 1);
		assertTrue(arenas().isEmpty());
		// The console sender prints replies to standard output, so the reply is caught by swapping
		// System.out for a buffer and then back.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out));
		run("/sp arenalist");
		System.setOut(old);
		assertEquals("Player only command!", out.toString().trim());
	}
}
