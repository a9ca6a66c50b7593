// Stand-in for Minecraft's PlayerEntity.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
	private final GameProfile profile;

	public class_1657(class_1937 world, GameProfile profile) {
		super(class_7923.field_41177.method_10223(class_2960.method_60655("minecraft", "player")), world, profile.getId());
		this.profile = profile;
	}

	public GameProfile method_7334() {
		return profile;
	}

	/**
	 * Prints only the name; Minecraft's adds entity id and position.
	 */
	@Override
	public String toString() {
		return profile.getName();
	}
}
