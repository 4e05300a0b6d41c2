// Stand-in for the Paper server (stubs/): an online player, made by a typed "join" line.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A player: name, offline-mode id, op status, a 36-slot inventory and the screen open.
 */
public final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final UUID id;
    private final Location location;
    private final StandInInventory inventory;
    private volatile Inventory open;

    StandInPlayer(@NotNull StandInServer server, @NotNull String name, boolean op, @NotNull Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        // A player's inventory has 36 storage slots here, with no armor or off-hand slots, unlike
        // Paper, where it has 41.
        this.inventory = new StandInInventory(this, 36, "Inventory");
    }

    /**
     * @return the inventory screen open, or null
     */
    @Nullable
    public Inventory openScreen() {
        return open;
    }

    @Override
    public void sendMessage(@NotNull Component message) {
        server.deliver(name, message);
    }

    @Override
    public boolean hasPermission(@NotNull String permission) {
        return server.hasPermission(permission, op);
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public UUID getUniqueId() {
        return id;
    }

    @NotNull
    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @NotNull
    @Override
    public World getWorld() {
        return location.world();
    }

    @NotNull
    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void openInventory(@NotNull Inventory screen) {
        // No InventoryOpenEvent is fired, unlike Paper, where a listener can cancel the opening.
        closeInventory();
        open = screen;
        StandInInventory shown = (StandInInventory) screen;
        server.print("[inventory] " + name + " opened \"" + shown.getTitle() + "\" (" + shown.getSize()
                + " slots): " + shown.describe());
    }

    @Override
    public void closeInventory() {
        Inventory screen = open;
        if (screen != null) {
            server.callEvent(new InventoryCloseEvent(this, screen));
            open = null;
            server.print("[inventory] " + name + " closed \"" + ((StandInInventory) screen).getTitle() + "\"");
        }
    }

    @Override
    public void playSound(@NotNull Location at, @NotNull String sound, float volume, float pitch) {
        server.print("[sound] " + name + " hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }
}
