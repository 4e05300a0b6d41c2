// Stand-in for the Paper API (stubs/): a configuration that can serve as another's defaults.
package org.bukkit.configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values by dotted path.
 */
public interface Configuration {

    /**
     * @return the value at a dotted path, from the defaults when this holds none, or null
     */
    @Nullable
    Object get(@NotNull String path);
}
