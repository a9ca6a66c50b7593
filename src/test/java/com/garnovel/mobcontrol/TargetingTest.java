/*
 * Checks the core rule that a controlled mob never takes a player as its target, and each way a
 * mob is freed from it. A mob is freed when control is disabled, during the retaliation window
 * after a player hits it, and through the whitelist and blacklist modes with their entity type
 * lists. Per-entity command tags and datapack entity type tags free mobs too. The server boots
 * once with Steve and Alex and a datapack that puts creepers in the mod's blacklist tag. Every
 * test resets the config to defaults first.
 */
package com.garnovel.mobcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TargetingTest {
	@TempDir
	static Path gameDir;

	@BeforeAll
	static void start() throws Exception {
		// The datapack is written before boot so that the world loads the tag on its first start.
		Path tag = gameDir.resolve("world/datapacks/test/data/mobcontrol/tags/entity_type/blacklist.json");
		Files.createDirectories(tag.getParent());
		Files.writeString(tag, "{\"values\": [\"minecraft:creeper\"]}");
		TestServer.boot(gameDir, "join Steve", "join Alex");
	}

	@BeforeEach
	void defaults() throws Exception {
		TestServer.config("{}");
	}

	@Test
	void controlledMobNeverTargetsAPlayer() throws Exception {
		String zombie = TestServer.summon("minecraft:zombie");
		// Under the defaults, blacklist mode with empty lists, a zombie stays controlled for 20
		// ticks.
		assertFalse(TestServer.run("tick step 20").contains(zombie + " now targets"));
	}

	@Test
	void targetIsDroppedAtTheNextTickOnceControlResumes() throws Exception {
		String zombie = TestServer.summon("minecraft:zombie");
		// Disabling frees the zombie at once. Enabling drops its target on the very next tick, and
		// it is not taken again in the 5 ticks after that.
		assertTrue(TestServer.run("mobcontrol disable", "tick step 1").contains(zombie + " now targets Steve"));
		assertTrue(TestServer.run("mobcontrol enable", "tick step 1").contains(zombie + " no longer targets Steve"));
		assertFalse(TestServer.run("tick step 5").contains(zombie + " now targets"));
	}

	@Test
	void retaliationLastsThroughTheWindowForTheLatestAttacker() throws Exception {
		// Debug logging is needed for the line that states the retaliation deadline.
		TestServer.config("{\"debugLogging\": true}");
		String zombie = TestServer.summon("minecraft:zombie");
		long hit = TestServer.time();
		String log = TestServer.run("damage " + zombie + " 1 by Steve");
		// With the default 600 ticks, a hit at tick T allows retaliation until tick T + 600.
		assertTrue(log.contains("Allowing minecraft:zombie to retaliate against Steve until tick " + (hit + 600)), log);

		// The target holds for all 600 ticks of the window and is dropped on the 601st.
		String window = TestServer.run("tick step 600");
		assertTrue(window.contains(zombie + " now targets Steve"));
		assertFalse(window.contains(zombie + " no longer"));
		assertTrue(TestServer.run("tick step 1").contains(zombie + " no longer targets Steve"));

		TestServer.run("damage " + zombie + " 1 by Steve", "tick step 1");
		// A hit from Alex replaces Steve, so only the latest attacker may be retaliated against.
		String replaced = TestServer.run("damage " + zombie + " 1 by Alex", "tick step 1");
		assertTrue(replaced.contains(zombie + " no longer targets Steve") && replaced.contains(zombie + " now targets Alex"), replaced);
	}

	@Test
	void whitelistModeAndEntityTypeLists() throws Exception {
		String zombie = TestServer.summon("minecraft:zombie");
		assertTrue(TestServer.run("mobcontrol mode whitelist", "tick step 1").contains(zombie + " now targets Steve"));
		assertTrue(TestServer.run("mobcontrol whitelist add minecraft:zombie", "tick step 1").contains(zombie + " no longer targets Steve"));
		// In whitelist mode, an unlisted zombie is free, a whitelisted one is controlled, and one
		// on both lists is free again, so the blacklist wins.
		assertTrue(TestServer.run("mobcontrol blacklist add minecraft:zombie", "tick step 1").contains(zombie + " now targets Steve"));
		// Back in blacklist mode the zombie is still blacklisted, so it keeps its target.
		assertFalse(TestServer.run("mobcontrol mode blacklist", "tick step 1").contains(zombie + " no longer"));
	}

	@Test
	void perEntityCommandTags() throws Exception {
		String first = TestServer.summon("minecraft:skeleton");
		TestServer.summon("minecraft:skeleton");
		TestServer.summon("minecraft:skeleton");
		TestServer.run("tag " + first + " add mobcontrol.whitelist");
		// One of the three skeletons already has the tag, so the reply counts only the 2 that were
		// newly tagged.
		assertTrue(TestServer.run("mobcontrol tag whitelist @e[type=minecraft:skeleton]").contains("tagged 2/3 entities for whitelist."));

		String zombie = TestServer.summon("minecraft:zombie");
		assertTrue(TestServer.run("mobcontrol tag blacklist " + zombie, "tick step 1").contains(zombie + " now targets Steve"));
		assertTrue(TestServer.run("mobcontrol untag blacklist " + zombie, "tick step 1").contains(zombie + " no longer targets Steve"));
		TestServer.config("{\"useCommandTags\": false}");
		// With useCommandTags off, the tag is still applied but no longer frees the zombie.
		assertFalse(TestServer.run("mobcontrol tag blacklist " + zombie, "tick step 1").contains(zombie + " now targets"));
		// A selector that matches nothing gives an error instead of a count.
		assertTrue(TestServer.run("mobcontrol tag blacklist @e[type=minecraft:spider]").contains("No entity was found"));
	}

	@Test
	void datapackEntityTypeTags() throws Exception {
		String creeper = TestServer.summon("minecraft:creeper");
		String zombie = TestServer.summon("minecraft:zombie");
		String ticked = TestServer.run("tick step 1");
		// The creeper is free only through the datapack blacklist tag, while the zombie stays
		// controlled.
		assertTrue(ticked.contains(creeper + " now targets Steve"));
		assertFalse(ticked.contains(zombie + " now targets"));
		TestServer.config("{\"useEntityTypeTags\": false}");
		// With useEntityTypeTags off, the tag is ignored and the creeper's target is dropped on
		// the next tick.
		assertTrue(TestServer.run("tick step 1").contains(creeper + " no longer targets Steve"));
	}
}
