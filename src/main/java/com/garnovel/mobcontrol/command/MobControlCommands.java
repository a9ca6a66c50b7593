/*
 * Builds the mobcontrol command tree behind a permission check and implements each subcommand
 * against the shared config from MobControlMod. The handlers that change config each fetch it
 * again, change one field or list, call saveConfig straight away and report back to the command
 * source. The tag and untag branches work on entities instead of config: they add or remove the
 * command-tag strings from MobControlConstants on each selected target. Entity-type arguments are
 * checked against the same registry that supplies their suggestions, so an id that is not
 * registered fails before anything is written.
 */
package com.garnovel.mobcontrol.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.garnovel.mobcontrol.MobControlConstants;
import com.garnovel.mobcontrol.MobControlMod;
import com.garnovel.mobcontrol.config.MobControlConfig;

import java.util.Collection;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class MobControlCommands {
	/**
	 * updateList throws this when an id parses but is not found in the registry. The command then
	 * fails without touching the config.
	 */
	private static final SimpleCommandExceptionType UNKNOWN_ENTITY_TYPE =
		new SimpleCommandExceptionType(class_2561.method_43470("Unknown entity type."));

	/**
	 * Suggests the keys of the same registry that updateList checks ids against.
	 */
	private static final SuggestionProvider<class_2168> ENTITY_TYPE_SUGGESTIONS =
		(context, builder) -> class_2172.method_9270(class_7923.field_41177.method_10235(), builder);

	private MobControlCommands() {
	}

	/**
	 * MobControlMod calls this from its registration callback. Each literal path ends in an
	 * executes that passes the parsed arguments to one handler below, and the branch taken fixes
	 * the list kind, the add/remove flag or the on/off flag.
	 */
	public static void register(CommandDispatcher<class_2168> dispatcher) {
		// The requires predicate is on the root node, so Brigadier refuses every subcommand,
		// status included, to any source that fails the check with argument 2.
		dispatcher.register(class_2170.method_9247("mobcontrol")
			.requires(source -> source.method_9259(2))
			.then(class_2170.method_9247("status")
				.executes(context -> status(context.getSource())))
			.then(class_2170.method_9247("enable")
				.executes(context -> setEnabled(context.getSource(), true)))
			.then(class_2170.method_9247("disable")
				.executes(context -> setEnabled(context.getSource(), false)))
			.then(class_2170.method_9247("mode")
				.then(class_2170.method_9247("blacklist")
					.executes(context -> setMode(context.getSource(), MobControlConfig.Mode.BLACKLIST)))
				.then(class_2170.method_9247("whitelist")
					.executes(context -> setMode(context.getSource(), MobControlConfig.Mode.WHITELIST))))
			.then(class_2170.method_9247("whitelist")
				.then(class_2170.method_9247("add")
					.then(class_2170.method_9244("entity_type", class_2232.method_9441())
						.suggests(ENTITY_TYPE_SUGGESTIONS)
						.executes(context -> updateList(context.getSource(), MobControlConfig.ListKind.WHITELIST, class_2232.method_9443(context, "entity_type"), true))))
				.then(class_2170.method_9247("remove")
					.then(class_2170.method_9244("entity_type", class_2232.method_9441())
						.suggests(ENTITY_TYPE_SUGGESTIONS)
						.executes(context -> updateList(context.getSource(), MobControlConfig.ListKind.WHITELIST, class_2232.method_9443(context, "entity_type"), false)))))
			.then(class_2170.method_9247("blacklist")
				.then(class_2170.method_9247("add")
					.then(class_2170.method_9244("entity_type", class_2232.method_9441())
						.suggests(ENTITY_TYPE_SUGGESTIONS)
						.executes(context -> updateList(context.getSource(), MobControlConfig.ListKind.BLACKLIST, class_2232.method_9443(context, "entity_type"), true))))
				.then(class_2170.method_9247("remove")
					.then(class_2170.method_9244("entity_type", class_2232.method_9441())
						.suggests(ENTITY_TYPE_SUGGESTIONS)
						.executes(context -> updateList(context.getSource(), MobControlConfig.ListKind.BLACKLIST, class_2232.method_9443(context, "entity_type"), false)))))
			.then(class_2170.method_9247("tag")
				.then(class_2170.method_9247("whitelist")
					.then(class_2170.method_9244("targets", class_2186.method_9306())
						.executes(context -> applyEntityCommandTag(context.getSource(), class_2186.method_9317(context, "targets"), MobControlConfig.ListKind.WHITELIST, true))))
				.then(class_2170.method_9247("blacklist")
					.then(class_2170.method_9244("targets", class_2186.method_9306())
						.executes(context -> applyEntityCommandTag(context.getSource(), class_2186.method_9317(context, "targets"), MobControlConfig.ListKind.BLACKLIST, true)))))
			.then(class_2170.method_9247("untag")
				.then(class_2170.method_9247("whitelist")
					.then(class_2170.method_9244("targets", class_2186.method_9306())
						.executes(context -> applyEntityCommandTag(context.getSource(), class_2186.method_9317(context, "targets"), MobControlConfig.ListKind.WHITELIST, false))))
				.then(class_2170.method_9247("blacklist")
					.then(class_2170.method_9244("targets", class_2186.method_9306())
						.executes(context -> applyEntityCommandTag(context.getSource(), class_2186.method_9317(context, "targets"), MobControlConfig.ListKind.BLACKLIST, false)))))
			.then(class_2170.method_9247("compat")
				.then(class_2170.method_9247("dungeonology")
					.then(class_2170.method_9247("on")
						.executes(context -> setDungeonologyCompat(context.getSource(), true)))
					.then(class_2170.method_9247("off")
						.executes(context -> setDungeonologyCompat(context.getSource(), false))))
				.then(class_2170.method_9247("worldology")
					.then(class_2170.method_9247("on")
						.executes(context -> setWorldologyCompat(context.getSource(), true)))
					.then(class_2170.method_9247("off")
						.executes(context -> setWorldologyCompat(context.getSource(), false)))))
			.then(class_2170.method_9247("reload")
				.executes(context -> reload(context.getSource()))));
	}

	/**
	 * Read-only: prints the current config over five lines and saves nothing. Its messages pass
	 * false as the second argument, where the commands that change something pass true.
	 */
	private static int status(class_2168 source) {
		MobControlConfig config = MobControlMod.getConfig();
		source.method_9226(() -> class_2561.method_43470("Mob Control enabled=" + config.enabled + " mode=" + config.getMode().configValue() + " retaliationTicks=" + config.retaliationTicks), false);
		source.method_9226(() -> class_2561.method_43470("Whitelist: " + config.whitelistEntityTypes), false);
		source.method_9226(() -> class_2561.method_43470("Blacklist: " + config.blacklistEntityTypes), false);
		source.method_9226(() -> class_2561.method_43470("Entity command tags: " + MobControlConstants.WHITELIST_COMMAND_TAG + " / " + MobControlConstants.BLACKLIST_COMMAND_TAG), false);
		source.method_9226(() -> class_2561.method_43470("Compat: dungeonology=" + config.ignoreDungeonologyDungeonMobs + " worldologyLordRuler=" + config.ignoreWorldologyLordAndRuler + " worldologyBypassMinLevel=" + config.worldologyBypassMinLevel), false);
		return 1;
	}

	/**
	 * Always returns 1 and always saves, even when the flag already had this value.
	 */
	private static int setEnabled(class_2168 source, boolean enabled) {
		MobControlConfig config = MobControlMod.getConfig();
		config.enabled = enabled;
		MobControlMod.saveConfig();
		source.method_9226(() -> class_2561.method_43470("Mob Control " + (enabled ? "enabled." : "disabled.")), true);
		return 1;
	}

	/**
	 * Writes the mode's configValue string into config.mode, not the enum itself, then saves. It
	 * returns 1 whatever the previous mode was.
	 */
	private static int setMode(class_2168 source, MobControlConfig.Mode mode) {
		MobControlConfig config = MobControlMod.getConfig();
		config.mode = mode.configValue();
		MobControlMod.saveConfig();
		source.method_9226(() -> class_2561.method_43470("Mob Control mode set to " + mode.configValue() + "."), true);
		return 1;
	}

	private static int updateList(
		class_2168 source,
		MobControlConfig.ListKind kind,
		class_2960 entityTypeId,
		boolean add
	) throws CommandSyntaxException {
		// The check comes first, so an unknown id throws before the config is fetched or saved.
		if (!class_7923.field_41177.method_10250(entityTypeId)) {
			throw UNKNOWN_ENTITY_TYPE.create();
		}

		MobControlConfig config = MobControlMod.getConfig();
		// changed is whatever the config method reports. For example, if addEntityType returns
		// false for an id already in the whitelist, the message reads "<id> already unchanged in
		// <kind.displayName()>." and the command returns 0 instead of 1.
		boolean changed = add ? config.addEntityType(kind, entityTypeId) : config.removeEntityType(kind, entityTypeId);
		// Saves on every valid call, whether or not the list changed.
		MobControlMod.saveConfig();

		String action = add ? "added to" : "removed from";
		String result = changed ? action : "already unchanged in";
		source.method_9226(() -> class_2561.method_43470(entityTypeId + " " + result + " " + kind.displayName() + "."), true);
		return changed ? 1 : 0;
	}

	private static int applyEntityCommandTag(
		class_2168 source,
		Collection<? extends class_1297> targets,
		MobControlConfig.ListKind kind,
		boolean add
	) {
		// Any kind other than WHITELIST falls through to the blacklist tag.
		String tag = kind == MobControlConfig.ListKind.WHITELIST
			? MobControlConstants.WHITELIST_COMMAND_TAG
			: MobControlConstants.BLACKLIST_COMMAND_TAG;

		int changed = 0;
		// Counts only the targets whose add or remove call returns true. With three targets and
		// two true results, the feedback reads "tagged 2/3 entities for ..." and the command
		// returns 2. An empty collection would give 0/0 and return 0.
		for (class_1297 target : targets) {
			boolean result = add ? target.method_5780(tag) : target.method_5738(tag);
			if (result) {
				changed++;
			}
		}

		String action = add ? "tagged" : "untagged";
		// A copy of the counter is needed because the feedback lambda can only capture effectively
		// final variables, and the loop reassigns changed.
		int changedCount = changed;
		source.method_9226(() -> class_2561.method_43470(action + " " + changedCount + "/" + targets.size() + " entities for " + kind.displayName() + "."), true);
		return changedCount;
	}

	/**
	 * Follows the same set, save and report pattern as setEnabled and always returns 1.
	 */
	private static int setDungeonologyCompat(class_2168 source, boolean enabled) {
		MobControlConfig config = MobControlMod.getConfig();
		config.ignoreDungeonologyDungeonMobs = enabled;
		MobControlMod.saveConfig();
		source.method_9226(() -> class_2561.method_43470("Dungeonology dungeon mob bypass " + (enabled ? "enabled." : "disabled.")), true);
		return 1;
	}

	/**
	 * Sets ignoreWorldologyLordAndRuler only. worldologyBypassMinLevel, which status also shows,
	 * has no subcommand here and keeps its stored value.
	 */
	private static int setWorldologyCompat(class_2168 source, boolean enabled) {
		MobControlConfig config = MobControlMod.getConfig();
		config.ignoreWorldologyLordAndRuler = enabled;
		MobControlMod.saveConfig();
		source.method_9226(() -> class_2561.method_43470("Worldology Lord/Ruler bypass " + (enabled ? "enabled." : "disabled.")), true);
		return 1;
	}

	/**
	 * Swaps the shared instance for a freshly loaded one. Because each handler fetches the config
	 * on every call, the next command sees the reloaded values.
	 */
	private static int reload(class_2168 source) {
		MobControlMod.reloadConfig();
		source.method_9226(() -> class_2561.method_43470("Mob Control config reloaded."), true);
		return 1;
	}
}
