// Stand-in for Minecraft's EntityType.
package net.minecraft;

public final class class_1299<T extends class_1297> {
	public final boolean summonable;

	class_1299(boolean summonable) {
		this.summonable = summonable;
	}

	public boolean method_20210(class_6862<class_1299<?>> tag) {
		return class_7923.field_41177.isIn(this, tag);
	}
}
