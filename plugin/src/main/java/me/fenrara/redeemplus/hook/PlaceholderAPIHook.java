package me.fenrara.redeemplus.hook;

import me.fenrara.redeemplus.RedeemPLUS;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

/**
 * Soft hook สำหรับ PlaceholderAPI
 *
 * ฟังก์ชันพื้นฐาน: ตรวจสอบว่า PlaceholderAPI มีหรือไม่
 * ไม่เรียกใช้ PlaceholderAPI API โดยตรง
 */
public final class PlaceholderAPIHook {

    private final RedeemPLUS plugin;
    /**
     * False until hook() confirms both the plugin and its API class; nothing here sets it back to
     * false.
     */
    private boolean enabled = false;

    /**
     * @param plugin instance หลัก
     */
    public PlaceholderAPIHook(@NotNull RedeemPLUS plugin) {
        this.plugin = plugin;
    }

    /**
     * ตรวจสอบการมีอยู่ของ PlaceholderAPI plugin
     */
    public void hook() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Checks that the API class actually loads, so a registered plugin without a loadable
            // API leaves the hook disabled and only logs a warning.
            try { Class.forName("me.clip.placeholderapi.PlaceholderAPI");
                enabled = true; plugin.getLogger().info("Hooked into PlaceholderAPI");
            } catch (ClassNotFoundException e) {
                plugin.getLogger().warning("PlaceholderAPI found but API class missing"); }
        }
    }

    /**
     * @return true ถ้า PlaceholderAPI พร้อมใช้งาน
     */
    public boolean isEnabled() {
        return enabled;
    }
}
