// Stand-in for Brigadier (stubs/): a node that reads a value.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * A named argument.
 *
 * @param <S> the source type
 * @param <T> the value type
 */
public final class ArgumentCommandNode<S, T> extends CommandNode<S> {

    private final ArgumentType<T> type;
    private final SuggestionProvider<S> suggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
                               SuggestionProvider<S> suggestions) {
        super(name, command, requirement);
        this.type = type;
        this.suggestions = suggestions;
    }

    @Override
    public String parse(String rest, Map<String, Object> arguments) {
        T value = type.parse(rest);
        if (value == null) {
            return null;
        }
        arguments.put(getName(), value);
        return String.valueOf(value);
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // With no provider the stub offers nothing, whereas Brigadier asks the argument type for
        // suggestions.
        if (suggestions != null) {
            suggestions.getSuggestions(context, builder);
        }
    }
}
