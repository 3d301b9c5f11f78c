/*
 * Loads plugins/WoodCutter/config.yml into a Bukkit YAML configuration, registers a default value
 * for each key named by the Paths enum, writes the file back and reads it again. Callers then read
 * values through typed getters keyed by a Paths constant, whose toString yields the dotted YAML
 * path. initConfig must run before any getter, because data stays null until it does.
 */
package com.Brisavel.WoodCutter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    /**
     * Each constant holds a dotted YAML path, and toString returns it so that addDefault and the
     * getters use the same string for a key.
     */
    public enum Paths{
        DISABLED_WORLDS("config.disabled_worlds"),
        MIN_LEVEL("config.level"),
        PROBABILITY("config.probability"),
        MAXBLOCKS("config.maxblocks"),
        DESTROY_FAKE_TREES("config.destroy-fake-trees"),
        DELAY("config.delay.enabled"),
        DELAY_TIME("config.delay.time"),
        DELAY_MSG("config.delay.message"),
        NOPERMS("config.noperms");

        String value;

        Paths(String value){
            this.value = value;
        }

        @Override
        public String toString(){
            return value;
        }
    }

    private File file;
    private FileConfiguration data;

    void initConfig() {
        file = new File("plugins/WoodCutter", "config.yml");
        data = YamlConfiguration.loadConfiguration(file);
        // With copyDefaults on, the save writes every default whose key is missing from the file,
        // and values already in the file are kept.
        data.options().copyDefaults(true);
        data.options().header("############################################################\n# +------------------------------------------------------+ #\n# |                         - Config -                   | #\n# |                    Plugin by ExampleDev\t \t\t\t     | #\n# +------------------------------------------------------+ #\n############################################################\n");


        data.addDefault(Paths.DISABLED_WORLDS.toString(), new String[]{"Lobby", "example2"});
        data.addDefault(Paths.MIN_LEVEL.toString(), 30);
        data.addDefault(Paths.PROBABILITY.toString(), 2);
        data.addDefault(Paths.MAXBLOCKS.toString(), 64);
        data.addDefault(Paths.DESTROY_FAKE_TREES.toString(), false);

        data.addDefault(Paths.DELAY.toString(), true);
        data.addDefault(Paths.DELAY_TIME.toString(), 30);
        data.addDefault(Paths.DELAY_MSG.toString(), "§cYou can only use WoodCutter every %time% seconds!");

        data.addDefault(Paths.NOPERMS.toString(), "§cSorry, but you do not have the permission for this!");

        // Writing the file right away means the default keys appear on disk on the first start.
        saveConfig();
    }

    /**
     * Writes the current values and defaults to disk, then builds a fresh configuration from that
     * file, so data afterwards holds what was just saved; an IOException is only printed and the
     * old in-memory data stays in use.
     */
    private void saveConfig() {
        try {
            data.save(file);
            file = new File("plugins/WoodCutter", "config.yml");
            data = YamlConfiguration.loadConfiguration(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private FileConfiguration getData(){
        return data;
    }

    public String getString(Paths path){
        return getData().getString(path.toString());
    }

    public List<String> getStringList(Paths path){
        return getData().getStringList(path.toString());
    }

    /**
     * Bukkit's getInt returns 0 when the key is absent or not a number, so a broken entry reads as
     * zero.
     */
    public Integer getIntValue(Paths path){
        return getData().getInt(path.toString());
    }

    /**
     * Like getInt, an absent or non-boolean entry reads as false.
     */
    public Boolean getBoolean(Paths path){
        return getData().getBoolean(path.toString());
    }
}
