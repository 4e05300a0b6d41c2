/*
 * Handles the admin command, where every subcommand needs redeemplus.admin and the lowercased
 * first argument picks a handler. Missing or unknown subcommands show help. Listing, info and
 * delete read or change codes through RedeemManager and render MiniMessage templates from
 * MessageManager with placeholder maps. reload runs plugin.reloadAll and preview opens a GUI
 * through GUIManager. confirm, cancel and previewdraft hand the player to WizardManager, which
 * owns the draft flow. Tab completion suggests subcommands and, for delete, info and preview,
 * stored code names.
 */
package me.fenrara.redeemplus.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.config.ConfigManager;
import me.fenrara.redeemplus.config.MessageManager;
import me.fenrara.redeemplus.manager.GUIManager;
import me.fenrara.redeemplus.manager.RedeemManager;
import me.fenrara.redeemplus.manager.RewardManager;
import me.fenrara.redeemplus.manager.WizardManager;
import me.fenrara.redeemplus.model.RedeemCode;
import me.fenrara.redeemplus.util.TimeParser;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 管理员命令 (/redeemplus reload|list|delete|info|preview|confirm|cancel|previewdraft)
 */
public final class RedeemPlusCommandExecutor implements CommandExecutor, TabCompleter {

    private final RedeemPLUS plugin;
    private final RedeemManager redeemManager;
    private final RewardManager rewardManager;
    private final WizardManager wizardManager;
    private final GUIManager guiManager;
    private final ConfigManager configManager;
    private final MessageManager messageManager;

    public RedeemPlusCommandExecutor(
            @NotNull RedeemPLUS plugin,
            @NotNull RedeemManager redeemManager,
            @NotNull RewardManager rewardManager,
            @NotNull WizardManager wizardManager,
            @NotNull GUIManager guiManager,
            @NotNull ConfigManager configManager,
            @NotNull MessageManager messageManager) {
        this.plugin = plugin;
        this.redeemManager = redeemManager;
        this.rewardManager = rewardManager;
        this.wizardManager = wizardManager;
        this.guiManager = guiManager;
        this.configManager = configManager;
        this.messageManager = messageManager;
    }

    /**
     * Always returns true; a missing code argument is answered with messages.wizard.invalid-usage,
     * not with Bukkit's usage text.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, 
                            @NotNull String label, @NotNull String[] args) {
        
        // 检查权限
        if (!sender.hasPermission("redeemplus.admin")) {
            messageManager.sendMessage(sender, "messages.no-permission");
            return true;
        }

        // 如果没有参数，显示帮助
        if (args.length == 0) {
            handleHelp(sender);
            return true;
        }

        // Lowercasing with Locale.ROOT means "INFO" always becomes "info". A locale-dependent
        // lowercase could turn "I" into a different letter and match no case.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "reload" -> handleReload(sender);
            case "list" -> handleList(sender);
            // "remove" and "del" are aliases for delete; the second argument is passed on as the
            // code exactly as typed.
            case "delete", "remove", "del" -> {
                if (args.length < 2) {
                    messageManager.sendMessage(sender, "messages.wizard.invalid-usage");
                    return true;
                }
                handleDelete(sender, args[1]);
            }
            case "info" -> {
                if (args.length < 2) {
                    messageManager.sendMessage(sender, "messages.wizard.invalid-usage");
                    return true;
                }
                handleInfo(sender, args[1]);
            }
            // The player check comes before the argument check, so the console gets player-only
            // even when it gives no code; players without a code get invalid-usage.
            case "preview", "show" -> {
                if (sender instanceof Player player) {
                    if (args.length < 2) {
                        messageManager.sendMessage(sender, "messages.wizard.invalid-usage");
                        return true;
                    }
                    handlePreview(player, args[1]);
                } else {
                    messageManager.sendMessage(sender, "messages.player-only");
                    return true;
                }
            }
            // confirm, cancel and previewdraft take no further arguments; any extra words are
            // ignored.
            case "confirm" -> {
                if (sender instanceof Player player) {
                    handleConfirm(player);
                } else {
                    messageManager.sendMessage(sender, "messages.player-only");
                    return true;
                }
            }
            case "cancel" -> {
                if (sender instanceof Player player) {
                    handleCancel(player);
                } else {
                    messageManager.sendMessage(sender, "messages.player-only");
                    return true;
                }
            }
            case "previewdraft" -> {
                if (sender instanceof Player player) {
                    handlePreviewDraft(player);
                } else {
                    messageManager.sendMessage(sender, "messages.player-only");
                    return true;
                }
            }
            // Also covers an explicit "help", which has no case of its own.
            default -> handleHelp(sender);
        }

        return true;
    }

    /**
     * 处理 /redeemplus reload 命令
     */
    public void handleReload(@NotNull CommandSender sender) {
        try {
            // Any exception from reloadAll is reported to the sender instead of reaching Bukkit.
            // String.valueOf turns a null exception message into "null", which matters because
            // Map.of throws on null values.
            plugin.reloadAll();
            // The count is read after the reload, so it reflects the freshly loaded codes.
            Map<String, String> ph = Map.of("count", String.valueOf(redeemManager.getCount()));
            messageManager.sendMessage(sender, "messages.reload-success", ph);
        } catch (Exception e) {
            messageManager.sendMessage(sender, "messages.reload-fail", 
                    Map.of("error", String.valueOf(e.getMessage())));
        }
    }

