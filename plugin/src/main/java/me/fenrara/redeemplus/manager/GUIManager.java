package me.fenrara.redeemplus.manager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.config.ConfigManager;
import me.fenrara.redeemplus.config.MessageManager;
import me.fenrara.redeemplus.gui.PreviewHolder;
import me.fenrara.redeemplus.util.PlaceholderParser;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * จัดการหน้าต่าง preview ของรางวัลแรดีม
 *
 * สร้าง Inventory พร้อม title/size/sound จาก config
 * เปิด preview ให้ player ดู item ที่ให้เท่านั้น
 * track preview ที่กำลังเปิดอยู่ เพื่อ cleanup ตอนปิด
 */
public final class GUIManager {

    private final RedeemPLUS plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;

    private final Map<UUID, Inventory> openPreviews = new ConcurrentHashMap<>();

    /**
     * @param plugin         instance หลัก
     * @param configManager  ตั้งค่า GUI
     * @param messageManager สำหรับ MiniMessage parsing
     */
    public GUIManager(@NotNull RedeemPLUS plugin,
                      @NotNull ConfigManager configManager,
                      @NotNull MessageManager messageManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageManager = messageManager;
    }

    /**
     * สร้าง Inventory สำหรับ preview รางวัล
     * ถ้า items เกิน slot ใน config → ขยาย size อัตโนมัติ (สูงสุด 54)
     *
     * @param code    รหัสแรดีม
     * @param items   รายการ item รางวัล
     * @return Inventory พร้อมใช้งาน (ยังไม่ open)
     */
    @NotNull
    public Inventory createPreviewInventory(@NotNull String code,
                                             @NotNull List<ItemStack> items) {
        int configSize = configManager.getGuiSize();
        // Rounds the item count up to whole rows of 9: 10 items give (10+8)/9*9 = 18; an empty
        // list still gets one row.
        int needed = items.isEmpty() ? 9 : ((items.size() + 8) / 9) * 9;
        int size = configSize;

        if (needed > size) {
            // Grows only up to 54, the largest chest size; items past the final size are not
            // shown.
            size = Math.min(54, Math.max(configSize, needed));
        }
        // Any configured size that is not a multiple of 9 within 9..54 falls back to 54, so
        // createInventory gets a valid size.
        if (size % 9 != 0 || size < 9 || size > 54) {
            size = 54;
        }
        if (size == 0) {
            size = 54;
        }

        Map<String, String> ph = new HashMap<>();
        ph.put("code", code);

        String rawTitle = configManager.getGuiTitle();
        String withPlaceholders = PlaceholderParser.applyCustomPlaceholders(rawTitle, ph);

        Component title;
        try {
            title = messageManager.getMiniMessage().deserialize(withPlaceholders);
        } catch (Exception e) {
            // A title that fails MiniMessage parsing falls back to plain text, so the preview
            // still opens.
            title = Component.text("Reward Preview - " + code);
        }

        PreviewHolder holder = new PreviewHolder(code);
        Inventory inv = Bukkit.createInventory(holder, size, title);
        // Links holder and inventory so isPreviewInventory can find this GUI through getHolder().
        holder.setInventory(inv);

        for (int i = 0; i < items.size() && i < size; i++) {
            ItemStack item = items.get(i);
            if (item != null && !item.getType().isAir()) {
                // Clones so the preview never shares ItemStack instances with the reward list.
                inv.setItem(i, item.clone());
            }
        }

        return inv;
    }

    /**
     * เปิด preview GUI ให้ player
     *
     * @param player ผู้เล่นที่จะเห็น preview
     * @param code   รหัสแรดีม
     * @param items  รายการ item รางวัล
     */
    public void openPreview(@NotNull Player player,
                             @NotNull String code,
                             @NotNull List<ItemStack> items) {
        Inventory inv = createPreviewInventory(code, items);
        // Tracked before opening; the entry is removed only by handleClose or closeAll.
        openPreviews.put(player.getUniqueId(), inv);
        player.openInventory(inv);
        configManager.playSound(player, "gui-open");
    }

    /**
     * @param inv inventory ที่ตรวจสอบ
     * @return true ถ้า inventory นี้เป็น preview ของ plugin
     */
    public boolean isPreviewInventory(@NotNull Inventory inv) {
        return inv.getHolder() instanceof PreviewHolder;
    }

    /**
     * เรียกเมื่อ player ปิด preview — remove จาก tracking
     *
     * @param player ผู้เล่น
     */
    public void handleClose(@NotNull Player player) {
        openPreviews.remove(player.getUniqueId());
    }

    /**
     * ตรวจสอบ preview ที่ player เปิดอยู่
     *
     * @param playerId UUID ผู้เล่น
     * @return Inventory ถ้าเปิดอยู่, หรือ null ถ้าไม่
     */
    public Inventory getOpenPreview(@NotNull UUID playerId) {
        return openPreviews.get(playerId);
    }

    /**
     * ปิด preview ทั้งหมดที่ track ไว้
     */
    public void closeAll() {
        // Iterates over a copy because closeInventory can trigger close handling that removes
        // entries from the map.
        for (UUID uuid : new HashMap<>(openPreviews).keySet()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.closeInventory();
            }
        }
        openPreviews.clear();
    }
}
