// Stand-in for Brigadier (stubs/): the suggestions offered for a partial line.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Suggested texts.
 */
public final class Suggestions {

    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