    /**
     * 处理 /redeemplus list 命令
     */
    public void handleList(@NotNull CommandSender sender) {
        Collection<RedeemCode> all = redeemManager.getAll();

        // With no codes only list-empty is sent, and the header is skipped.
        if (all.isEmpty()) {
            messageManager.sendMessage(sender, "messages.admin.list-empty");
            return;
        }

        Map<String, String> headerPh = Map.of("count", String.valueOf(all.size()));
        sender.sendMessage(messageManager.getComponent("messages.admin.list-header", headerPh));

        // The fallback labels are resolved once here and reused for every entry, not looked up per
        // code.
        String never = messageManager.getRawOrDefault("messages.never-expire", "Never");
        String expired = messageManager.getRawOrDefault("messages.expired", "Expired");
        String unlimited = messageManager.getRawOrDefault("messages.unlimited", "Unlimited");

        for (RedeemCode code : all) {
            Map<String, String> ph = new HashMap<>();
            ph.put("code", code.getCode());
            ph.put("used", String.valueOf(code.getTotalUsage()));
            ph.put("usageLimit", TimeParser.formatLimit(code.getUsageLimit(), unlimited));
            ph.put("users", String.valueOf(code.getRedeemedUserCount()));
            ph.put("userLimit", TimeParser.formatLimit(code.getUserLimit(), unlimited));
            // Expiry formatting gets both labels, so one call can yield the never, expired or a
            // formatted value.
            ph.put("expire", TimeParser.formatExpiry(code.getExpireAt(), never, expired));

            // The sender is passed as the player context only when it is a Player; the console
            // gets null.
            Component line = messageManager.getComponent("messages.admin.list-entry", ph,
                    sender instanceof Player player ? player : null);
            // Each entry becomes clickable and runs "/redeemplus info <code>" for its own code.
            // The hover text is fixed English and does not come from the message file.
            line = line
                    .clickEvent(ClickEvent.runCommand("/redeemplus info " + code.getCode()))
                    .hoverEvent(HoverEvent.showText(messageManager.getMiniMessage()
                            .deserialize("<gray>Click to view info</gray>")));

            sender.sendMessage(line);
        }
    }

    /**
     * 处理 /redeemplus delete <code> 命令
     */
    public void handleDelete(@NotNull CommandSender sender, @NotNull String code) {
        // The result only chooses between the success and fail messages, and both carry the code
        // as typed.
        if (redeemManager.delete(code)) {
            messageManager.sendMessage(sender, "messages.admin.delete-success", 
                    Map.of("code", code));
        } else {
            messageManager.sendMessage(sender, "messages.admin.delete-fail", 
                    Map.of("code", code));
        }
    }

