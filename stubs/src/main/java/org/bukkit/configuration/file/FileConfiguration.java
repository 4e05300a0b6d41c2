// Stand-in for the Paper API (stubs/): values in nested sections, read and written by dotted path.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configuration kept in a file. Sections are nested maps; a getter without a default falls back
 * to the defaults configuration, one with a default returns that default instead.
 */
public abstract class FileConfiguration implements Configuration {

    /**
     * The top section.
     */
    protected final Map<String, Object> root = new LinkedHashMap<>();
    private Configuration defaults;

    public void setDefaults(@NotNull Configuration defaults) {
        this.defaults = defaults;
    }

    @Nullable
    public Configuration getDefaults() {
        return defaults;
    }

    /**
     * Sets a value in the defaults, creating them when there are none.
     */
    public void addDefault(@NotNull String path, @Nullable Object value) {
        if (!(defaults instanceof FileConfiguration)) {
            defaults = new YamlConfiguration();
        }
        ((FileConfiguration) defaults).set(path, value);
    }

    @Nullable
    @Override
    public Object get(@NotNull String path) {
        Object value = get(path, null);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    /**
     * @return the value at the path in this configuration alone, or def
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public Object get(@NotNull String path, @Nullable Object def) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return def;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node != null ? node : def;
    }

    /**
     * Sets a value, creating sections on the way; null removes it.
     */
    @SuppressWarnings("unchecked")
    public void set(@NotNull String path, @Nullable Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                section.put(keys[i], next);
            }
            section = (Map<String, Object>) next;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public boolean contains(@NotNull String path) {
        return get(path) != null;
    }

    /**
     * @return whether this configuration itself holds the path, defaults aside
     */
    public boolean isSet(@NotNull String path) {
        return get(path, null) != null;
    }

    @Nullable
    public String getString(@NotNull String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    @Nullable
    public String getString(@NotNull String path, @Nullable String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    public int getInt(@NotNull String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(@NotNull String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    public boolean getBoolean(@NotNull String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public boolean isList(@NotNull String path) {
        return get(path) instanceof List;
    }

    @Nullable
    public List<?> getList(@NotNull String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /**
     * @return the list's strings and plain values as strings; empty when there is no list
     */
    @NotNull
    public List<String> getStringList(@NotNull String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    /**
     * Writes this configuration to a file, creating its folder.
     */
    public abstract void save(@NotNull File file) throws IOException;
}
