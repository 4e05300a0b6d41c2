// Stand-in for Brigadier (stubs/): a node matched by a fixed word.
package com.mojang.brigadier.tree;

import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * A fixed word.
 *
 * @param <S> the source type
 */
public final class LiteralCommandNode<S> extends CommandNode<S> {

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public String parse(String rest, Map<String, Object> arguments) {
        int end = rest.indexOf(' ');
        // A word that differs, even only in case, gives null here, whereas Brigadier throws a
        // syntax error.
        return (end < 0 ? rest : rest.substring(0, end)).equals(getName()) ? getName() : null;
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(getName());
        }
    }
}
