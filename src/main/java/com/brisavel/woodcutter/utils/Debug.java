package com.brisavel.woodcutter.utils;

import com.brisavel.woodcutter.platform.Platform;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public final class Debug {

    /**
     * Null until init(); until then, log and warn print to System.out.
     */
    private static Plugin plugin;

    private Debug() {
    }

    /**
     * Remembers the plugin that produces the log lines. Everything logged
     * before that is printed via System.out.
     */
    public static void init(@NotNull Plugin plugin) {
        Debug.plugin = plugin;
    }

    /**
     * Logs a {@code debug} entry through the platform. No-op before
     * {@link #init(Plugin)} was called.
     */
    public static void recordAction(String message) {
        // Unlike log and warn, messages recorded before init() are dropped rather than printed.
        if (plugin != null) Platform.get().log(plugin, "debug", message);
    }

    public static void log(String message) {
        if (plugin == null) {
            fallback(message);
        } else {
            Platform.get().log(plugin, "info", message);
        }
    }

    public static void warn(String message) {
        if (plugin == null) {
            fallback(message);
        } else {
            Platform.get().log(plugin, "warn", message);
        }
    }

    /**
     * Converts the section-code markup of a log message into an Adventure
     * component.
     */
    static Component format(String message) {
        // Only §-codes are understood here; &-codes stay literal text.
        return LegacyComponentSerializer.legacySection().deserialize(message);
    }

    private static void fallback(String message) {
        // Section codes are parsed and then serialized as plain text, so the console line carries
        // no color codes.
        System.out.println("[WoodCutter] " + PlainTextComponentSerializer.plainText().serialize(format(message)));
    }

}
