/*
 * Decides whether a mob is exempt from mob control because the optional dungeonology or worldology
 * mods mark it or its target player. Each check first reads the mob's command tags, then, only for
 * a class_3222 target, calls methods found by class name through reflection. Method and Field
 * handles and the loaded flags are looked up on first use and cached in static fields. Reflection
 * failures are caught, logged once per mod and treated as no bypass, and the two checks are joined
 * with OR, so either one exempts the mob.
 */
package com.garnovel.mobcontrol.server;

import com.garnovel.mobcontrol.MobControlMod;
import com.garnovel.mobcontrol.config.MobControlConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class MobControlCompat {
    /**
     * Boolean rather than boolean so null means not yet checked; the loader is asked once and the
     * answer is reused.
     */
    private static Boolean dungeonologyLoaded;
    private static Boolean worldologyLoaded;
    /**
     * Cached reflective handles; a failed lookup throws before assignment and leaves the field
     * null, so the next call tries again.
     */
    private static Method dungeonologyIsEnemyForPlayer;
    private static Method worldologyStateGet;
    private static Method worldologyProgressGetLevel;
    private static Method worldologyStateGetGlobalOverride;
    private static Field worldologyPlayersField;
    /**
     * Set after the first logged failure so repeated failures on every targeting check do not
     * flood the log.
     */
    private static boolean warnedDungeonologyReflection;
    private static boolean warnedWorldologyReflection;

    private MobControlCompat() {
    }

    public static boolean shouldBypassControl(class_1308 mob, class_1657 targetPlayer, MobControlConfig config) {
        return shouldBypassForDungeonology(mob, targetPlayer, config)
                || shouldBypassForWorldology(mob, targetPlayer, config);
    }

    private static boolean shouldBypassForDungeonology(class_1308 mob, class_1657 targetPlayer, MobControlConfig config) {
        // Cheapest checks first: the config flag, then the cached loaded flag, before any tag scan
        // or reflection.
        if (!config.ignoreDungeonologyDungeonMobs || !isDungeonologyLoaded()) {
            return false;
        }

        // A tagged mob is exempt against every player, not only the one this call targets.
        if (hasDungeonologyEnemyTag(mob.method_5752())) {
            return true;
        }

        // The reflective method takes a class_3222, so other player kinds get only the tag check
        // above.
        if (!(targetPlayer instanceof class_3222 serverPlayer)) {
            return false;
        }

        try {
            Method method = dungeonologyIsEnemyForPlayerMethod();
            // Invoked as a static method; only a returned Boolean true counts, so null or any
            // other result means no bypass.
            return method != null && Boolean.TRUE.equals(method.invoke(null, serverPlayer, mob));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warnDungeonology(exception);
            return false;
        }
    }

    private static boolean shouldBypassForWorldology(class_1308 mob, class_1657 targetPlayer, MobControlConfig config) {
        if (!config.ignoreWorldologyLordAndRuler || !isWorldologyLoaded()) {
            return false;
        }

        // Uses the same minimum as the player check below, so with the default 151 a mob tagged
        // level 160 is exempt against any player.
        if (hasWorldologyLordOrRulerMobTag(mob.method_5752(), config.worldologyBypassMinLevel)) {
            return true;
        }

        // The static state lookup needs the method_5682 value, so a null there ends the check.
        if (!(targetPlayer instanceof class_3222 serverPlayer) || serverPlayer.method_5682() == null) {
            return false;
        }

        try {
            Object state = worldologyStateGetMethod().invoke(null, serverPlayer.method_5682());
            // A global lord or ruler override exempts every mob, whatever the individual player's
            // level.
            if (isLordOrRulerGlobalOverride(state)) {
                return true;
            }

            Object progress = worldologyPlayerProgress(state, serverPlayer);
            if (progress == null) {
                return false;
            }

            Object level = worldologyProgressGetLevelMethod().invoke(progress);
            // Only an Integer result counts; with the default minimum 151, level 151 bypasses and
            // 150 does not.
            return level instanceof Integer value && value >= config.worldologyBypassMinLevel;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Any failure, including a missing class or member, means no bypass for this call;
            // later calls retry the lookups.
            warnWorldology(exception);
            return false;
        }
    }

    private static boolean hasDungeonologyEnemyTag(Set<String> tags) {
        // Exact names cover the fixed markers; the loop below covers tag families whose suffix
        // varies.
        if (tags.contains("garnovel_dungeonology_enemy")
                || tags.contains("garnovel_dungeonology_boss")
                || tags.contains("garnovel_dungeonology_survival_boss")) {
            return true;
        }

        for (String tag : tags) {
            if (tag.startsWith("garnovel_dungeonology_run_") || tag.startsWith("garnovel_dungeonology_scaled_")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: with minLevel 151, "garnovel_worldology_level_160" matches,
     * "garnovel_worldology_level_100" does not, and "garnovel_worldology_level_x" is skipped. The tier
     * suffix must be exactly "LORD" or "RULER", upper case.
     */
    private static boolean hasWorldologyLordOrRulerMobTag(Set<String> tags, int minLevel) {
        for (String tag : tags) {
            if (tag.startsWith("garnovel_worldology_level_")) {
                try {
                    // A suffix too large for an int also throws NumberFormatException and is
                    // treated like a malformed one; a negative suffix parses but stays below any
                    // minimum of 1 or more.
                    if (Integer.parseInt(tag.substring("garnovel_worldology_level_".length())) >= minLevel) {
                        return true;
                    }
                } catch (NumberFormatException ignored) {
                    // Malformed level suffix: treat the tag as not matching.
                }
            }

            if (tag.startsWith("garnovel_worldology_tier_")) {
                String tier = tag.substring("garnovel_worldology_tier_".length());
                if ("LORD".equals(tier) || "RULER".equals(tier)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isLordOrRulerGlobalOverride(Object state) throws ReflectiveOperationException {
        Object tier = worldologyStateGetGlobalOverrideMethod().invoke(state);
        // A null result or a non-enum value means no override, reported as false.
        if (!(tier instanceof Enum<?> enumValue)) {
            return false;
        }

        // Compared by constant name so the enum type never has to be referenced here.
        String name = enumValue.name();
        return "LORD".equals(name) || "RULER".equals(name);
    }

    /**
     * getMethod finds only public methods, including inherited ones; the handle is resolved on
     * first use and kept.
     */
    private static Method dungeonologyIsEnemyForPlayerMethod() throws ReflectiveOperationException {
        if (dungeonologyIsEnemyForPlayer == null) {
            Class<?> manager = Class.forName("com.garnovel.dungeonology.DungeonRunManager");
            dungeonologyIsEnemyForPlayer = manager.getMethod("isEnemyForPlayer", class_3222.class, class_1309.class);
        }

        return dungeonologyIsEnemyForPlayer;
    }

    private static Method worldologyStateGetMethod() throws ReflectiveOperationException {
        if (worldologyStateGet == null) {
            Class<?> stateClass = Class.forName("com.garnovel.worldology.progress.WorldProgressState");
            worldologyStateGet = stateClass.getMethod("get", MinecraftServer.class);
        }

        return worldologyStateGet;
    }

    private static Method worldologyProgressGetLevelMethod() throws ReflectiveOperationException {
        if (worldologyProgressGetLevel == null) {
            Class<?> progressClass = Class.forName("com.garnovel.worldology.progress.PlayerProgress");
            worldologyProgressGetLevel = progressClass.getMethod("getLevel");
        }

        return worldologyProgressGetLevel;
    }

    private static Method worldologyStateGetGlobalOverrideMethod() throws ReflectiveOperationException {
        if (worldologyStateGetGlobalOverride == null) {
            Class<?> stateClass = Class.forName("com.garnovel.worldology.progress.WorldProgressState");
            worldologyStateGetGlobalOverride = stateClass.getMethod("getGlobalOverride");
        }

        return worldologyStateGetGlobalOverride;
    }

    private static Object worldologyPlayerProgress(Object state, class_3222 player) throws ReflectiveOperationException {
        // The map is read straight from the field and looked up by the player's method_5667 value;
        // a value that is not a Map, or a missing key, gives null.
        Object value = worldologyPlayersField().get(state);
        if (value instanceof Map<?, ?> players) {
            return players.get(player.method_5667());
        }

        return null;
    }

    private static Field worldologyPlayersField() throws ReflectiveOperationException {
        if (worldologyPlayersField == null) {
            Class<?> stateClass = Class.forName("com.garnovel.worldology.progress.WorldProgressState");
            worldologyPlayersField = stateClass.getDeclaredField("players");
            // getDeclaredField also returns non-public fields declared on that class, and
            // setAccessible is needed before get can read them.
            worldologyPlayersField.setAccessible(true);
        }

        return worldologyPlayersField;
    }

    private static boolean isDungeonologyLoaded() {
        if (dungeonologyLoaded == null) {
            // The answer is cached for the rest of the run.
            dungeonologyLoaded = FabricLoader.getInstance().isModLoaded("garnovel_dungeonology");
        }

        return dungeonologyLoaded;
    }

    private static boolean isWorldologyLoaded() {
        if (worldologyLoaded == null) {
            worldologyLoaded = FabricLoader.getInstance().isModLoaded("garnovel_worldology");
        }

        return worldologyLoaded;
    }

    private static void warnDungeonology(Exception exception) {
        // Only the first failure is logged, with its stack trace; later ones are silent.
        if (!warnedDungeonologyReflection) {
            warnedDungeonologyReflection = true;
            MobControlMod.LOGGER.warn("Dungeonology compatibility check failed; falling back to tag-only behavior.", exception);
        }
    }

    private static void warnWorldology(Exception exception) {
        if (!warnedWorldologyReflection) {
            warnedWorldologyReflection = true;
            MobControlMod.LOGGER.warn("Worldology compatibility check failed; Lord/Ruler bypass is disabled until reload.", exception);
        }
    }
}
