// Stand-in for Brigadier (stubs/): a node of a command tree.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * A literal or an argument, with what it runs, who may use it and what may follow it.
 *
 * @param <S> the source type
 */
public abstract class CommandNode<S> {

    private final String name;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    /**
     * @return what runs when the line ends at this node, or null
     */
    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }

    /**
     * Reads this node from the start of the rest of the line, putting an argument's value in.
     *
     * @return the text taken, or null when the line does not fit this node
     */
    public abstract String parse(String rest, Map<String, Object> arguments);

    /**
     * Adds what may be typed at this node.
     */
    public abstract void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
}
