// Stand-in for Brigadier (stubs/): the source and arguments a command runs with.
package com.mojang.brigadier.context;

import java.util.Map;

/**
 * A parsed command line.
 *
 * @param <S> the source type
 */
public final class CommandContext<S> {

    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    /**
     * @throws IllegalArgumentException when no argument of that name and type was parsed
     */
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        return clazz.cast(value);
    }
}
