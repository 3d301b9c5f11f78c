// Stand-in for the Bukkit API's YamlConfigurationOptions: line width of the written YAML.
package org.bukkit.configuration.file;

import java.util.List;

public class YamlConfigurationOptions extends FileConfigurationOptions {
    /**
     * Only the width is kept here, while Bukkit's options also have indent().
     */
    private int width = 80;

    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions setHeader(List<String> value) {
        super.setHeader(value);
        return this;
    }

    @Override
    @Deprecated
    public YamlConfigurationOptions header(String value) {
        super.header(value);
        return this;
    }

    public int width() {
        return width;
    }

    public YamlConfigurationOptions width(int value) {
        width = value;
        return this;
    }
}
