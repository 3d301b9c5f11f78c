package com.brisavel.woodcutter.files;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.utils.Debug;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads and updates the settings, which are stored in the config.yml.
 */
public class ConfigData {
    /**
     * The config.yml paths. Each value is the path relative to the "config." prefix; values
     * ending with a dot are prefixes of subsections.
     */
    public static final class Keys {
        public static final String DISABLED_WORLDS = "disabled-worlds";
        public static final String MIN_LEVEL = "level";
        public static final String CHANCE = "chance";
        public static final String MAX_BLOCKS = "maxblocks";
        public static final String LEVELS_MAX = "levels.max";
        public static final String LEVELS_ADDITIONAL_BLOCKS = "levels.additional-blocks";
        public static final String DESTROY_FAKE_TREES = "destroy-fake-trees";
        public static final String REQUIRE_SNEAKING = "require-sneaking";
        public static final String DELAY = "delay.enabled";
        public static final String DELAY_TIME = "delay.time";
        public static final String DELAY_MSG = "delay.message";
        public static final String GOODIE = "goodie";
        public static final String ANIMATION = "animation.enabled";
        public static final String ANIMATION_BLOCKS_PER_TICK = "animation.blocks-per-tick";
        public static final String FAST_LEAF_DECAY = "fast-leaf-decay";
        public static final String REPLANT = "replant.enabled";
        public static final String REPLANT_FREE = "replant.free";
        public static final String DROPS_TO_INVENTORY = "drops-to-inventory";
        public static final String BONUS_DROPS_CHANCE = "bonus-drops.chance";
        public static final String COSTS_HUNGER = "costs.hunger";
        public static final String COSTS_EXPERIENCE = "costs.experience";
        public static final String ECONOMY_COSTS = "costs.money";
        public static final String ECONOMY_REWARD_PER_LOG = "economy.reward-per-log";
        public static final String LANGUAGE = "language";
        public static final String ANIMATION_MODE = "animation.mode";
        public static final String TOPPLE_DROPS_WHERE_IT_LANDS = "animation.topple.drops-where-it-lands";
        public static final String TOPPLE_KNOCKBACK = "animation.topple.knockback";
        public static final String TOPPLE_DAMAGE = "animation.topple.damage";
        public static final String TOPPLE_TIMBER = "animation.topple.timber";
        public static final String TOPPLE_PHYSICS = "animation.topple.physics";
        public static final String TOPPLE_DIRECTION = "animation.topple.direction";
        public static final String TOPPLE_FLOAT_ON_WATER = "animation.topple.float-on-water";
        public static final String TOPPLE_UPDATE_INTERVAL = "animation.topple.update-interval";
        public static final String TOPPLE_GLOW = "animation.topple.glow";
        public static final String EFFECTS_SOUNDS = "effects.sounds.";
        public static final String PARTICLES_FALLING_LEAVES = "effects.particles.falling-leaves";
        public static final String PARTICLES_IMPACT = "effects.particles.impact";
        public static final String PARTICLES_LEAVES = "effects.particles.leaves";
        public static final String CHOPPING_SLOWDOWN = "chopping.slowdown-per-log";
        public static final String CHOPPING_MAX_FACTOR = "chopping.max-factor";
        public static final String CHOPPING_PROGRESS = "chopping.progress";
        public static final String EXTRA_LOGS = "extra-logs";
        public static final String EXTRA_LEAVES = "extra-leaves";
        public static final String ATTACHED_BLOCKS = "attached-blocks";
        public static final String SAPLINGS = "saplings";
        public static final String CUSTOM_AXES = "custom-axes.items";
        public static final String CUSTOM_AXES_ONLY = "custom-axes.only";
        public static final String BEES_ANGRY = "bees.angry";
        public static final String BEES_DROP_NEST = "bees.drop-nest";
        public static final String WORLDGUARD_REGIONS_MODE = "worldguard-regions.mode";
        public static final String WORLDGUARD_REGIONS = "worldguard-regions.list";
        public static final String REPLANT_PROTECT = "replant.protect";
        public static final String REQUIRE_LEAVES = "require-leaves";
        public static final String MUSHROOMS = "mushrooms";
        public static final String EXCLUDED_LOGS = "excluded-logs";
        public static final String SOURCES_LIBRARIAN = "sources.librarian";
        public static final String SOURCES_WANDERING_TRADER = "sources.wandering-trader";
        public static final String SOURCES_LOOT = "sources.loot";
        public static final String SOURCES_PRICE = "sources.price";
        public static final String SKILL_LUCKY_DROPS = "skill.lucky-drops";
        public static final String SKILL_REWARDS = "skill.rewards";
        public static final String PROTECT_AXE = "protect-axe";
        public static final String EXPERIENCE_DROPS_PER_LOG = "experience-drops.per-log";
        public static final String SKILL = "skill.enabled";
        public static final String SKILL_MAX_LEVEL = "skill.max-level";
        public static final String SKILL_XP_PER_LOG = "skill.xp-per-log";
        public static final String SKILL_XP_FIRST_LEVEL = "skill.xp-first-level";
        public static final String SKILL_XP_INCREASE = "skill.xp-increase";
        public static final String SKILL_PERKS = "skill.perks.";
        public static final String SKILL_UNLOCKS = "skill.unlocks.";
    }

