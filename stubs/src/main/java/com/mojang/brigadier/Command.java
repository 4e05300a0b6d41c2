// Stand-in for Brigadier (stubs/): what a command node runs.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/**
 * A command's body.
 *
 * @param <S> the source type
 */
@FunctionalInterface
public interface Command<S> {

    /**
     * @return 1 or more on success, 0 otherwise
     */
    int run(CommandContext<S> context);
}
