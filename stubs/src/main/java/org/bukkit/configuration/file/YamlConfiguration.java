// Stand-in for the Paper API (stubs/): a configuration read from and written to YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * A YAML file. Serializable objects are stored as maps tagged with their type under "==".
 */
public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @NotNull
    public YamlConfigurationOptions options() {
        return options;
    }

    /**
     * Reads a file; an unreadable or invalid one is logged and gives an empty configuration.
     */
    @NotNull
    public static YamlConfiguration loadConfiguration(@NotNull File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (IOException | RuntimeException e) {
            // Every IOException is logged here, a missing file included, whereas Bukkit skips a
            // missing file without logging; in both, the configuration comes back empty.
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /**
     * Reads a stream; invalid YAML is logged and gives an empty configuration.
     */
    @NotNull
    public static YamlConfiguration loadConfiguration(@NotNull Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (reader) {
            config.load(reader);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    /**
     * Replaces the contents with the YAML read.
     *
     * @throws IllegalArgumentException when the top level is not a map
     */
    @SuppressWarnings("unchecked")
    public void load(@NotNull Reader reader) {
        Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        root.clear();
        if (data instanceof Map<?, ?> map) {
            root.putAll((Map<String, Object>) fromYaml(map));
        } else if (data != null) {
            // This stub throws IllegalArgumentException, unlike Bukkit, whose load declares
            // IOException and InvalidConfigurationException and throws the latter when the top
            // level is not a map.
            throw new IllegalArgumentException("Top level is not a Map.");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void save(@NotNull File file) throws IOException {
        Map<String, Object> values = (Map<String, Object>) toYaml(root);
        if (options.copyDefaults() && getDefaults() instanceof FileConfiguration defaults) {
            copyMissing(values, (Map<String, Object>) toYaml(defaults.root));
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) {
            Files.createDirectories(folder.toPath());
        }
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            if (options.header() != null) {
                for (String line : options.header().split("\n", -1)) {
                    writer.write("# " + line + "\n");
                }
            }
            if (!values.isEmpty()) {
                new Yaml(dumper).dump(values, writer);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> target, Map<String, Object> defaults) {
        defaults.forEach((key, value) -> {
            Object present = target.get(key);
            if (present == null) {
                target.put(key, value);
            } else if (present instanceof Map && value instanceof Map) {
                copyMissing((Map<String, Object>) present, (Map<String, Object>) value);
            }
        });
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSerializable serializable) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY,
                    ConfigurationSerialization.getAlias(serializable.getClass()));
            map.putAll(serializable.serialize());
            return toYaml(map);
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((key, item) -> copy.put(String.valueOf(key), toYaml(item)));
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(item -> copy.add(toYaml(item)));
            return copy;
        }
        return value;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((key, item) -> copy.put(String.valueOf(key), fromYaml(item)));
            return copy.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                    ? ConfigurationSerialization.deserializeObject(copy) : copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(item -> copy.add(fromYaml(item)));
            return copy;
        }
        return value;
    }
}
