// Stand-in for the Paper API (stubs/): how a YAML configuration is saved.
package org.bukkit.configuration.file;

import org.jetbrains.annotations.Nullable;

/**
 * The header and whether defaults are written out on save.
 */
public final class YamlConfigurationOptions {

    private String header;
    private boolean copyDefaults;

    public YamlConfigurationOptions header(@Nullable String value) {
        this.header = value;
        return this;
    }

    @Nullable
    public String header() {
        return header;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }
}
