// Stand-in for Minecraft's dedicated server: one world, the entity type tags of its datapacks, its commands and its console.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class MinecraftServer implements Consumer<String> {
	private static final Pattern TAG_FILE = Pattern.compile("[^/]+/data/([^/]+)/tags/entity_type/(.+)\\.json");
	private static final Pattern PLAYER_LINE = Pattern.compile("<(\\w+)> /(.*)");
	public final class_1937 world = new class_1937(this);
	private final class_2170 commandManager;

	public MinecraftServer(Path gameDir) throws IOException {
		Path datapacks = gameDir.resolve("world/datapacks");
		if (Files.isDirectory(datapacks)) {
			try (Stream<Path> files = Files.walk(datapacks)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					Matcher matcher = TAG_FILE.matcher(datapacks.relativize(file).toString());
					if (matcher.matches()) {
						Set<class_2960> tag = class_7923.field_41177.tags.computeIfAbsent(class_2960.method_60655(matcher.group(1), matcher.group(2)), id -> new HashSet<>());
						// Every value is taken as a plain id string, and files for one tag always
						// merge; Minecraft also reads #tag references and objects with id and
						// required, and honours replace.
						JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("values")
							.forEach(value -> tag.add(class_2960.method_12829(value.getAsString())));
					}
				}
			}
		}
		commandManager = new class_2170();
	}

	/**
	 * Runs one console line: a command as the console (level 4), "<Name> /command" as that joined
	 * player (level 0), or, ending in a Tab, prints the completions of what precedes it.
	 */
	@Override
	public void accept(String line) {
		class_2168 source = new class_2168(this, 4);
		Matcher player = PLAYER_LINE.matcher(line);
		if (player.matches()) {
			if (world.players().stream().noneMatch(online -> online.method_7334().getName().equals(player.group(1)))) {
				System.out.println("No player named " + player.group(1) + " is online");
				return;
			}
			source = new class_2168(this, 0);
			line = player.group(2);
		}
		try {
			if (line.endsWith("\t")) {
				commandManager.method_9235().complete(line.substring(0, line.length() - 1), source).forEach(System.out::println);
			} else {
				commandManager.method_9235().execute(line, source);
			}
		} catch (CommandSyntaxException exception) {
			System.out.println(exception.getMessage());
		}
	}
}
