/*
 * Holds the mob-control settings, reads them from a JSON file in the loader's config directory and
 * writes them back. load fills absent keys from a default instance, binds the result with Gson,
 * normalises it through sanitize and rewrites the file, so a successful load leaves the file in
 * normalised form. The two entity-type lists hold identifier strings and change through
 * addEntityType and removeEntityType, which re-sanitize after each change but do not write to disk
 * until save is called. Mode and ListKind map between stored text and the choices the code acts
 * on.
 */
package com.garnovel.mobcontrol.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnovel.mobcontrol.MobControlMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

public final class MobControlConfig {
    /**
     * Pretty-printed output; this one instance builds the default tree in mergeMissingFields,
     * binds the merged tree and writes the file.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();
    /**
     * Resolved once when the class loads; every load and save in this class uses this file unless
     * save(Path) is given another path.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("mobcontrol.json");

    public boolean enabled = true;
    /**
     * Stored as text; any value other than the two Mode strings is turned back into blacklist by
     * sanitize.
     */
    public String mode = Mode.BLACKLIST.configValue;
    /**
     * Length of the window, in ticks, in which a struck mob may target the player who hit it;
     * sanitize raises values below 1 to 1.
     */
    public int retaliationTicks = 600;
    public boolean useCommandTags = true;
    public boolean useEntityTypeTags = true;
    public boolean ignoreDungeonologyDungeonMobs = true;
    public boolean ignoreWorldologyLordAndRuler = true;
    /**
     * Compared with >= against both a mob's level tag and a player's level; sanitize clamps it to
     * 1..300.
     */
    public int worldologyBypassMinLevel = 151;
    public boolean debugLogging = false;
    /**
     * sanitize trims and lowercases entries, drops ones that do not parse and drops duplicates,
     * keeping first-seen order.
     */
    public List<String> whitelistEntityTypes = new ArrayList<>();
    public List<String> blacklistEntityTypes = new ArrayList<>();

