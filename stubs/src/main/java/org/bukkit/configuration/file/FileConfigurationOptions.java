// Stand-in for the Bukkit API's FileConfigurationOptions: the header written at the top of a configuration file.
package org.bukkit.configuration.file;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationOptions;

/**
 * Only the header is kept here; Bukkit's FileConfigurationOptions also has footer and
 * parseComments options.
 */
public class FileConfigurationOptions extends ConfigurationOptions {
    private List<String> header = List.of();

    @Override
    public FileConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    public List<String> getHeader() {
        return header;
    }

    public FileConfigurationOptions setHeader(List<String> value) {
        header = value == null ? List.of() : Collections.unmodifiableList(new java.util.ArrayList<>(value));
        return this;
    }

    @Deprecated
    public FileConfigurationOptions header(String value) {
        return setHeader(value == null ? List.of() : Arrays.asList(value.split("\n")));
    }
}
