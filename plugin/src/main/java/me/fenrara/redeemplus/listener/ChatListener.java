package me.fenrara.redeemplus.listener;

import io.papermc.paper.event.player.AsyncChatEvent;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.manager.WizardManager;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Listener สำหรับ chat input ของ wizard (Paper AsyncChatEvent API)
 *
 * ดักข้อความแชทจากผู้เล่นที่อยู่ระหว่าง wizard input mode
 * ยกเลิก event และส่งข้อความต่อไปยัง WizardManager บน main thread
 * ใช้ Paper-specific API: AsyncChatEvent
 */
public final class ChatListener implements Listener {

    private final RedeemPLUS plugin;
    private final WizardManager wizardManager;

    /**
     * @param plugin        instance หลัก
     * @param wizardManager wizard manager ที่ดูแล wizard session
     */
    public ChatListener(@NotNull RedeemPLUS plugin, @NotNull WizardManager wizardManager) {
        this.plugin = plugin;
        this.wizardManager = wizardManager;
    }

    /**
     * Handler สำหรับ AsyncChatEvent
     *
     * @param event chat event จาก Paper
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAsyncChat(@NotNull AsyncChatEvent event) {
        Player player = event.getPlayer();

        // Chat from players without a wizard session passes through untouched.
        if (!wizardManager.hasSession(player.getUniqueId())) {
            return;
        }

        // Cancelled so wizard answers never reach public chat; HIGHEST priority lets this run
        // after most other listeners, and ignoreCancelled skips chat already cancelled.
        event.setCancelled(true);

        String plainMessage;
        try {
            plainMessage = PlainTextComponentSerializer.plainText().serialize(event.message());
        } catch (Exception e) {
            // Fallback text if plain serialization throws: the raw content of the signed message.
            plainMessage = event.signedMessage().message();
        }

        String finalMessage = plainMessage;

        // This event fires off the main thread, so the wizard work is moved to the main thread
        // before it touches the player or the world.
        Bukkit.getScheduler().runTask(plugin, () -> {
            wizardManager.handleChatInput(player, finalMessage);
        });
    }
}
