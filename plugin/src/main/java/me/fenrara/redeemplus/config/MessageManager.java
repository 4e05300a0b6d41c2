/*
 * Loads messages.yml the same way config.yml is loaded and turns message templates into Adventure
 * Components. Text goes through the same steps each time: {prefix} becomes the configured prefix,
 * then custom {key} placeholders are applied, then player placeholders if a viewer exists, and
 * finally MiniMessage parses it, with plain text used if parsing fails. Lookups join YAML lists
 * with newlines, so a message can be stored as several lines. The two broadcast methods send one
 * Component to every online player and to the console. The new-code broadcast builds its message
 * line by line to attach preview and redeem click actions, and the redeem broadcast searches three
 * key layouts for its template.
 */
package me.fenrara.redeemplus.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.model.RedeemCode;
import me.fenrara.redeemplus.util.PlaceholderParser;
import me.fenrara.redeemplus.util.TimeParser;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 負責管理 RedeemPLUS 的訊息，支援 MiniMessage 格式、默認值、動態替換。
 */
public final class MessageManager {

    private final RedeemPLUS plugin;
    private final ConfigManager configManager;
    /**
     * A single MiniMessage instance is used for all parsing and is also handed out by
     * getMiniMessage.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    private File messagesFile;
    /**
     * This stays null until load runs, and getConfig puts in an empty configuration if it is still
     * unset.
     */
    private FileConfiguration messagesConfig;

