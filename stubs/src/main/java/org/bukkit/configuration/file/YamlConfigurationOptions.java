// Stand-in for the Bukkit API's YamlConfigurationOptions: indent and line width of the written YAML.
package org.bukkit.configuration.file;

import java.util.List;

public class YamlConfigurationOptions extends FileConfigurationOptions {
    private int indent = 2;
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

    public int indent() {
        return indent;
    }

    public YamlConfigurationOptions indent(int value) {
        if (value < 2 || value > 9) throw new IllegalArgumentException("Indent must be between 2 and 9 characters");
        indent = value;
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
