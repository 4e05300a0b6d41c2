// Stand-in for the Paper API (stubs/): turns "=="-tagged maps back into objects.
package org.bukkit.configuration.serialization;

import java.util.Map;
import java.util.function.Function;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * The registry of serializable types, by the alias stored under the "==" key.
 */
public final class ConfigurationSerialization {

    /**
     * The key that names a serialized map's type.
     */
    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Function<Map<String, Object>, ? extends ConfigurationSerializable>> TYPES =
            Map.of(getAlias(ItemStack.class), ItemStack::deserialize);

    private ConfigurationSerialization() {
    }

    /**
     * Rebuilds the object that a map tagged with "==" describes.
     *
     * @throws IllegalArgumentException when the map has no alias or an unknown one
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public static ConfigurationSerializable deserializeObject(@NotNull Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) {
            throw new IllegalArgumentException("Cannot have null alias");
        }
        Function<Map<String, Object>, ? extends ConfigurationSerializable> type = TYPES.get(alias.toString());
        if (type == null) {
            throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        }
        return type.apply((Map<String, Object>) args);
    }

    /**
     * @return the alias a type is saved under
     */
    @NotNull
    public static String getAlias(@NotNull Class<? extends ConfigurationSerializable> type) {
        return type.getName();
    }
}