    /**
     * A missing file or a file whose top level is not a JSON object is replaced with defaults. On
     * any exception the defaults are returned and the file is left as it is.
     */
    public static MobControlConfig load() {
        // Built first so every failure path, including the catch below, has a value to return.
        MobControlConfig defaults = defaults();

        try {
            // The config directory must exist before the first save can create the file inside it.
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.notExists(CONFIG_PATH)) {
                defaults.save(CONFIG_PATH);
                return defaults;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                // A top-level array, string, number or null is overwritten with defaults here
                // rather than bound.
                if (!parsed.isJsonObject()) {
                    MobControlMod.LOGGER.warn("Mob Control config is not a JSON object, rewriting defaults.");
                    defaults.save(CONFIG_PATH);
                    return defaults;
                }

                // Merging before binding means keys the file lacks take default values, and the
                // save below then writes them into the file.
                JsonObject merged = mergeMissingFields(parsed.getAsJsonObject());
                MobControlConfig loaded = GSON.fromJson(merged, MobControlConfig.class);
                if (loaded == null) {
                    defaults.save(CONFIG_PATH);
                    return defaults;
                }

                loaded.sanitize();
                // Rewriting on every load stores merged and corrected values, e.g. a file without
                // debugLogging gains "debugLogging": false and retaliationTicks 0 is written back
                // as 1.
                loaded.save(CONFIG_PATH);
                return loaded;
            }
        } catch (Exception exception) {
            MobControlMod.LOGGER.error("Failed to load config {}, using defaults.", CONFIG_PATH, exception);
            return defaults;
        }
    }

    public static MobControlConfig defaults() {
        return new MobControlConfig();
    }

    public static Path getConfigPath() {
        return CONFIG_PATH;
    }

    public Mode getMode() {
        return Mode.from(mode);
    }

    public boolean isWhitelistMode() {
        return getMode() == Mode.WHITELIST;
    }

    /**
     * Compares the identifier's string form against stored entries and returns false for a
     * duplicate without changing anything; after adding, sanitize re-normalises both lists and the
     * other settings.
     */
    public boolean addEntityType(ListKind kind, class_2960 entityTypeId) {
        List<String> list = getList(kind);
        String value = entityTypeId.toString();
        if (list.contains(value)) {
            return false;
        }

        list.add(value);
        sanitize();
        return true;
    }

    public boolean removeEntityType(ListKind kind, class_2960 entityTypeId) {
        // Removes the first exact string match; sanitize runs even when nothing was removed.
        boolean removed = getList(kind).remove(entityTypeId.toString());
        sanitize();
        return removed;
    }

    public boolean containsEntityType(ListKind kind, class_2960 entityTypeId) {
        return getList(kind).contains(entityTypeId.toString());
    }

    /**
     * Returns the live list, so callers that modify it change this config directly; sanitize swaps
     * in new list objects, so a reference taken before a sanitize stops tracking the config.
     */
    public List<String> getList(ListKind kind) {
        return kind == ListKind.WHITELIST ? whitelistEntityTypes : blacklistEntityTypes;
    }

    /**
     * I/O failure is logged and swallowed, so callers cannot tell whether the write happened.
     */
    public void save() {
        try {
            save(CONFIG_PATH);
        } catch (IOException exception) {
            MobControlMod.LOGGER.error("Failed to save config {}", CONFIG_PATH, exception);
        }
    }

    public void save(Path path) throws IOException {
        // Sanitizing first means every file written holds normalised values, whatever the fields
        // were set to in memory.
        sanitize();
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        }
    }

    // Fields present in the file win; anything missing falls back to the default value.
    private static JsonObject mergeMissingFields(JsonObject existing) {
        // Keys in the file that match no field are copied too and are skipped when binding; if a
        // key set to null leaves mode or a list null, sanitize turns it into blacklist or an empty
        // list.
        JsonObject merged = GSON.toJsonTree(defaults()).getAsJsonObject();

        for (String key : existing.keySet()) {
            merged.add(key, existing.get(key));
        }

        return merged;
    }

    private void sanitize() {
        // Round-trips mode through Mode.from so the stored text is always one of the two Mode
        // strings.
        mode = getMode().configValue;
        retaliationTicks = Math.max(1, retaliationTicks);
        // Example: 0 becomes 1, 500 becomes 300, 151 stays 151.
        worldologyBypassMinLevel = Math.max(1, Math.min(300, worldologyBypassMinLevel));
        whitelistEntityTypes = sanitizeIdentifierList(whitelistEntityTypes);
        blacklistEntityTypes = sanitizeIdentifierList(blacklistEntityTypes);
    }

    private static List<String> sanitizeIdentifierList(List<String> input) {
        Set<String> cleaned = new LinkedHashSet<>();
        // A null list yields an empty list instead of failing in the loop.
        if (input == null) {
            return new ArrayList<>();
        }

        for (String raw : input) {
            if (raw == null) {
                continue;
            }

            // Trimming and lowercasing before parsing lets " ABC " and "abc" collapse to one
            // entry; a null from class_2960.method_12829 drops the entry.
            class_2960 id = class_2960.method_12829(raw.trim().toLowerCase(Locale.ROOT));
            if (id != null) {
                cleaned.add(id.toString());
            }
        }

        // The LinkedHashSet removes duplicates that appear after normalisation while keeping each
        // first occurrence's position.
        return new ArrayList<>(cleaned);
    }

    public enum Mode {
        BLACKLIST("blacklist"),
        WHITELIST("whitelist");

        private final String configValue;

        Mode(String configValue) {
            this.configValue = configValue;
        }

        public String configValue() {
            return configValue;
        }

        /**
         * Matches after trimming and lowercasing; null or unmatched text gives BLACKLIST, e.g. "
         * WhiteList" gives WHITELIST and "grey" gives BLACKLIST.
         */
        public static Mode from(String raw) {
            if (raw == null) {
                return BLACKLIST;
            }

            String normalized = raw.trim().toLowerCase(Locale.ROOT);
            for (Mode value : values()) {
                if (value.configValue.equals(normalized)) {
                    return value;
                }
            }

            return BLACKLIST;
        }
    }

    /**
     * Selects which stored list getList and the add, remove and contains methods act on;
     * displayName is not read anywhere in this class.
     */
    public enum ListKind {
        WHITELIST("whitelist"),
        BLACKLIST("blacklist");

        private final String displayName;

        ListKind(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }
    }
}
