// Stand-in for Minecraft's Registries: the entity type registry.
package net.minecraft;

public final class class_7923 {
	public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();

	static {
		// Only five types, unlike Minecraft's full registry.
		for (String path : new String[] {"zombie", "skeleton", "creeper", "spider", "player"}) {
			field_41177.register(class_2960.method_60655("minecraft", path), new class_1299<>(!path.equals("player")));
		}
	}

	private class_7923() {
	}
}