    private static final String FILE = "config.yml";
    private static final String DATA_PREFIX = "config.";

    private final WoodCutter instance;
    /**
     * Replaced as a whole by load; volatile lets other threads see the new reference.
     */
    private volatile FileConfiguration data;

    /**
     * Loads the settings from the config.yml.
     *
     * @param instance the plugin instance
     */
    public ConfigData(WoodCutter instance) {
        this.instance = instance;
        load();
    }

    /**
     * (Re)loads the config.yml, making sure it contains everything from the plugin jar.
     *
     * <p>A legacy probability setting (1-10) is migrated to the chance setting (10-100) first.
     */
    public void load() {
        // Copies the jar config only if the file is missing, so the updater always has a file to
        // read.
        instance.saveDefaultConfig();
        try {
            File file = new File(instance.getDataFolder(), FILE);
            // migrate runs first and saves its changes, so the updater reads the migrated file.
            // Its result makes the updater write even when no setting is missing.
            YamlUpdater.update(instance, FILE, file, migrate(file));
        } catch (IOException | RuntimeException ex) {
            // A failed update is only logged. The config below is still reloaded from whatever the
            // file holds.
            Debug.warn("Couldn't update file '" + FILE + "': " + ex);
        }
        // Reload after the update so getConfig reflects the file as written.
        instance.reloadConfig();
        data = instance.getConfig();
    }

