package me.fenrara.redeemplus.hook;

import me.fenrara.redeemplus.RedeemPLUS;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

/**
 * Soft hook สำหรับ LuckPerms
 *
 * ฟังก์ชันพื้นฐาน: ตรวจสอบว่า LuckPerms มีหรือไม่
 * ไม่เรียกใช้ LuckPerms API โดยตรง
 */
public final class LuckPermsHook {

    private final RedeemPLUS plugin;
    /**
     * Stays false unless hook() finds both the plugin and its API class; calling hook() again
     * never resets it to false.
     */
    private boolean enabled = false;

    /**
     * @param plugin instance หลัก
     */
    public LuckPermsHook(@NotNull RedeemPLUS plugin) {
        this.plugin = plugin;
    }

    /**
     * ตรวจสอบการมีอยู่ของ LuckPerms plugin
     */
    public void hook() {
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            // The plugin being present is not enough; the API class must also load on this
            // classpath before the hook counts as enabled.
            try { Class.forName("net.luckperms.api.LuckPerms");
                enabled = true; plugin.getLogger().info("Hooked into LuckPerms");
            } catch (ClassNotFoundException e) {
                plugin.getLogger().warning("LuckPerms found but API class missing"); }
        }
    }

    /**
     * @return true ถ้า LuckPerms พร้อมใช้งาน
     */
    public boolean isEnabled() {
        return enabled;
    }
}
