package me.fenrara.redeemplus.listener;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.manager.GUIManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the reward preview screen view only, and tells GUIManager when one closes.
 */
public final class GUIListener implements Listener {

    private final RedeemPLUS plugin;
    private final GUIManager guiManager;

    /**
     * @param plugin     the plugin instance
     * @param guiManager the manager that recognises preview screens
     */
    public GUIListener(@NotNull RedeemPLUS plugin, @NotNull GUIManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    /**
     * Cancels every click while a preview is the open screen, including clicks in the player's
     * own inventory below it, so nothing moves in or out.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(@NotNull InventoryClickEvent event) {
        if (guiManager.isPreviewInventory(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancels every drag while a preview is the open screen.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(@NotNull InventoryDragEvent event) {
        if (guiManager.isPreviewInventory(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    /**
     * Stops tracking a preview once its player closes it.
     */
    @EventHandler
    public void onClose(@NotNull InventoryCloseEvent event) {
        if (guiManager.isPreviewInventory(event.getInventory()) && event.getPlayer() instanceof Player player) {
            guiManager.handleClose(player);
        }
    }
}
