// Stand-in for the Paper API (stubs/): a lifecycle event that hands out a registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar;

import org.jetbrains.annotations.NotNull;

/**
 * An event carrying a registrar, valid only while it is handled.
 *
 * @param <R> the registrar
 */
@FunctionalInterface
public interface ReloadableRegistrarEvent<R> {

    @NotNull
    R registrar();
}
