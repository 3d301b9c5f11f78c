package com.brisavel.woodcutter.files;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.utils.Debug;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Loads and updates the texts (e.g. messages.yml).
 */
public class MessageData {
    private static final String FILE = "messages.yml";
    private static final String DATA_PREFIX = "messages.";

    private final WoodCutter instance;
    private volatile YamlConfiguration data;

    /**
     * Loads the texts from the corresponding file.
     *
     * @param instance the plugin instance
     */
    public MessageData(WoodCutter instance) {
        this.instance = instance;
        load();
    }

    /**
     * (Re)loads the texts, falling back on the plugin defaults of the file for missing entries.
     */
    public void load() {
        // The config data must be loaded before this, because the language comes from it.
        String file = fileName(instance.getConfigData().getString(ConfigData.Keys.LANGUAGE));
        File messages = new File(instance.getDataFolder(), file);
        if (!messages.exists()) {
            // Passing false never overwrites an existing file; the jar copy is saved only when the
            // file is missing.
            instance.saveResource(file, false);
        }
        try {
            // The file is written only when a text is missing.
            YamlUpdater.update(instance, file, messages, false);
        } catch (IOException | RuntimeException ex) {
            Debug.warn("Couldn't update file '" + file + "': " + ex);
        }
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(messages);
        try (InputStream jar = instance.getResource(file)) {
            if (jar != null) {
                // Texts missing from the file fall back on the bundled texts through these
                // defaults.
                loaded.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(jar, StandardCharsets.UTF_8)));
            }
        } catch (IOException ex) {
            Debug.warn("Couldn't load the default messages: " + ex);
        }
        // Assigned only when complete, so readers never see a config without its defaults.
        data = loaded;
    }

    /**
     * Picks the messages file of the language. An unknown language falls back on the English texts.
     *
     * @param language the configured language code (e.g. "en", "de")
     * @return the messages file of the selected language
     */
    private String fileName(String language) {
        String code = language.trim().toLowerCase(Locale.ROOT);
        // An empty code or "en" uses messages.yml without a resource lookup.
        if (code.isEmpty() || code.equals("en")) return FILE;
        String file = "messages_" + code + ".yml";
        // The code must be 2 to 8 lowercase letters after trimming. For example " DE " becomes
        // messages_de.yml, while "pt_br" falls back on English.
        if (!code.matches("[a-z]{2,8}") || instance.getResource(file) == null) {
            Debug.warn("The language '" + code + "' is not available, the texts are English.");
            return FILE;
        }
        return file;
    }

    /**
     * This method returns a text, which has to be sent to a player.
     *
     * @param path identifier of the text
     * @return the text, or an empty string if there is none
     */
    public @NotNull String getText(@NotNull String path) {
        String text = data.getString(DATA_PREFIX + path);
        return text == null ? "" : text;
    }

}
