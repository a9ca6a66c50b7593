package com.garnovel.mobcontrol;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.impl.Launcher;

/**
 * Boots the stand-in server with the mod in this JVM, as the start does, and runs console lines,
 * returning what they printed, logs included. Mixin and the config path are set once per JVM, so
 * each test class boots its own server in its own JVM.
 */
final class TestServer {
	private static final Pattern TIME = Pattern.compile("now at tick (\\d+)");
	static Path config;
	private static Consumer<String> console;

	private TestServer() {
	}

	static String boot(Path gameDir, String... lines) throws Exception {
		config = gameDir.resolve("config/mobcontrol.json");
		return capture(() -> {
			console = Launcher.boot(gameDir);
			run(lines);
		});
	}

	static String run(String... lines) throws Exception {
		return capture(() -> {
			for (String line : lines) {
				console.accept(line);
			}
		});
	}

	/**
	 * Writes the config file by hand and reloads it.
	 */
	static String config(String json) throws Exception {
		Files.writeString(config, json);
		return run("mobcontrol reload");
	}

	/**
	 * Summons a mob and returns its UUID.
	 */
	static String summon(String type) throws Exception {
		String output = run("summon " + type).trim();
		return output.substring(output.lastIndexOf(' ') + 1);
	}

	static long time() throws Exception {
		Matcher matcher = TIME.matcher(run("tick step 0"));
		return matcher.find() ? Long.parseLong(matcher.group(1)) : -1;
	}

	static UUID offlineUuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A class as the server loaded it, apart from the copy on the test's own class path.
	 */
	static Class<?> gameClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, console.getClass().getClassLoader());
	}

	static Object server() {
		return console;
	}

	private interface Action {
		void run() throws Exception;
	}

	private static String capture(Action action) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		PrintStream err = System.err;
		PrintStream capture = new PrintStream(bytes, true, StandardCharsets.UTF_8);
		System.setOut(capture);
		System.setErr(capture);
		try {
			action.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String text = bytes.toString(StandardCharsets.UTF_8);
		out.print(text);
		return text;
	}
}
