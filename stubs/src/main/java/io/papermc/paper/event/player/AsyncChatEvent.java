// Stand-in for the Paper API (stubs/): a chat line, fired off the main thread.
package io.papermc.paper.event.player;

import net.kyori.adventure.chat.SignedMessage;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A player chats; cancelling it keeps the line out of public chat.
 */
public final class AsyncChatEvent extends Event implements Cancellable {

    private final Player player;
    private final Component message;
    private final SignedMessage signedMessage;
    private boolean cancelled;

    public AsyncChatEvent(@NotNull Player player, @NotNull Component message, @NotNull SignedMessage signedMessage) {
        this.player = player;
        this.message = message;
        this.signedMessage = signedMessage;
    }

    @NotNull
    public Player getPlayer() {
        return player;
    }

    @NotNull
    public Component message() {
        return message;
    }

    @NotNull
    public SignedMessage signedMessage() {
        return signedMessage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
