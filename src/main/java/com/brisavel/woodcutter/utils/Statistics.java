/*
 * Collects usage counts in memory from the record calls and hands them out through the take calls,
 * which read and reset each counter in one step. Plain totals sit in atomic integers and
 * breakdowns in concurrent maps from label to count, so record and take calls may run on different
 * threads. Labels are lower-case material names, tree types from treeType, or "level N" strings,
 * and range turns a number into a bucket label for reporting.
 */
package com.brisavel.woodcutter.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Usage counters held in memory. Each take method hands out the current values
 * and resets them.
 */
public final class Statistics {

    private static final AtomicInteger TREES = new AtomicInteger();
    private static final AtomicInteger LOGS = new AtomicInteger();

    private static final AtomicInteger ENCHANTMENTS = new AtomicInteger();

    /**
     * Each breakdown counts per label: merge with Integer::sum puts 1 for a new label and adds 1
     * to an existing one.
     */
    private static final Map<String, Integer> TREE_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> AXES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> ENCHANTMENT_SOURCES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> ENCHANTMENT_LEVELS = new ConcurrentHashMap<>();

    private static final Map<String, Integer> USAGE = new ConcurrentHashMap<>();
    private static final Map<String, Integer> MENU = new ConcurrentHashMap<>();

    private Statistics() {
    }

    public static void recordTree(@NotNull Material log, @NotNull Material axe, int logs, int level) {
        TREES.incrementAndGet();
        LOGS.addAndGet(logs);
        TREE_TYPES.merge(treeType(log), 1, Integer::sum);
        AXES.merge(axe.name().toLowerCase(Locale.ROOT), 1, Integer::sum);
        // Level 0 is counted under "goodie" and any other level under "level N", so level 3 lands
        // under "level 3".
        USAGE.merge(level == 0 ? "goodie" : "level " + level, 1, Integer::sum);
    }

    public static void recordEnchantment(@NotNull String source, int level) {
        ENCHANTMENTS.incrementAndGet();
        ENCHANTMENT_SOURCES.merge(source, 1, Integer::sum);
        ENCHANTMENT_LEVELS.merge("level " + level, 1, Integer::sum);
    }

    public static void recordMenu(@NotNull String action) {
        MENU.merge(action, 1, Integer::sum);
    }

    /**
     * Zeroing the counters and reading them are one act. Done as two, a tree
     * chopped between the reads would land in neither report.
     */
    public static int takeTrees() {
        return TREES.getAndSet(0);
    }

    public static int takeLogs() {
        return LOGS.getAndSet(0);
    }

    public static int takeEnchantments() {
        return ENCHANTMENTS.getAndSet(0);
    }

    public static Map<String, Integer> takeTreeTypes() {
        return take(TREE_TYPES);
    }

    public static Map<String, Integer> takeAxes() {
        return take(AXES);
    }

    public static Map<String, Integer> takeEnchantmentSources() {
        return take(ENCHANTMENT_SOURCES);
    }

    public static Map<String, Integer> takeEnchantmentLevels() {
        return take(ENCHANTMENT_LEVELS);
    }

    public static Map<String, Integer> takeUsage() {
        return take(USAGE);
    }

    public static Map<String, Integer> takeMenu() {
        return take(MENU);
    }

    private static Map<String, Integer> take(Map<String, Integer> counters) {
        Map<String, Integer> values = new HashMap<>();
        for (String key : counters.keySet()) {
            // Removing key by key hands each count to one take only; a count recorded after its
            // key is removed starts a fresh entry for the next take. A null from remove means the
            // key is already gone, so nothing is copied for it.
            Integer value = counters.remove(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }

    /**
     * Stripped logs count as their tree: the type is about what was chopped.
     */
    public static String treeType(Material log) {
        // STRIPPED_OAK_LOG becomes stripped_oak_log, then oak_log, then oak; CRIMSON_HYPHAE
        // becomes crimson. Only the first matching suffix is cut, and a name with none is returned
        // whole.
        String name = log.name().toLowerCase(Locale.ROOT);
        if (name.startsWith("stripped_")) {
            name = name.substring("stripped_".length());
        }
        for (String suffix : new String[]{"_log", "_wood", "_stem", "_hyphae"}) {
            if (name.endsWith(suffix)) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }

    /**
     * Each limit closes a bucket that starts one past the previous limit, so range(7, 1, 5, 10)
     * has buckets 1, 2-5 and 6-10 and returns "6-10"; range(20, 1, 5, 10) passes every limit and
     * returns "10+".
     */
    public static String range(int value, int... limits) {
        if (value <= 0) {
            return "0";
        }
        int from = 1;
        for (int limit : limits) {
            if (value <= limit) {
                return from == limit ? Integer.toString(limit) : from + "-" + limit;
            }
            from = limit + 1;
        }
        return (from - 1) + "+";
    }

}
