package com.brisavel.woodcutter.woodcutting;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.utils.Statistics;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.jetbrains.annotations.Nullable;

/**
 * Block classification beyond {@link Tag}: extra and excluded blocks from the config, matched with the * wildcard,
 * plus the sapling that a log type belongs to.
 * <p>
 * The resolved materials are cached per config key, tagged by the exact entry list - so that a
 * reload picks up the new entries, while every regular call uses the cached result.
 */
final class TreeBlocks {

    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    private TreeBlocks() {
    }

    /**
     * A log that is not excluded by the config.
     */
    static boolean isLog(Material type) {
        // A log in excluded-logs fails here but still passes isAnyLog.
        return isAnyLog(type) && !blocks("excluded-logs").contains(type);
    }

    /**
     * Tagged logs and extra logs from the config, excluded ones included.
     */
    static boolean isAnyLog(Material type) {
        return Tag.LOGS.isTagged(type) || blocks("extra-logs").contains(type);
    }

    static boolean isLeaves(Material type) {
        return Tag.LEAVES.isTagged(type) || blocks("extra-leaves").contains(type);
    }

    /**
     * Blocks configured as attached to a tree.
     */
    static boolean isAttached(Material type) {
        return blocks("attached-blocks").contains(type);
    }

    /**
     * Sapling type per config if set; otherwise derived from the log's tree type.
     */
    @Nullable
    static Material sapling(Material log) {
        ConfigData config = config();
        if (config != null) {
            for (Map.Entry<String, String> entry : config.getMap("saplings").entrySet()) {
                // The first entry whose key names this log and whose value is a block wins. An
                // invalid value falls through to the derived name.
                if (Material.matchMaterial(entry.getKey()) == log) {
                    Material sapling = Material.matchMaterial(entry.getValue());
                    if (sapling != null && sapling.isBlock()) {
                        return sapling;
                    }
                }
            }
        }
        String type = Statistics.treeType(log);
        // Examples: OAK_LOG gives oak_sapling, MANGROVE_LOG gives mangrove_propagule, CRIMSON_STEM
        // gives crimson_fungus. A name with no matching material gives null.
        String name = switch (type) {
            case "mangrove" -> "mangrove_propagule";
            case "crimson", "warped" -> type + "_fungus";
            default -> type + "_sapling";
        };
        return Material.matchMaterial(name);
    }

    @Nullable
    private static ConfigData config() {
        WoodCutter instance = WoodCutter.getInstance();
        return instance == null ? null : instance.getConfigData();
    }

    /**
     * The materials of a config block list, resolved once per change of the list.
     */
    private static Set<Material> blocks(String key) {
        ConfigData config = config();
        if (config == null) {
            return Set.of();
        }
        List<String> names = config.getList(key);
        Cached cached = CACHE.get(key);
        // Any change to the list, including a new order, resolves it again. An equal list reuses
        // the cached set.
        if (cached == null || !cached.names().equals(names)) {
            // Every block material is scanned for each entry, which is why this only runs when the
            // list changes.
            cached = new Cached(names, materials(names, allBlocks()));
            CACHE.put(key, cached);
        }
        return cached.materials();
    }

    /**
     * Every block material (no items, no legacy).
     */
    private static List<Material> allBlocks() {
        return Arrays.stream(Material.values())
                .filter(type -> !type.name().startsWith("LEGACY_") && type.isBlock())
                .toList();
    }

    /**
     * The matching of the config entries against the materials, separated from config and cache state.
     */
    static Set<Material> materials(List<String> names, Iterable<Material> candidates) {
        Set<Material> materials = EnumSet.noneOf(Material.class);
        for (String name : names) {
            // Entries are lowercased and the "minecraft:" text is removed, so "minecraft:OAK_LOG"
            // and "oak_log" match the same blocks.
            Pattern pattern = pattern(name.trim().toLowerCase(Locale.ROOT).replace("minecraft:", ""));
            for (Material type : candidates) {
                // The whole name must match. "oak_log" does not match STRIPPED_OAK_LOG, but
                // "*oak_log" does.
                if (pattern.matcher(type.name().toLowerCase(Locale.ROOT)).matches()) {
                    materials.add(type);
                }
            }
        }
        return materials;
    }

    /**
     * The * wildcard as a regex matcher - the format of the block lists of the config.
     */
    private static Pattern pattern(String name) {
        StringBuilder regex = new StringBuilder();
        // The -1 keeps empty parts, so a leading or trailing * still becomes .* and "*_log"
        // matches every name ending in _log.
        for (String part : name.split("\\*", -1)) {
            if (!regex.isEmpty()) {
                regex.append(".*");
            }
            // Each literal part is quoted, so characters such as dots match only themselves.
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString());
    }

    /**
     * The resolved materials are held together with the exact list they were resolved from:
     * a changed list is a changed result, everything else is memory.
     */
    private record Cached(List<String> names, Set<Material> materials) {
    }

}
