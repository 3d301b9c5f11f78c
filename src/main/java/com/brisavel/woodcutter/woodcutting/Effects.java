package com.brisavel.woodcutter.woodcutting;

import com.brisavel.woodcutter.WoodCutter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * The sounds and particle switches of woodcutting, read from the config.
 */
final class Effects {

    static final String CHOP = "chop";

    static final String CREAK = "creak";

    static final String IMPACT = "impact";

    static final String SPLASH = "splash";

    static final String LEAVES = "leaves";

    private Effects() {
    }

    /**
     * One sound of an effect group, as written in the config.
     */
    record Sound(String key, float volume, float pitch) {
    }

    /**
     * Plays an effect group at a location for everyone around. Groups hang under {@code effects.sounds}:
     * each entry is a sound name, optionally followed by volume and pitch separated by spaces, both defaulting to 1.0.
     * The shift is added to the pitch. Invalid entries are skipped.
     */
    static void play(Location location, String name, float shift) {
        for (Sound sound : sounds(name)) {
            // The shift is added after parsing, so it is not covered by the clamp to 0.
            location.getWorld().playSound(location, sound.key(), sound.volume(), sound.pitch() + shift);
        }
    }

    /**
     * The same effect group, heard by a single player only.
     */
    static void playTo(Player player, Location location, String name, float shift) {
        for (Sound sound : sounds(name)) {
            player.playSound(location, sound.key(), sound.volume(), sound.pitch() + shift);
        }
    }

    /**
     * Whether particles are drawn, per config switch; without a config they are.
     */
    static boolean particles(String key) {
        WoodCutter instance = WoodCutter.getInstance();
        // A missing instance or config counts as switched on.
        return instance == null || instance.getConfigData() == null || instance.getConfigData().getBoolean(key);
    }

    /**
     * Without a config there is nothing to hear. Broken entries are skipped.
     */
    private static List<Sound> sounds(String name) {
        WoodCutter instance = WoodCutter.getInstance();
        if (instance == null || instance.getConfigData() == null) {
            return List.of();
        }
        List<Sound> sounds = new ArrayList<>();
        for (String entry : instance.getConfigData().getList("effects.sounds." + name)) {
            Sound sound = parse(entry);
            if (sound != null) {
                sounds.add(sound);
            }
        }
        return sounds;
    }

    @Nullable
    static Sound parse(String entry) {
        // Trimming first keeps a leading space from giving an empty first part. A blank entry
        // still splits to one empty part and is rejected.
        String[] parts = entry.trim().split("\\s+");
        if (parts.length == 0 || parts[0].isEmpty()) {
            return null;
        }
        try {
            float volume = parts.length > 1 ? Float.parseFloat(parts[1]) : 1;
            float pitch = parts.length > 2 ? Float.parseFloat(parts[2]) : 1;
            // Example: "block.wood.break 0.8 1.2" gives volume 0.8 and pitch 1.2. Negative values
            // become 0, and parts after the third are ignored.
            return new Sound(parts[0].toLowerCase(Locale.ROOT), Math.max(0, volume), Math.max(0, pitch));
        } catch (NumberFormatException ignored) {
            // One number that cannot be parsed drops the whole entry.
            return null;
        }
    }

}
