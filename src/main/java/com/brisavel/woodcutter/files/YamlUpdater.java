package com.brisavel.woodcutter.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Updates a plugin config in the data folder, adding new settings and keeping saved ones.
 */
final class YamlUpdater {
    // Wide enough that long values are written on one line.
    private static final int LINE_WIDTH = 1000;

    private YamlUpdater() { }

    /**
     * Updates the given config file in place.
     *
     * @param plugin the plugin that holds the default resource
     * @param resource the name of the default resource inside the jar
     * @param file the config file in the data folder
     * @param changed whether the file must be written even if no setting is missing
     * @throws IOException if the file can't be read or written
     */
    static void update(Plugin plugin, String resource, File file, boolean changed) throws IOException {
        YamlConfiguration defaults = new YamlConfiguration();
        YamlConfiguration saved = new YamlConfiguration();
        String header;
        try (InputStream jar = plugin.getResource(resource)) {
            // A missing jar resource fails like a missing file, and the callers catch it as an
            // IOException.
            if (jar == null) throw new FileNotFoundException(resource);
            String text = new String(jar.readAllBytes(), StandardCharsets.UTF_8);
            header = header(text);
            defaults.loadFromString(text);
            saved.load(file);
        } catch (InvalidConfigurationException ex) {
            throw new IOException(ex);
        }

        // Prefixes of the sections that are empty by default.
        List<String> emptySections = defaults.getKeys(true).stream()
                .filter(path -> defaults.isConfigurationSection(path)
                        && defaults.getConfigurationSection(path).getKeys(false).isEmpty())
                .map(path -> path + ".")
                .toList();

        for (String path : defaults.getKeys(true)) {
            if (defaults.isConfigurationSection(path)) continue;
            if (saved.isSet(path) && !saved.isConfigurationSection(path)) {
                // A saved leaf value replaces the default while the default key order is kept. A
                // saved section where the default is a value is dropped.
                defaults.set(path, saved.get(path));
            } else {
                // A missing or mismatched setting forces a rewrite.
                changed = true;
            }
        }
        // Keep the saved entries inside the sections that are empty by default.
        for (String path : saved.getKeys(true)) {
            if (saved.isConfigurationSection(path)) continue;
            if (defaults.isSet(path)) continue;
            // Saved keys that are absent from the defaults are dropped on write, unless they lie
            // inside a section that is empty by default.
            if (emptySections.stream().anyMatch(path::startsWith)) {
                defaults.set(path, saved.get(path));
            }
        }
        // The file is written only when something changed or the caller forces it.
        if (changed) write(defaults, header, file);
    }

    /**
     * Saves the config below the given header.
     *
     * @param data the config
     * @param header the comments to put at the top of the file
     * @param file the file in the data folder
     * @throws IOException if the file can't be written
     */
    static void write(YamlConfiguration data, String header, File file) throws IOException {
        data.options().width(LINE_WIDTH);
        // The header is prepended by hand below; clearing it here keeps it from being written
        // twice.
        data.options().setHeader(List.of());
        // Leading blank lines are stripped so that the gap below the header doesn't grow on each
        // save.
        Files.writeString(file.toPath(), header + data.saveToString().stripLeading());
    }

    /**
     * @param text the content of a YAML file
     * @return the comments and blank lines at the beginning of the file
     */
    static String header(String text) {
        StringBuilder header = new StringBuilder();
        for (String line : text.lines().toList()) {
            // The header ends at the first line that is neither blank nor starts with "#". An
            // indented comment also ends it.
            if (!line.isBlank() && !line.startsWith("#")) break;
            header.append(line).append('\n');
        }
        return header.toString();
    }
}