    /**
     * Converts a legacy probability value to the chance-based setting.
     *
     * @param file the config file
     * @return true if the file was migrated and saved
     * @throws IOException if the file can't be read or written
     */
    private boolean migrate(File file) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        String legacy = DATA_PREFIX + "probability";
        if (!config.contains(legacy)) return false;
        // An existing chance setting wins over the legacy value, but the legacy key is still
        // removed below.
        if (!config.contains(DATA_PREFIX + Keys.CHANCE)) {
            // Out-of-range values are clamped before scaling. For example 3 becomes 30, while 0 or
            // 15 become 10 or 100.
            int probability = Math.max(1, Math.min(10, config.getInt(legacy)));
            config.set(DATA_PREFIX + Keys.CHANCE, probability * 10);
        }
        // Removing the legacy key makes the migration run only once.
        config.set(legacy, null);
        config.save(file);
        return true;
    }

    /**
     * Updates one setting in the config.yml and reloads the settings.
     *
     * @param path The config path without the "config." prefix
     * @param value The new value; null removes the setting from the file
     * @throws IOException if the file can't be written
     */
    @SuppressWarnings("unused")
    public void set(@NotNull String path, Object value) throws IOException {
        set(Collections.singletonMap(path, value));
    }

    /**
     * Updates several settings in the config.yml and reloads the settings once.
     *
     * @param changes The new values by path without the "config." prefix. A null value removes the
     *                setting from the file.
     * @throws IOException if the file can't be written
     */
    public void set(@NotNull Map<String, Object> changes) throws IOException {
        File file = new File(instance.getDataFolder(), FILE);
        // The raw text is read so that the header comments can be kept when the file is rewritten.
        String original = Files.readString(file.toPath());
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(original);
        } catch (InvalidConfigurationException ex) {
            // The file stays untouched here, because nothing has been written yet.
            throw new IOException(ex);
        }
        changes.forEach((path, value) -> config.set(DATA_PREFIX + path, value));
        YamlUpdater.write(config, YamlUpdater.header(original), file);
        // load runs the updater again. So a setting removed with a null value that exists in the
        // jar defaults is written back with its default value.
        load();
    }

    /**
     * Gets the value a setting has by default.
     *
     * @param path The config path without the "config." prefix
     * @return the default value, or null if the setting has no default
     */
    public @Nullable Object getDefault(@NotNull String path) {
        Configuration defaults = data.getDefaults();
        return defaults == null ? null : defaults.get(DATA_PREFIX + path);
    }

    /**
     * Checks whether a setting still has its default value.
     *
     * @param path The config path without the "config." prefix
     * @return true if the setting has no default or holds the default value
     */
    public boolean isDefault(@NotNull String path) {
        Object defaultValue = getDefault(path);
        // A setting without a default always counts as default.
        return defaultValue == null || same(defaultValue, data.get(DATA_PREFIX + path));
    }

    /**
     * @param path The path of the value
     * @return String, the plugin has stored for the given path
     */
    public @NotNull String getString(@NotNull String path) {
        // A missing value yields an empty string, never null.
        return data.getString(DATA_PREFIX + path, "");
    }

    /**
     * @param path The path of the value
     * @return Integer, the plugin has stored for the given path
     */
    @SuppressWarnings({"unused", "SameParameterValue"})
    public int getInt(@NotNull String path) {
        return data.getInt(DATA_PREFIX + path);
    }

    /**
     * @param path The path of the value
     * @return Double, the plugin has stored for the given path
     */
    @SuppressWarnings({"unused", "SameParameterValue"})
    public double getDouble(@NotNull String path) {
        return data.getDouble(DATA_PREFIX + path);
    }

    /**
     * @param path The path of the value
     * @return Boolean, the plugin has stored for the given path
     */
    public boolean getBoolean(@NotNull String path) {
        return data.getBoolean(DATA_PREFIX + path);
    }

    /**
     * @param path The path of the value
     * @return List, the plugin has stored for the given path
     */
    public @NotNull List<String> getList(@NotNull String path) {
        return data.getStringList(DATA_PREFIX + path);
    }

    /**
     * @param path The path of the section
     * @return the String entries of the map the plugin has stored at the given path
     */
    public @NotNull Map<String, String> getMap(@NotNull String path) {
        ConfigurationSection section = data.getConfigurationSection(DATA_PREFIX + path);
        // A missing section gives an empty map that can't be modified.
        if (section == null) return Map.of();
        Map<String, String> result = new LinkedHashMap<>();
        // Only direct children are read; the LinkedHashMap keeps the order of the file.
        for (String key : section.getKeys(false)) {
            String value = section.getString(key);
            // Entries without a string value are skipped.
            if (value == null) continue;
            result.put(key, value);
        }
        return result;
    }

    /**
     * @return The settings (without the "config." prefix) that differ from the plugin defaults.
     *         Sections are not compared themselves, only the values inside them.
     */
    public @NotNull List<String> changedSettings() {
        // A local copy, so that a concurrent load can't mix values of two configs within one
        // comparison.
        var config = data;
        Configuration defaults = config.getDefaults();
        if (defaults == null) return List.of();
        List<String> result = new ArrayList<>();
        // Deep keys include every nested path, not only top-level settings.
        for (String path : defaults.getKeys(true)) {
            if (!path.startsWith(DATA_PREFIX)) continue;
            // Only leaf values are compared; a section never counts as changed by itself.
            if (defaults.isConfigurationSection(path)) continue;
            if (same(defaults.get(path), config.get(path))) continue;
            result.add(path.substring(DATA_PREFIX.length()));
        }
        return result;
    }

    private static boolean same(Object defaultValue, Object value) {
        if (defaultValue instanceof Number a && value instanceof Number b) {
            // Numbers are compared by value, so a default of 5 and a saved 5.0 count as the same.
            // Objects.equals would report them as different.
            return a.doubleValue() == b.doubleValue();
        }
        return Objects.equals(defaultValue, value);
    }
}
