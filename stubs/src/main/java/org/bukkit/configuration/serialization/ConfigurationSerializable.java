// Stand-in for the Paper API (stubs/): an object that YAML files store as a map.
package org.bukkit.configuration.serialization;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * An object saved as a map of its fields.
 */
public interface ConfigurationSerializable {

    @NotNull
    Map<String, Object> serialize();
}
