package me.fenrara.redeemplus.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * InventoryHolder สำหรับ preview GUI ของโค้ดแรดีม
 *
 * ใช้ slot ทั้งหมด (54 สูงสุด) แสดง item ที่ให้
 * ไม่มีปุ่ม confirm/cancel — แค่ดูอย่างเดียว ปิดเองเมื่อไหร่ก็ได้
 */
public final class PreviewHolder implements InventoryHolder {

    private final String code;
    /**
     * Null until setInventory runs; GUIManager assigns it right after Bukkit.createInventory,
     * because the inventory needs this holder before it exists.
     */
    private Inventory inventory;

    /**
     * @param code รหัสแรดีมที่กำลัง preview
     */
    public PreviewHolder(@NotNull String code) {
        this.code = code;
    }

    /**
     * ดึงรหัสแรดีม
     *
     * @return รหัสแรดีม
     */
    @NotNull
    public String getCode() {
        return code;
    }

    /**
     * Nullable because the holder is built before its inventory, so a caller reaching it before
     * setInventory gets null.
     */
    @Nullable
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * ตั้ง inventory reference หลังสร้าง inventory แล้ว
     *
     * @param inventory Inventory ที่สร้าง
     */
    public void setInventory(@NotNull Inventory inventory) {
        this.inventory = inventory;
    }
}
