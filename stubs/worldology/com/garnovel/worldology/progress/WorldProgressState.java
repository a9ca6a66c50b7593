// Stand-in for Worldology's WorldProgressState: each server's global tier override and its players' progress.
package com.garnovel.worldology.progress;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class WorldProgressState {
	private static final Map<MinecraftServer, WorldProgressState> STATES = new HashMap<>();
	public Tier globalOverride;
	private final Map<UUID, PlayerProgress> players = new HashMap<>();

	public static WorldProgressState get(MinecraftServer server) {
		return STATES.computeIfAbsent(server, key -> new WorldProgressState());
	}

	public Tier getGlobalOverride() {
		return globalOverride;
	}

	public enum Tier {
		LORD,
		RULER
	}
}
