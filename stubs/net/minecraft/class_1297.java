// Stand-in for Minecraft's Entity: type, world, UUID and command tags.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
	private final class_1299<?> type;
	private final class_1937 world;
	private final UUID uuid;
	private final Set<String> commandTags = new HashSet<>();

	public class_1297(class_1299<?> type, class_1937 world, UUID uuid) {
		this.type = type;
		this.world = world;
		this.uuid = uuid;
	}

	public class_1299<?> method_5864() {
		return type;
	}

	public class_1937 method_37908() {
		return world;
	}

	public MinecraftServer method_5682() {
		return world.server;
	}

	public UUID method_5667() {
		return uuid;
	}

	public Set<String> method_5752() {
		return commandTags;
	}

	/**
	 * There is no cap here; Minecraft's Entity returns false without adding once it holds 1024
	 * tags.
	 */
	public boolean method_5780(String tag) {
		return commandTags.add(tag);
	}

	public boolean method_5738(String tag) {
		return commandTags.remove(tag);
	}

	@Override
	public String toString() {
		return class_7923.field_41177.method_10221(type) + " " + uuid;
	}
}
