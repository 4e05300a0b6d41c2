/*
 * Reads config.yml from the plugin data folder, first copying the bundled copy there if the file
 * is missing, and attaches the jar's copy underneath as its defaults section. Every getter goes
 * through getConfig, which puts in an empty YAML configuration if load has not run yet, so early
 * reads return each getter's hard-coded fallback instead of failing. Most getters read one key
 * with a fallback, while getGuiSize also validates the value and getDefaultTimeLimit turns text
 * into a time value. playSound combines the sound toggle with the configured sound string and
 * hands both to SoundUtil.
 */
package me.fenrara.redeemplus.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.util.SoundUtil;
import me.fenrara.redeemplus.util.TimeParser;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * 負責管理 RedeemPLUS 的設定檔。
 */
public final class ConfigManager {

    private final RedeemPLUS plugin;
    /**
     * Both the file and the loaded configuration are set by load and replaced on each reload.
     */
    private File configFile;
    private FileConfiguration config;

    public ConfigManager(@NotNull RedeemPLUS plugin) {
        this.plugin = plugin;
    }

    /**
     * 載入設定檔。
     */
    public void load() {
        try {
            // 載入 config.yml
            configFile = new File(plugin.getDataFolder(), "config.yml");
            // saveResource is called with replace set to false, and only when the file is absent,
            // so an edited file on disk is never overwritten.
            if (!configFile.exists()) {
                plugin.saveResource("config.yml", false);
            }
            config = YamlConfiguration.loadConfiguration(configFile);

            // 確認預設值
            InputStream defaultStream = plugin.getResource("config.yml");
            if (defaultStream != null) {
                YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(defaultStream)
                );
                // Attaches the jar's copy as the defaults source, while each getter below still
                // passes its own hard-coded fallback.
                config.setDefaults(defaultConfig);
            }
        } catch (Exception e) {
            // Any failure in the steps above ends here, and config becomes an empty configuration,
            // so every getter returns its hard-coded fallback.
            plugin.getLogger().log(Level.WARNING,
                    "Failed to load config.yml, using defaults: " + e.getMessage(), e);
            config = new YamlConfiguration();
        }
    }

    /**
     * 重新載入設定檔。
     */
    public void reload() {
        // load assigns a new configuration object, so code that kept an earlier getConfig() result
        // keeps reading the old values.
        load();
    }

    /**
     * 取得當前設定檔。
     */
    @NotNull
    public FileConfiguration getConfig() {
        // Guards against reads before load, so getters return their fallbacks instead of throwing.
        if (config == null) {
            config = new YamlConfiguration();
        }
        return config;
    }

    /**
     * 取得訊息前綴。
     */
    @NotNull
    public String getPrefix() {
        return getConfig().getString("prefix", "<gray>[<gradient:#4facfe:#00f2fe>RedeemPLUS</gradient>]</gray> ");
    }

    /**
     * 檢查音效功能是否啟用。
     */
    public boolean isSoundEnabled() {
        return getConfig().getBoolean("sounds.enabled", true);
    }

    /**
     * 取得指定路徑的音效字串（原始 config 值）。
     * 呼叫端可自行使用 SoundUtil 進行播放。
     *
     * @param path 音效鍵路徑，例如 "broadcast" 或 "use"
     * @return 音效字串（可能為空），若未設定則回傳空字串
     */
    public String getSoundString(@NotNull String path) {
        // The key is prefixed with "sounds.", so "use" reads "sounds.use", and a missing key gives
        // an empty string.
        return getConfig().getString("sounds." + path, "");
    }

    /**
     * 播放音效給指定玩家（音效停用時不播放）。
     *
     * @param player 要播放音效給的玩家
     * @param soundPath 在 config 裡的路徑，如 "broadcast" 或 "use"
     */
    public void playSound(@NotNull Player player, @NotNull String soundPath) {
        // The toggle is read on every call, so a reload changes it without any other step.
        if (!isSoundEnabled()) return;

        String soundStr = getSoundString(soundPath);
        SoundUtil.play(player, soundStr, plugin.getLogger());
    }

    /**
     * 取得 GUI 大小，無效時回退為 54。
     */
    public int getGuiSize() {
        int size = getConfig().getInt("gui.size", 54);
        // Inventory sizes must be whole rows of 9 from 9 to 54, so 27 is kept while 30, 63 and 0
        // all become 54, with a warning logged on each call.
        if (size % 9 != 0 || size < 9 || size > 54) {
            plugin.getLogger().warning("Invalid gui.size " + size + ", falling back to 54");
            return 54;
        }
        return size;
    }

    /**
     * 取得 GUI 的名稱。
     */
    @NotNull
    public String getGuiTitle() {
        return getConfig().getString("gui.title", "<gradient:#4facfe:#00f2fe><bold>Reward Preview</bold></gradient> <gray>-</gray> <white>{code}</white>");
    }

    /**
     * 取得是否啟用 metrics。
     */
    public boolean isMetricsEnabled() {
        return getConfig().getBoolean("settings.metrics", true);
    }

    /**
     * 取得是否開啟更新檢查。
     */
    public boolean isUpdateCheckerEnabled() {
        return getConfig().getBoolean("settings.update-checker", true);
    }

    /**
     * 取得是否廣播新代碼。
     */
    public boolean isBroadcastOnCreate() {
        return getConfig().getBoolean("settings.broadcast-on-create", true);
    }

    /**
     * 取得是否廣播代碼使用訊息。
     */
    public boolean isBroadcastOnRedeem() {
        return getConfig().getBoolean("settings.broadcast-on-redeem", true);
    }

    /**
     * 取得最大代碼長度。
     */
    public int getMaxCodeLength() {
        return getConfig().getInt("settings.helper.max-code-length", 32);
    }

    /**
     * 取得最小代碼長度。
     */
    public int getMinCodeLength() {
        return getConfig().getInt("settings.helper.min-code-length", 2);
    }

    /**
     * 取得有效代碼格式的正規表達式。
     */
    @NotNull
    public String getCodePattern() {
        return getConfig().getString("settings.helper.code-pattern", "[a-zA-Z0-9-_]+");
    }

    /**
     * 取得 wizard 的逾時時間（分鐘）。
     */
    public int getWizardTimeoutMinutes() {
        return getConfig().getInt("settings.helper.wizard-timeout-minutes", 5);
    }

    /**
     * 取得預設代碼期限，若為 -1 表示永不過期。
     */
    public long getDefaultTimeLimit() {
        // 允許在 config 中使用數值或由 TimeParser 解析的時間字串
        Object obj = getConfig().get("settings.defaults.time-limit");
        // With no key at all, codes default to never expiring.
        if (obj == null) return -1L;
        if (obj instanceof Number) {
            // A number is read as its text, like a string below, so -1 means never.
            obj = String.valueOf(obj);
        }
        // "-1" must match exactly, while "infinite" and "never" ignore case; any other text goes
        // to TimeParser, and a null result also becomes -1.
        if (obj instanceof String s) {
            if (s.equals("-1") || s.equalsIgnoreCase("infinite") || s.equalsIgnoreCase("never")) return -1L;
            Long ms = TimeParser.parseToExpireTimestamp(s);
            return ms != null ? ms : -1L;
        }
        // Other value types, such as a list or a boolean, are treated as never expiring.
        return -1L;
    }

    /**
     * 取得預設代碼使用者限制，若為 -1 表示無限制。
     */
    public int getDefaultUserLimit() {
        return getConfig().getInt("settings.defaults.user-limit", -1);
    }

    /**
     * 取得預設代碼使用次數限制，若為 -1 表示無限制。
     */
    public int getDefaultUsageLimit() {
        // Unlike the user limit, a missing usage-limit key gives 1, not -1.
        return getConfig().getInt("settings.defaults.usage-limit", 1);
    }
}
