package me.fenrara.redeemplus.manager;

import java.util.HashMap;
import java.util.List;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.config.ConfigManager;
import me.fenrara.redeemplus.model.RedeemCode;
import me.fenrara.redeemplus.util.PlaceholderParser;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * ให้รางวัลจริงกับ player เมื่อ redeem สำเร็จ
 *
 * จัดการ 2 ส่วน:
 * 1. Items — เพิ่มเข้ากระเป๋า (ไม่พอ → drop ที่พื้น)
 * 2. Commands — รัน command จาก console
 * ใส่ placeholder ให้ command อัตโนมัติ
 * จัดการ edge: drop items, command error ไม่ทำให้ redeem ล้ม
 */
public final class RewardManager {

    private final RedeemPLUS plugin;
    private final ConfigManager configManager;

    /**
     * @param plugin        instance หลัก
     * @param configManager config ของ plugin
     */
    public RewardManager(@NotNull RedeemPLUS plugin,
                         @NotNull ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * ให้รางวัลทั้งหมดตาม redeem code กับ player
     *
     * @param player ผู้เล่นที่รับรางวัล
     * @param code   redeem code ที่มีข้อมูลรางวัล
     * @return true ถ้ามี item ไหน drop ที่พื้น
     */
    public boolean giveRewards(@NotNull Player player, @NotNull RedeemCode code) {
        // Items are given before commands run, and a dropped item does not stop the commands.
        boolean dropped = giveItems(player, code.getRewardItemsView());
        executeCommands(player, code.getRewardCommands());
        return dropped;
    }

    /**
     * ให้ item ทั้งหมดกับ player (ใส่กระเป๋าก่อน, เต็มแล้ว drop ที่พื้น)
     *
     * @param player ผู้เล่น
     * @param items  รายการ item ที่จะให้
     * @return true ถ้ามี item ไหน drop ที่พื้น
     */
    public boolean giveItems(@NotNull Player player, @NotNull List<ItemStack> items) {
        if (items.isEmpty()) {
            return false;
        }

        boolean droppedAny = false;
        for (ItemStack item : items) {
            if (item == null || item.getType().isAir()) {
                continue;
            }

            ItemStack clone = item.clone();
            // addItem returns whatever did not fit, keyed by argument index; each leftover stack
            // is dropped at the player's feet.
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(clone);
            if (!leftover.isEmpty()) {
                droppedAny = true;
                for (ItemStack left : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), left.clone());
                }
            }
        }

        return droppedAny;
    }

    /**
     * รัน command จาก redeem code ทั้งหมด — parse placeholder ให้อัตโนมัติ
     *
     * @param player  ผู้เล่น (ใช้ parse placeholder ใน command)
     * @param commands รายการ command ดิบ (ยังไม่มีการ parse)
     */
    public void executeCommands(@NotNull Player player, @NotNull List<String> commands) {
        if (commands.isEmpty()) {
            return;
        }

        for (String rawCommand : commands) {
            if (rawCommand == null || rawCommand.isBlank()) {
                continue;
            }

            // Placeholders are filled after trimming, and one leading slash is removed so the
            // console dispatches the command itself.
            String parsed = PlaceholderParser.parse(player, rawCommand.trim());
            if (parsed.startsWith("/")) {
                parsed = parsed.substring(1);
            }
            // Skips a command that is only a slash or becomes blank after placeholders are filled.
            if (parsed.isBlank()) {
                continue;
            }

            try {
                // Runs as console, so the command does not rely on the player's permissions; an
                // exception is logged and the remaining commands still run.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed);
            } catch (Exception e) {
                plugin.getLogger().warning(
                        "Failed to execute command '" + parsed + "' for redeem: " + e.getMessage());
            }
        }
    }
}
