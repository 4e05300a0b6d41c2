// Stand-in for Brigadier (stubs/): collects suggestions for the text typed from a position on.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * Suggestions for what is typed from {@code start} on.
 */
public final class SuggestionsBuilder {

    private final String input;
    private final int start;
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
        this.remaining = input.substring(start);
    }

    public int getStart() {
        return start;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    /**
     * Adds a suggestion, unless it is exactly what is typed already.
     */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) {
            result.add(text);
        }
        return this;
    }

    /**
     * @return a builder for what is typed from a later position on, over the same line
     */
    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, start);
    }

    /**
     * Adds the other builder's suggestions. As Brigadier widens suggestions of different ranges
     * to one, each starts here with the text typed up to the other's start.
     */
    public SuggestionsBuilder add(SuggestionsBuilder other) {
        other.result.forEach(text -> result.add(input.substring(start, other.start) + text));
        return this;
    }

    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