    /**
     * 处理 /redeemplus info <code> 命令
     */
    public void handleInfo(@NotNull CommandSender sender, @NotNull String codeId) {
        Optional<RedeemCode> opt = redeemManager.get(codeId);

        if (opt.isEmpty()) {
            // An unknown code is reported with the delete-fail message and its code placeholder,
            // the same message handlePreview uses.
            messageManager.sendMessage(sender, "messages.admin.delete-fail", 
                    Map.of("code", codeId));
            return;
        }

        RedeemCode rc = opt.get();
        String never = messageManager.getRawOrDefault("messages.never-expire", "Never");
        String expired = messageManager.getRawOrDefault("messages.expired", "Expired");
        String unlimited = messageManager.getRawOrDefault("messages.unlimited", "Unlimited");

        sender.sendMessage(messageManager.getComponent("messages.admin.info-header",
                Map.of("code", rc.getCode()), sender instanceof Player player ? player : null));

        // Every detail row reuses the info-line template with a "key" and "value" pair. Each row
        // gets a fresh map, so values never carry over from the row before.
        Map<String, String> ph = new HashMap<>();
        ph.put("key", "Code"); ph.put("value", rc.getCode());
        sender.sendMessage(messageManager.getComponent("messages.admin.info-line", ph));

        ph = new HashMap<>();
        ph.put("key", "Expire");
        ph.put("value", TimeParser.formatExpiry(rc.getExpireAt(), never, expired));
        sender.sendMessage(messageManager.getComponent("messages.admin.info-line", ph));

        ph = new HashMap<>();
        ph.put("key", "Usage Limit");
        ph.put("value", TimeParser.formatLimit(rc.getUsageLimit(), unlimited));
        sender.sendMessage(messageManager.getComponent("messages.admin.info-line", ph));

        ph = new HashMap<>();
        ph.put("key", "User Limit");
        ph.put("value", TimeParser.formatLimit(rc.getUserLimit(), unlimited));
        sender.sendMessage(messageManager.getComponent("messages.admin.info-line", ph));

        ph = new HashMap<>();
        ph.put("key", "Total Uses"); ph.put("value", String.valueOf(rc.getTotalUsage()));
        sender.sendMessage(messageManager.getComponent("messages.admin.info-line", ph));

        ph = new HashMap<>();
        ph.put("key", "Redeemed Users");
        ph.put("value", String.valueOf(rc.getRedeemedUserCount()));
        sender.sendMessage(messageManager.getComponent("messages.admin.info-line", ph));

        if (sender instanceof Player player) {
            // The configured items line is built first and is used unless the raw template
            // contains "[Preview]".
            Component itemsLine = messageManager.getComponent("messages.admin.info-items",
                    Map.of("count", String.valueOf(rc.getRewardItems().size())), player);

            Component previewBtn = messageManager.getMiniMessage()
                    .deserialize("<green><u>[Preview]</u></green>")
                    .clickEvent(ClickEvent.runCommand("/redeemplus preview " + rc.getCode()))
                    .hoverEvent(HoverEvent.showText(messageManager.getMiniMessage()
                            .deserialize("<gray>Click to preview</gray>")));

            Component combined;
            try {
                String raw = messageManager.getRaw("messages.admin.info-items");
                // When the raw info-items template contains "[Preview]", for example, and the code
                // has 3 reward items, the row is replaced by a fixed "Items: 3 item(s)" line with
                // a clickable [Preview] button that runs "/redeemplus preview <code>".
                if (raw.contains("[Preview]")) {
                    combined = messageManager.getMiniMessage()
                            .deserialize("<yellow>Items:</yellow> <white>" + rc.getRewardItems().size() + " item(s)</white> ")
                            .append(previewBtn);
                } else {
                    combined = itemsLine;
                }
            } catch (Exception ignored) {
                // If reading the raw template throws, the configured items line is used instead.
                combined = itemsLine;
            }

            sender.sendMessage(combined);
        } else {
            // The console gets only the templated count, with no clickable button and no player
            // context.
            sender.sendMessage(messageManager.getComponent("messages.admin.info-items",
                    Map.of("count", String.valueOf(rc.getRewardItems().size()))));
        }

        // The commands section appears only when the code has reward commands: a header with the
        // count, then one entry line per command.
        if (!rc.getRewardCommands().isEmpty()) {
            sender.sendMessage(messageManager.getComponent("messages.admin.info-commands",
                    Map.of("count", String.valueOf(rc.getRewardCommands().size())),
                    sender instanceof Player player ? player : null));

            for (String cmd : rc.getRewardCommands()) {
                sender.sendMessage(messageManager.getComponent("messages.admin.info-command-entry",
                        Map.of("command", cmd),
                        sender instanceof Player player ? player : null));
            }
        }
    }

