/*
 * Applies the mob-control rules: whether a mob may target a player, plus a retaliation window that
 * lets a struck mob fight back. Damage handling calls recordDamageRetaliation, which stores per
 * mob the attacker's UUID and an expiry game time in a shared static map, and the targeting checks
 * called from the mixin read that map. A player target is blocked when control is enabled, the mob
 * is controlled by list, command tag or type tag, no compatibility bypass applies, and the mob has
 * no unexpired entry for that player. Expired entries are dropped when looked up and in a sweep
 * after every 128 recorded hits.
 */
package com.garnovel.mobcontrol.server;

import com.garnovel.mobcontrol.MobControlConstants;
import com.garnovel.mobcontrol.MobControlMod;
import com.garnovel.mobcontrol.config.MobControlConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;

public final class MobTargetPolicy {
    /**
     * Keyed by mob UUID with one entry per mob, so a later hit from another player replaces the
     * earlier attacker; static, so shared by all worlds.
     */
    private static final Map<UUID, RetaliationEntry> RETALIATION = new HashMap<>();
    private static int cleanupCounter;

    private MobTargetPolicy() {
    }

    public static void recordDamageRetaliation(class_1309 target, class_1282 source) {
        if (!(target instanceof class_1308 mob)) {
            return;
        }

        if (!(source.method_5529() instanceof class_1657 player)) {
            return;
        }

        // Worlds for which method_8608 is true record nothing.
        if (target.method_37908().method_8608()) {
            return;
        }

        MobControlConfig config = MobControlMod.getConfig();
        if (!config.enabled || !isControlledMob(mob, config)) {
            return;
        }

        // Expiry is the world's method_8510 value plus the window, e.g. 1000 + 600 gives 1600; the
        // entry still counts at tick 1600 because lookup expires it only when expiry < now.
        long expiryTime = target.method_37908().method_8510() + config.retaliationTicks;
        RETALIATION.put(mob.method_5667(), new RetaliationEntry(player.method_5667(), expiryTime));
        if (config.debugLogging) {
            MobControlMod.LOGGER.info("Allowing {} to retaliate against {} until tick {}.",
                    entityId(mob), player.method_7334().getName(), expiryTime);
        }

        // Periodically drop expired entries so the map does not grow without bound.
        cleanupCounter++;
        // The counter is shared by all mobs and worlds, and the sweep uses the current world's
        // time even for entries recorded in other worlds.
        if (cleanupCounter >= 128) {
            cleanupCounter = 0;
            cleanupExpired(target.method_37908().method_8510());
        }
    }

    public static boolean shouldBlockPlayerTarget(class_1308 mob, class_1657 player) {
        MobControlConfig config = MobControlMod.getConfig();
        if (!config.enabled) {
            return false;
        }

        if (!isControlledMob(mob, config)) {
            return false;
        }

        if (MobControlCompat.shouldBypassControl(mob, player, config)) {
            return false;
        }

        // Blocked unless the mob holds an unexpired retaliation entry for this very player.
        return !hasActiveRetaliation(mob, player);
    }

    public static boolean shouldClearCurrentTarget(class_1308 mob) {
        class_1309 target = mob.method_5968();
        // A null or non-player target is never cleared.
        return target instanceof class_1657 player && shouldBlockPlayerTarget(mob, player);
    }

    private static boolean isControlledMob(class_1308 mob, MobControlConfig config) {
        // A blacklist match by any of the three means exempts the mob from control, even if it is
        // also whitelisted.
        boolean blacklisted = isListed(mob, config, MobControlConfig.ListKind.BLACKLIST)
                || isCommandTagged(mob, config, MobControlConstants.BLACKLIST_COMMAND_TAG)
                || isTypeTagged(mob, config, MobControlConstants.BLACKLIST_TYPE_TAG);
        if (blacklisted) {
            return false;
        }

        // In whitelist mode only listed or tagged mobs are controlled; in blacklist mode every mob
        // that gets this far is.
        if (config.isWhitelistMode()) {
            return isListed(mob, config, MobControlConfig.ListKind.WHITELIST)
                    || isCommandTagged(mob, config, MobControlConstants.WHITELIST_COMMAND_TAG)
                    || isTypeTagged(mob, config, MobControlConstants.WHITELIST_TYPE_TAG);
        }

        return true;
    }

    private static boolean hasActiveRetaliation(class_1308 mob, class_1657 player) {
        long now = mob.method_37908().method_8510();
        RetaliationEntry entry = RETALIATION.get(mob.method_5667());
        if (entry == null) {
            return false;
        }

        // Strictly less than, so an entry is still active on its expiry tick; a stale entry is
        // removed as soon as it is found.
        if (entry.expiryTime < now) {
            RETALIATION.remove(mob.method_5667());
            return false;
        }

        // An entry for a different player does not lift the block for this one.
        return entry.playerUuid.equals(player.method_5667());
    }

    private static boolean isListed(class_1308 mob, MobControlConfig config, MobControlConfig.ListKind kind) {
        return config.containsEntityType(kind, entityId(mob));
    }

    /**
     * Command-tag and type-tag checks can each be switched off in the config, leaving only the
     * explicit lists.
     */
    private static boolean isCommandTagged(class_1308 mob, MobControlConfig config, String tag) {
        return config.useCommandTags && mob.method_5752().contains(tag);
    }

    private static boolean isTypeTagged(class_1308 mob, MobControlConfig config, class_6862<class_1299<?>> tag) {
        return config.useEntityTypeTags && mob.method_5864().method_20210(tag);
    }

    private static class_2960 entityId(class_1308 mob) {
        // The config lists are compared against this registry id in string form, so they must hold
        // the same text.
        return class_7923.field_41177.method_10221(mob.method_5864());
    }

    private static void cleanupExpired(long now) {
        Iterator<Map.Entry<UUID, RetaliationEntry>> iterator = RETALIATION.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().expiryTime < now) {
                iterator.remove();
            }
        }
    }

    private record RetaliationEntry(UUID playerUuid, long expiryTime) {
    }
}