    public MessageManager(@NotNull RedeemPLUS plugin, @NotNull ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * 載入或重新載入訊息檔。
     */
    public void load() {
        try {
            // 讀取資料夾中的 messages.yml
            messagesFile = new File(plugin.getDataFolder(), "messages.yml");
            // The file is copied from the jar only when it is missing, so a file the user has
            // edited is kept.
            if (!messagesFile.exists()) {
                // 如果不存在，自內部資源建立一份
                plugin.saveResource("messages.yml", false);
            }

            messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);

            // 同時將 jar 內部預設檔加入目前的設定，以便抓預設值
            InputStream resourceStream = plugin.getResource("messages.yml");
            if (resourceStream != null) {
                YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(resourceStream)
                );
                // The jar's copy becomes the defaults section of the loaded messages.
                messagesConfig.setDefaults(defaultConfig);
            }
        } catch (Exception e) {
            // After a failure the messages are empty, so getRaw returns "" and getComponent shows
            // "Missing message: <path>" for every path.
            plugin.getLogger().log(Level.WARNING,
                    "Failed to load messages.yml: " + e.getMessage(), e);
            // 若失敗則使用空的設定
            messagesConfig = new YamlConfiguration();
        }
    }

    /**
     * 重新載入訊息檔。
     */
    public void reload() {
        load();
    }

    /**
     * 取得當前訊息設定檔。
     */
    @NotNull
    public FileConfiguration getConfig() {
        if (messagesConfig == null) {
            messagesConfig = new YamlConfiguration();
        }
        return messagesConfig;
    }

    /**
     * 取得原始訊息字串，未作 MiniMessage 解析。
     */
    @NotNull
    public String getRaw(@NotNull String path) {
        // A list value is joined with newlines, so ["a", "b"] becomes "a\nb", which MiniMessage
        // renders as two lines.
        if (getConfig().isList(path)) {
            List<String> list = getConfig().getStringList(path);
            // 將清單以換行串接（MiniMessage 支援多行文字）
            return String.join("\n", list);
        }
        String val = getConfig().getString(path);
        // A missing key gives an empty string, which getComponent treats as a missing message.
        return val != null ? val : "";
    }

    /**
     * 取得原始訊息字串，若不存在則回傳預設。
     */
    @NotNull
    public String getRawOrDefault(@NotNull String path, @NotNull String def) {
        if (getConfig().isList(path)) {
            List<String> list = getConfig().getStringList(path);
            // An empty list counts as missing here and returns def, whereas getRaw would return
            // "".
            return list.isEmpty() ? def : String.join("\n", list);
        }
        return getConfig().getString(path, def);
    }

    /**
     * 將任意訊息字串解析為 MiniMessage Component，並套用佔位符。
     * @param raw raw message string
     * @param placeholders map of placeholders to apply
     * @param viewer optional player for placeholder parsing
     */
    @NotNull
    public Component parse(@NotNull String raw, @NotNull Map<String, String> placeholders,@Nullable Player viewer) {
        // 套用特殊佔位符
        String processed = raw.replace("{prefix}", configManager.getPrefix());

        // 套用客制化佔位符
        processed = PlaceholderParser.applyCustomPlaceholders(processed, placeholders);

        // 如果有玩家，套用玩家相關佔位符
        if (viewer != null) {
            // The prefix is put in before the custom placeholders, so any {key} text inside the
            // prefix is also replaced. Player placeholders run last and only when there is a
            // viewer.
            processed = PlaceholderParser.parse(viewer, processed);
        }

        // 使用 MiniMessage 解析為 Component
        try {
            return miniMessage.deserialize(processed);
        } catch (Exception e) {
            // The log shows the original template, while the fallback shows the substituted text
            // as plain text with its tags still visible.
            plugin.getLogger().warning("Invalid MiniMessage at parse: " + raw + " -> " + e.getMessage());
            return Component.text(processed); // 若失敗返回純文字 fallback
        }
    }

    /**
     * @see #parse(String, Map, Player)
     */
    @NotNull
    public Component parse(@NotNull String raw, @NotNull Map<String, String> placeholders) {
        return parse(raw, placeholders, null);
    }

    /**
     * 取得指定路徑的 Component（使用 placeholders、viewer）。
     */
    @NotNull
    public Component getComponent(@NotNull String path, @NotNull Map<String, String> placeholders, @Nullable Player viewer) {
        String raw = getRaw(path);
        // An empty value from a missing key, an empty string or an empty list produces this
        // literal notice, which is not parsed by MiniMessage.
        if (raw.isEmpty()) {
            return Component.text("Missing message: " + path);
        }
        return parse(raw, placeholders, viewer);
    }

    /**
     * 取得指定路徑的 Component（使用 placeholders），不指定 viewer。
     */
    @NotNull
    public Component getComponent(@NotNull String path, @NotNull Map<String, String> placeholders) {
        return getComponent(path, placeholders, null);
    }

    /**
     * 取得指定路徑的 Component（使用 viewer），不使用自訂佔位符。
     */
    @NotNull
    public Component getComponent(@NotNull String path, @Nullable Player viewer) {
        return getComponent(path, Collections.emptyMap(), viewer);
    }

    /**
     * 發送指定路徑的訊息給命令發送者（套用佔位符）。
     */
    public void sendMessage(@NotNull CommandSender sender, @NotNull String path, @NotNull Map<String, String> placeholders) {
        // A sender that is not a player, such as the console, gets no viewer, so player
        // placeholders are skipped.
        Player viewer = sender instanceof Player player ? player : null;
        sender.sendMessage(getComponent(path, placeholders, viewer));
    }

    /**
     * 發送訊息給指定的命令發送者。
     *
     * @param sender 命令發送者
     * @param path 訊息路徑
     */
    public void sendMessage(@NotNull CommandSender sender, @NotNull String path) {
        sendMessage(sender, path, Collections.emptyMap());
    }

    /**
     * 傳送元件給指定的命令發送者（任意 Component）。
     *
     * @param sender 命令發送者
     * @param component 要發送的元件
     */
    public void sendComponent(@NotNull CommandSender sender, @NotNull Component component) {
        sender.sendMessage(component);
    }

    /**
     * 廣播新建立的代碼給所有在線玩家（包括 console）。
     */
    public void broadcastNewCode(@NotNull RedeemCode redeemCode) {
        // The broadcast goes out only when both messages.yml and config.yml allow it.
        if (!getConfig().getBoolean("messages.broadcast.enabled", true)) return; // skip broadcast totally

        if (!configManager.isBroadcastOnCreate()) return; // config-level suppression

        // 進行訊息內容組合
        String code = redeemCode.getCode();
        // The labels for never, expired and unlimited come from messages.yml, so the shown values
        // can be translated.
        String expire = TimeParser.formatExpiry(
                redeemCode.getExpireAt(),
                this.getRawOrDefault("messages.never-expire", "Never"),
                this.getRawOrDefault("messages.expired", "Expired")
        );
        String userLimitStr = TimeParser.formatLimit(
                redeemCode.getUserLimit(),
                this.getRawOrDefault("messages.unlimited", "Unlimited")
        );
        String usageLimitStr = TimeParser.formatLimit(
                redeemCode.getUsageLimit(),
                this.getRawOrDefault("messages.unlimited", "Unlimited")
        );

        // These keys fill {code}, {expire}, {userLimit} and {usageLimit} in the template before it
        // is split into lines.
        Map<String, String> ph = new HashMap<>();
        ph.put("code", code);
        ph.put("expire", expire);
        ph.put("userLimit", userLimitStr);
        ph.put("usageLimit", usageLimitStr);

        // Build raw template: prefer config-based raw template but allow simple line-based template entries
        String rawTemplate = this.getRawOrDefault("messages.broadcast.message",
            """
            <gradient:#00ff87:#60efff><bold>New Redeem Code</bold></gradient>
            <gray>A new redeem code is available.</gray>
            <yellow>Code:</yellow> <white>{code}</white>
            <yellow>Reward:</yellow> <green><u>[Preview]</u></green>
            <yellow>Expire:</yellow> <white>{expire}</white>
            <yellow>User Limit:</yellow> <white>{userLimit}</white>
            <yellow>Usage Limit:</yellow> <white>{usageLimit}</white>
            <gray>Redeem using</gray> <gold>/redeem {code}</gold>
            """);

        // 客制化佔位符要先處理，確保 {prefix} 與其他 {..} 在 MiniMessage parse 之前被替換，避免 parser 解析到無效 <...> 標籤
        String processed = PlaceholderParser.applyCustomPlaceholders(rawTemplate.replace("{prefix}", configManager.getPrefix()), ph);

        // Split the processed template by newlines; each line is parsed on its own so the preview and redeem parts can be clickable.
        String[] lines = processed.split("\n");
        // Each template line becomes one Component here, and they are joined with newline
        // Components after the loop.
        List<Component> lineComponents = new ArrayList<>();

        // preview label stays configurable; clicking still triggers preview command
        String previewLabel = this.getRawOrDefault("messages.broadcast.preview-text", "[Preview]");
        // The hover text is parsed as MiniMessage just as it is, with no placeholders applied.
        String previewHoverRaw = this.getRawOrDefault("messages.broadcast.preview-hover", "<gray>Click to preview reward</gray>");

        for (String line : lines) {
            // If line contains preview marker (either default token or configured preview label), create clickable preview component
            if (line.contains("[Preview]") || line.contains(previewLabel)) {
                // Build the preview component (keeps clickable semantics)
                Component previewComp = miniMessage.deserialize("<green><u>" + escapeMiniTag(previewLabel) + "</u></green>")
                        .clickEvent(ClickEvent.runCommand("/redeemplus preview " + code))
                        .hoverEvent(HoverEvent.showText(miniMessage.deserialize(previewHoverRaw)));

                // Determine token to find in the line so we can split. Prefer configured label if present
                String token = line.contains("[Preview]") ? "[Preview]" : previewLabel;
                // The configured label wins whenever the line contains it. With label "[View]", a
                // line holding both "[View]" and "[Preview]" is split at "[View]", and a line
                // holding only "[Preview]" is split at "[Preview]".
                if (line.contains(previewLabel) && !previewLabel.equals(token)) token = previewLabel;

                // Only the first occurrence becomes clickable, and later occurrences stay inside
                // the after text as ordinary text.
                int idx = line.indexOf(token);
                if (idx >= 0) {
                    // For the default line "<yellow>Reward:</yellow>
                    // <green><u>[Preview]</u></green>", the before part is
                    // "<yellow>Reward:</yellow> <green><u>" and the after part is "</u></green>".
                    // Styles opened in before do not carry to the sibling preview Component, which
                    // has its own green underline.
                    String before = line.substring(0, idx);
                    String after = line.substring(idx + token.length());

                    Component beforeComp;
                    try { beforeComp = miniMessage.deserialize(before); } catch (Exception ex) { beforeComp = Component.text(before); }
                    Component afterComp;
                    try { afterComp = miniMessage.deserialize(after); } catch (Exception ex) { afterComp = Component.text(after); }

                    // Combine before + previewComp + after
                    lineComponents.add(Component.empty().append(beforeComp).append(previewComp).append(afterComp));
                    // Skipping ahead means a line holding both a preview marker and the redeem
                    // command gets only the preview click.
                    continue;
                }
            }

            // Regular line: parse MiniMessage and make the whole line clickable if it contains "/redeem {code}"
            Component lineComp;
            try {
                lineComp = miniMessage.deserialize(line);
            } catch (Exception ex) {
                lineComp = Component.text(line);
            }

            // The match works because the placeholders were already replaced, so "/redeem {code}"
            // in the template has become "/redeem ABC" for code ABC. Any other wording gets no
            // click action.
            String redeemToken = "/redeem " + code;
            if (line.contains(redeemToken)) {
                lineComp = lineComp.clickEvent(ClickEvent.runCommand("/redeem " + code))
                        .hoverEvent(HoverEvent.showText(miniMessage.deserialize("<gray>Click to redeem <white>" + code + "</white></gray>")));
            }

            lineComponents.add(lineComp);
        }

        // Join lines with newline() to keep multi-line layout.
        Component broadcast = Component.join(Component.newline(), lineComponents);

        // send to all players and console
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Each player gets the message and then the "broadcast" sound, and the sound is still
            // subject to sounds.enabled.
            p.sendMessage(broadcast);
            configManager.playSound(p, "broadcast");
        }
        // The console gets the same Component once, with no sound.
        Bukkit.getConsoleSender().sendMessage(broadcast);
    }

    /**
     * 廣播代碼兌換使用情報給所有線上玩家（包括 console）。
     */
    public void broadcastRedeemUse(@NotNull Player player, @NotNull String code) {
        // config-level gating
        if (!configManager.isBroadcastOnRedeem()) return;

        // Three key layouts are checked in order, and the first one that gives a non-empty message
        // wins, with enabled taken from that same layout. If the first layout has a flag but an
        // empty message, a later layout's flag replaces it.
        boolean enabled = true;
        String rawMsg = null;

        if (getConfig().contains("messages.broadcast.on-redeem.enabled")) {
            enabled = getConfig().getBoolean("messages.broadcast.on-redeem.enabled", true);
            rawMsg = getRaw("messages.broadcast.on-redeem.message");
        }

        if ((rawMsg == null || rawMsg.isEmpty()) && getConfig().contains("messages.redeem.broadcast.message")) {
            enabled = getConfig().getBoolean("messages.redeem.broadcast.enabled", true);
            rawMsg = getRaw("messages.redeem.broadcast.message");
        }

        if ((rawMsg == null || rawMsg.isEmpty()) && getConfig().contains("messages.redeem.broadcast")) {
            Object val = getConfig().get("messages.redeem.broadcast");
            // The oldest layout stores the message directly at messages.redeem.broadcast. If that
            // key is a section rather than a string, nothing changes here.
            if (val instanceof String message) {
                rawMsg = message;
                enabled = getConfig().getBoolean("messages.redeem.broadcast-enabled", true);
            }
        }

        if (!enabled) return;
        // If no layout gives usable text, a built-in English template with {prefix}, {player} and
        // {code} is used.
        if (rawMsg == null || rawMsg.isBlank()) rawMsg = "{prefix}<gray>[RedeemPlus] <white>{player}</white> have used the redeem code <white>{code}</white>.</gray>";

        Map<String, String> ph = new HashMap<>();
        ph.put("player", player.getName());
        ph.put("code", code);

        // The redeeming player is the viewer, so player placeholders resolve for them, and that
        // same Component is sent to everyone.
        Component comp = parse(rawMsg, ph, player);
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(comp);
        }
        Bukkit.getConsoleSender().sendMessage(comp);
    }

    /**
     * Backslashes are doubled first and then "<" becomes "\<", so "a<b" becomes "a\<b" and "\x"
     * becomes "\\x". Doing it the other way round would double the backslash just added.
     */
    private static String escapeMiniTag(@NotNull String input) {
        // Simple minimal escape for MiniMessage tags: protect '\' and '<' characters
        return input.replace("\\", "\\\\").replace("<", "\\<");
    }

    /**
     * 提供外部存取 MiniMessage 實體（爲進階需求）。
     */
    @NotNull
    public MiniMessage getMiniMessage() {
        // This is the same instance used for all parsing inside this manager.
        return miniMessage;
    }
}
