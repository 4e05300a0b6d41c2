// Stand-in for Brigadier (stubs/): how an argument is read from the typed line.
package com.mojang.brigadier.arguments;

/**
 * Reads one argument.
 *
 * @param <T> the value read
 */
public interface ArgumentType<T> {

    /**
     * Reads this argument from the start of the rest of the line (the stand-in's own form).
     *
     * @return the value, whose text is what it takes from the line, or null when it does not fit
     */
    T parse(String rest);
}