    /**
     * 处理 /redeemplus preview <code> 命令
     */
    public void handlePreview(@NotNull Player player, @NotNull String codeId) {
        Optional<RedeemCode> opt = redeemManager.get(codeId);
        if (opt.isEmpty()) {
            messageManager.sendMessage(player, "messages.admin.delete-fail", 
                    Map.of("code", codeId));
            return;
        }
        RedeemCode rc = opt.get();

        // The notice is sent before the GUI opens, so the player sees it even if opening fails.
        messageManager.sendMessage(player, "messages.admin.preview-coming",
                Map.of("code", rc.getCode()));

        // The GUI gets the code name and the reward items view from RedeemCode.
        guiManager.openPreview(player, rc.getCode(), rc.getRewardItemsView());
    }

    /**
     * 处理 /redeemplus confirm 命令
     * 确认创建兑换码（通过Wizard系统）
     */
    public void handleConfirm(@NotNull Player player) {
        // Confirming happens entirely in WizardManager; this command only routes the player there.
        wizardManager.confirm(player);
    }

    /**
     * 处理 /redeemplus cancel 命令
     * 取消草稿创建（通过Wizard系统）
     */
    public void handleCancel(@NotNull Player player) {
        // Cancelling is also handled inside WizardManager.
        wizardManager.cancel(player);
    }

    /**
     * 处理 /redeemplus previewdraft 命令
     * 打开草稿预览GUI
     */
    public void handlePreviewDraft(@NotNull Player player) {
        // The draft preview GUI is opened by WizardManager, not by GUIManager as in handlePreview.
        wizardManager.openDraftPreview(player);
    }

    /**
     * 处理帮助信息显示
     */
    public void handleHelp(@NotNull CommandSender sender) {
        String rawHelp = messageManager.getRaw("messages.admin.help");
        // An empty help message falls back to the built-in MiniMessage text, so help is never
        // blank.
        if (rawHelp.isEmpty()) {
            rawHelp =
                    "<gold><bold>RedeemPLUS Help</bold></gold>\n" +
                            "<yellow>/redeem <code></yellow>\n" +
                            "<yellow>/createredeem <code></yellow>\n" +
                            "<yellow>/redeemplus reload|list|delete|info|preview</yellow>";
        }
        // Help is parsed with no placeholders, and the player context is given only for players.
        sender.sendMessage(messageManager.parse(rawHelp, Collections.emptyMap(),
                sender instanceof Player player ? player : null));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, 
                                               @NotNull String alias, @NotNull String[] args) {
        
        // This method checks no permission. The list has "help", which the default branch handles,
        // but leaves out previewdraft and the aliases.
        if (args.length == 1) {
            // 子命令补全
            String prefix = args[0].toLowerCase();
            List<String> subs = List.of("reload", "list", "delete", "info", "preview", "confirm", "cancel", "help");
            List<String> filtered = new ArrayList<>();
            for (String s : subs) {
                // Subcommand names are already lowercase, so comparing with the lowercased prefix
                // ignores the case of what was typed.
                if (s.startsWith(prefix)) {
                    filtered.add(s);
                }
            }
            return filtered;
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // 对兑换码相关命令的补全
            if (List.of("delete", "info", "preview").contains(sub)) {
                String prefix = args[1].toLowerCase();
                List<String> codes = redeemManager.getAllCodes();
                List<String> filtered = new ArrayList<>();
                for (String c : codes) {
                    // Matching ignores case but returns the stored name, so "w" suggests
                    // "WELCOME2024" unchanged.
                    if (c.toLowerCase().startsWith(prefix)) {
                        filtered.add(c);
                    }
                }
                return filtered;
            }
        }

        // Anything past the second argument, and unrelated subcommands, get no suggestions.
        return Collections.emptyList();
    }
}
