// Stand-in for Minecraft's LivingEntity: remembers the last player that damaged it.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
	protected class_1657 lastPlayerAttacker;

	public class_1309(class_1299<?> type, class_1937 world, UUID uuid) {
		super(type, world, uuid);
	}

	// damage
	public boolean method_5643(class_1282 source, float amount) {
		if (source.method_5529() instanceof class_1657 player) {
			lastPlayerAttacker = player;
		}
		return true;
	}
}
