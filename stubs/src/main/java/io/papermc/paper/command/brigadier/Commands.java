// Stand-in for the Paper API (stubs/): the registrar of Brigadier commands, and their builders.
package io.papermc.paper.command.brigadier;

import java.util.Collection;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import org.jetbrains.annotations.NotNull;

/**
 * Registers command trees during the COMMANDS lifecycle event.
 */
public interface Commands {

    @NotNull
    static LiteralArgumentBuilder<CommandSourceStack> literal(@NotNull String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    @NotNull
    static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(@NotNull String name,
                                                                       @NotNull ArgumentType<T> argumentType) {
        return RequiredArgumentBuilder.argument(name, argumentType);
    }

    /**
     * Registers a tree under its literal's name and the aliases.
     */
    void register(@NotNull LiteralCommandNode<CommandSourceStack> node, @NotNull String description,
                  @NotNull Collection<String> aliases);
}
