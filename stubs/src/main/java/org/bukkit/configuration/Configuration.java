// Stand-in for the Bukkit API's Configuration: a root section with defaults and options.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    Configuration getDefaults();

    ConfigurationOptions options();
}
