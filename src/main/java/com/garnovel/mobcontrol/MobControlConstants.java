/*
 * Shared names for the mod: its id and display name, two strings that the commands add to or
 * remove from entities as tags, and two type-tag keys that use the mod id as their namespace.
 */
package com.garnovel.mobcontrol;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class MobControlConstants {
	public static final String MOD_ID = "mobcontrol";
	public static final String MOD_NAME = "Garnovel Mob Control";

	/**
	 * The status command prints these two strings, and applyEntityCommandTag chooses between them
	 * by list kind.
	 */
	public static final String WHITELIST_COMMAND_TAG = "mobcontrol.whitelist";
	public static final String BLACKLIST_COMMAND_TAG = "mobcontrol.blacklist";

	public static final class_6862<class_1299<?>> WHITELIST_TYPE_TAG =
		class_6862.method_40092(class_7924.field_41266, class_2960.method_60655(MOD_ID, "whitelist"));
	public static final class_6862<class_1299<?>> BLACKLIST_TYPE_TAG =
		class_6862.method_40092(class_7924.field_41266, class_2960.method_60655(MOD_ID, "blacklist"));

	private MobControlConstants() {
	}
}
