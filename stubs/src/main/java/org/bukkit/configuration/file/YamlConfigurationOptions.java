// Stand-in for the Bukkit API: the options of a YamlConfiguration.
package org.bukkit.configuration.file;

/**
 * Lacks Bukkit's copyHeader, indent and pathSeparator options.
 */
public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
