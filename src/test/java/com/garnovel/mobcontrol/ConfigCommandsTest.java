/*
 * Checks the mob control config file and the mobcontrol command. At boot the mod is expected to
 * write the defaults, and on reload it fills in missing keys, repairs or sanitizes bad values and
 * leaves unparseable text alone. The status, toggle, mode and list commands are expected to write
 * their changes to the file. Completion and operator-only access are checked too. Every file check
 * reads the file back from disk through file().
 */
package com.garnovel.mobcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigCommandsTest {
	/**
	 * The full set of keys and default values the mod is expected to write.
	 */
	private static final JsonObject DEFAULTS = JsonParser.parseString("{\"enabled\": true, \"mode\": \"blacklist\", \"retaliationTicks\": 600,"
		+ " \"useCommandTags\": true, \"useEntityTypeTags\": true, \"ignoreDungeonologyDungeonMobs\": true,"
		+ " \"ignoreWorldologyLordAndRuler\": true, \"worldologyBypassMinLevel\": 151, \"debugLogging\": false,"
		+ " \"whitelistEntityTypes\": [], \"blacklistEntityTypes\": []}").getAsJsonObject();

	@TempDir
	static Path gameDir;
	static String bootLog;
	static JsonObject bootConfig;

	@BeforeAll
	static void start() throws Exception {
		// The boot output and the file as first written are kept, because later tests rewrite the
		// file and test order is not fixed.
		bootLog = TestServer.boot(gameDir, "join Steve");
		bootConfig = file();
	}

	static JsonObject file() throws Exception {
		return JsonParser.parseString(Files.readString(TestServer.config)).getAsJsonObject();
	}

	@Test
	void startWritesDefaultsAndLogsTheFile() {
		assertEquals(DEFAULTS, bootConfig);
		assertTrue(bootLog.contains("Garnovel Mob Control initialized with config file " + TestServer.config), bootLog);
	}

	@Test
	void loadFillsRepairsAndSanitizesTheFile() throws Exception {
		// A file that gives only some keys keeps them and gets every other key filled in from the
		// defaults.
		TestServer.config("{\"enabled\": false}");
		JsonObject filled = DEFAULTS.deepCopy();
		filled.addProperty("enabled", false);
		assertEquals(filled, file());

		// Valid JSON that is not an object is replaced by the defaults.
		TestServer.config("[1, 2]");
		assertEquals(DEFAULTS, file());
		TestServer.config("{\"enabled\": false,");
		// Unparseable text stays on disk unchanged and is not overwritten.
		assertEquals("{\"enabled\": false,", Files.readString(TestServer.config));

		// Worked values: a retaliationTicks of 0 is raised to 1 and a bypass level of 500 is
		// lowered to 300. " WhiteList " is trimmed and lowercased. In the list, " Minecraft:Zombie
		// " becomes minecraft:zombie, the exact duplicate is dropped, and the invalid "bad id!" is
		// removed.
		TestServer.config("{\"retaliationTicks\": 0, \"worldologyBypassMinLevel\": 500, \"mode\": \" WhiteList \","
			+ " \"blacklistEntityTypes\": [\" Minecraft:Zombie \", \"minecraft:zombie\", \"bad id!\"]}");
		JsonObject sanitized = file();
		assertEquals(1, sanitized.get("retaliationTicks").getAsInt());
		assertEquals(300, sanitized.get("worldologyBypassMinLevel").getAsInt());
		assertEquals("whitelist", sanitized.get("mode").getAsString());
		assertEquals(JsonParser.parseString("[\"minecraft:zombie\"]"), sanitized.get("blacklistEntityTypes"));
		// An unknown mode falls back to blacklist.
		TestServer.config("{\"mode\": \"greylist\"}");
		assertEquals("blacklist", file().get("mode").getAsString());
	}

	@Test
	void statusTogglesAndReload() throws Exception {
		TestServer.config("{}");
		String status = TestServer.run("mobcontrol status");
		// The status reply is expected to be exactly five lines.
		assertEquals(5, status.strip().lines().count(), status);
		assertTrue(status.startsWith("Mob Control enabled=true mode=blacklist retaliationTicks=600"), status);

		TestServer.run("mobcontrol disable", "mobcontrol mode whitelist");
		assertEquals(false, file().get("enabled").getAsBoolean());
		assertEquals("whitelist", file().get("mode").getAsString());
		// Turning both settings back gives a file equal to the defaults, so the toggles write only
		// their own keys.
		TestServer.run("mobcontrol enable", "mobcontrol mode blacklist");
		assertEquals(DEFAULTS, file());

		// Written without a reload, so the new value appears only after the reload command.
		Files.writeString(TestServer.config, "{\"retaliationTicks\": 42}");
		assertTrue(TestServer.run("mobcontrol reload", "mobcontrol status").contains("retaliationTicks=42"));
	}

	@Test
	void entityTypeListCommands() throws Exception {
		TestServer.config("{}");
		// A trailing tab is expected to print the completions of the last word instead of running
		// the line.
		assertEquals("minecraft:zombie", TestServer.run("mobcontrol whitelist add minecraft:z\t").strip());
		assertTrue(TestServer.run("mobcontrol whitelist add minecraft:zombie").contains("minecraft:zombie added to whitelist."));
		// An id without a namespace resolves to minecraft:zombie, which is already on the list, so
		// the list is unchanged.
		assertTrue(TestServer.run("mobcontrol whitelist add zombie").contains("minecraft:zombie already unchanged in whitelist."));

		String before = Files.readString(TestServer.config);
		// An unknown type is rejected before anything is saved, so the file stays byte for byte
		// the same.
		assertEquals("Unknown entity type.", TestServer.run("mobcontrol blacklist add minecraft:dragon").strip());
		assertEquals(before, Files.readString(TestServer.config));

		assertTrue(TestServer.run("mobcontrol whitelist remove minecraft:zombie").contains("minecraft:zombie removed from whitelist."));
		// Removing a type that is not on the list reports it unchanged.
		assertTrue(TestServer.run("mobcontrol blacklist remove minecraft:zombie").contains("minecraft:zombie already unchanged in blacklist."));
		assertEquals(DEFAULTS, file());
	}

	@Test
	void onlyOperatorsUseTheCommand() throws Exception {
		// For Steve, who is not an operator, the command is hidden and does not appear in
		// completion. The console can still complete it.
		assertEquals("Unknown or incomplete command", TestServer.run("<Steve> /mobcontrol status").strip());
		assertEquals("", TestServer.run("<Steve> /mob\t").strip());
		assertEquals("mobcontrol", TestServer.run("mob\t").strip());
	}
}
