/*
 * Checks that mobs belonging to the Dungeonology and Worldology mods escape mob control and may
 * target players, and that each compat switch being turned off puts them back under control. One
 * server with players Steve and Alex is booted for the whole class, and every test first resets
 * the config to defaults. Each test runs ticks and then searches the captured console text for
 * "now targets" and "no longer targets" lines about a mob's UUID. The companion mods' state is
 * reached by reflection through TestServer.gameClass, because the server uses its own loaded
 * copies of those classes.
 */
package com.garnovel.mobcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompatTest {
	@TempDir
	static Path gameDir;

	@BeforeAll
	static void start() throws Exception {
		// Both players join during boot, so every test can expect Steve, and in places Alex, as a
		// target.
		TestServer.boot(gameDir, "join Steve", "join Alex");
	}

	@BeforeEach
	void defaults() throws Exception {
		// An empty object reloads as the full defaults, so a setting changed in one test cannot
		// carry over into the next.
		TestServer.config("{}");
	}

	/**
	 * Summons a zombie and gives it a scoreboard tag. The UUID string that comes back is the one
	 * the tick output names.
	 */
	static String taggedZombie(String tag) throws Exception {
		String zombie = TestServer.summon("minecraft:zombie");
		TestServer.run("tag " + zombie + " add " + tag);
		return zombie;
	}

	@Test
	@SuppressWarnings("unchecked")
	void dungeonologyMobsBypassControl() throws Exception {
		// Each of the three tag forms, the plain enemy tag and the numbered run and scaled tags,
		// is expected to free a zombie on its own.
		String[] tagged = {
			taggedZombie("garnovel_dungeonology_enemy"),
			taggedZombie("garnovel_dungeonology_run_7"),
			taggedZombie("garnovel_dungeonology_scaled_2")
		};
		String ticked = TestServer.run("tick step 1");
		// Both lines run in one capture, so the output holds the switch's reply and the tick after
		// it.
		String dropped = TestServer.run("mobcontrol compat dungeonology off", "tick step 1");
		for (String zombie : tagged) {
			assertTrue(ticked.contains(zombie + " now targets Steve"), zombie);
			assertTrue(dropped.contains(zombie + " no longer targets Steve"), zombie);
		}

		TestServer.run("mobcontrol compat dungeonology on");
		// The map belongs to the server's loaded class, so these untagged zombies count as dungeon
		// enemies only through this map.
		Map<UUID, UUID> runEnemies = (Map<UUID, UUID>) TestServer.gameClass("com.garnovel.dungeonology.DungeonRunManager")
			.getField("RUN_ENEMIES").get(null);
		String steves = TestServer.summon("minecraft:zombie");
		String alexs = TestServer.summon("minecraft:zombie");
		runEnemies.put(UUID.fromString(steves), TestServer.offlineUuid("Steve"));
		runEnemies.put(UUID.fromString(alexs), TestServer.offlineUuid("Alex"));
		ticked = TestServer.run("tick step 1");
		assertTrue(ticked.contains(steves + " now targets Steve"));
		// Alex's zombie is listed for Alex, and it is expected to gain no target at all in this
		// tick.
		assertFalse(ticked.contains(alexs + " now targets"));
	}

	@Test
	@SuppressWarnings({"unchecked", "rawtypes"})
	void worldologyLordsAndRulersBypassControl() throws Exception {
		String level160 = taggedZombie("garnovel_worldology_level_160");
		String lord = taggedZombie("garnovel_worldology_tier_LORD");
		String level100 = taggedZombie("garnovel_worldology_level_100");
		// With the default bypass level of 151, level 160 passes and level 100 does not. A level
		// that is not a number, such as "x", is expected to count as no bypass.
		String malformed = taggedZombie("garnovel_worldology_level_x");
		String ticked = TestServer.run("tick step 1");
		assertTrue(ticked.contains(level160 + " now targets Steve") && ticked.contains(lord + " now targets Steve"));
		assertFalse(ticked.contains(level100 + " now targets") || ticked.contains(malformed + " now targets"));

		Class<?> stateClass = TestServer.gameClass("com.garnovel.worldology.progress.WorldProgressState");
		Object state = stateClass.getMethod("get", TestServer.gameClass("net.minecraft.server.MinecraftServer")).invoke(null, TestServer.server());
		Field override = stateClass.getField("globalOverride");
		// A raw Class is needed so that Enum.valueOf can take an enum type that is only known at
		// run time.
		Class tiers = TestServer.gameClass("com.garnovel.worldology.progress.WorldProgressState$Tier");
		for (String tier : new String[] {"LORD", "RULER"}) {
			override.set(state, Enum.valueOf(tiers, tier));
			// A global override of LORD or RULER frees even the level 100 zombie, and clearing it
			// drops the target on the next tick.
			assertTrue(TestServer.run("tick step 1").contains(level100 + " now targets Steve"), tier);
			override.set(state, null);
			assertTrue(TestServer.run("tick step 1").contains(level100 + " no longer targets Steve"), tier);
		}

		Field players = stateClass.getDeclaredField("players");
		players.setAccessible(true);
		// Steve gets a progress record through the private players map, keyed by his offline UUID.
		Object progress = TestServer.gameClass("com.garnovel.worldology.progress.PlayerProgress").getDeclaredConstructor().newInstance();
		((Map<UUID, Object>) players.get(state)).put(TestServer.offlineUuid("Steve"), progress);
		Field level = progress.getClass().getField("level");
		level.setInt(progress, 151);
		assertTrue(TestServer.run("tick step 1").contains(level100 + " now targets Steve"));
		// The player's level counts as well: 151 meets the bypass minimum and 150 falls one short.
		level.setInt(progress, 150);
		assertTrue(TestServer.run("tick step 1").contains(level100 + " no longer targets Steve"));

		level.setInt(progress, 151);
		TestServer.run("tick step 1");
		// Turning compat off drops the target of the zombie freed by Steve's level and of the
		// zombie freed by its own level 160 tag.
		String off = TestServer.run("mobcontrol compat worldology off", "tick step 1");
		assertTrue(off.contains(level100 + " no longer targets Steve") && off.contains(level160 + " no longer targets Steve"), off);
	}
}
