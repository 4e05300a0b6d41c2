// Stand-in for the Paper API (stubs/): a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The name, main class, version, commands and permissions a plugin declares.
 */
public final class PluginDescriptionFile {

    private final Map<String, Object> values;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(@NotNull Reader reader) {
        Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        this.values = data instanceof Map ? (Map<String, Object>) data : Map.of();
    }

    @NotNull
    public String getName() {
        return String.valueOf(values.get("name"));
    }

    @NotNull
    public String getMain() {
        return String.valueOf(values.get("main"));
    }

    @NotNull
    public String getVersion() {
        return String.valueOf(values.get("version"));
    }

    /**
     * @return each command's properties (aliases, description, usage) by its name
     */
    @NotNull
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /**
     * @return each permission's properties (default, description) by its name
     */
    @NotNull
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (values.get(key) instanceof Map<?, ?> map) {
            map.forEach((name, props) -> result.put(String.valueOf(name),
                    props instanceof Map ? (Map<String, Object>) props : Map.of()));
        }
        return result;
    }
}
