// Stand-in for Brigadier (stubs/): string arguments, a single word or the rest of the line.
package com.mojang.brigadier.arguments;

/**
 * A word of letters, digits and _-.+ or, when greedy, all the rest of the line.
 */
public final class StringArgumentType implements ArgumentType<String> {

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    @Override
    public String parse(String rest) {
        if (greedy) {
            return rest.isEmpty() ? null : rest;
        }
        int end = rest.indexOf(' ');
        String word = end < 0 ? rest : rest.substring(0, end);
        return word.matches("[0-9A-Za-z_.+-]+") ? word : null;
    }
}
