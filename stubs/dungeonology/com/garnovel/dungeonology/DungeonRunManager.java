// Stand-in for Dungeonology's DungeonRunManager: which player's dungeon run each enemy mob belongs to.
package com.garnovel.dungeonology;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

public final class DungeonRunManager {
	/**
	 * Enemy mob UUID to the UUID of the player whose run it belongs to.
	 */
	public static final Map<UUID, UUID> RUN_ENEMIES = new HashMap<>();

	private DungeonRunManager() {
	}

	public static boolean isEnemyForPlayer(class_3222 player, class_1309 entity) {
		return player.method_5667().equals(RUN_ENEMIES.get(entity.method_5667()));
	}
}
