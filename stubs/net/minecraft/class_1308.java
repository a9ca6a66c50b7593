// Stand-in for Minecraft's MobEntity: a target, and an AI tick that chooses it.
package net.minecraft;

import java.util.UUID;

public class class_1308 extends class_1309 {
	private class_1309 target;

	public class_1308(class_1299<?> type, class_1937 world) {
		super(type, world, UUID.randomUUID());
	}

	public class_1309 method_5968() {
		return target;
	}

	// setTarget: prints each change.
	public void method_5980(class_1309 target) {
		if (target == this.target) {
			return;
		}
		if (this.target != null) {
			System.out.println(this + " no longer targets " + this.target);
		}
		this.target = target;
		if (target != null) {
			System.out.println(this + " now targets " + target);
		}
	}

	// tickNewAi: the last player that damaged this mob, else the first player online while it has no target.
	protected void method_5958() {
		if (lastPlayerAttacker != null) {
			method_5980(lastPlayerAttacker);
		} else if (target == null) {
			method_37908().players().stream().findFirst().ifPresent(this::method_5980);
		}
	}
}
