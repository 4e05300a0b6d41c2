/*
 * Holds one creation draft per player, keyed by UUID, and walks that player through a chat-driven
 * wizard. In step one the player either adds their current inventory as reward items or skips, and
 * in step two they enter comma-separated commands or skip. The confirmation step then shows a
 * clickable summary whose buttons run the preview, confirm and cancel subcommands. Expired
 * sessions are dropped only when they are looked up. Confirming rechecks that the code is still
 * free, saves it through RedeemManager, ends the session and broadcasts the new code.
 */
package me.fenrara.redeemplus.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.config.ConfigManager;
import me.fenrara.redeemplus.config.MessageManager;
import me.fenrara.redeemplus.model.RedeemCode;
import me.fenrara.redeemplus.session.WizardSession;
import me.fenrara.redeemplus.util.TimeParser;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * 交互式创建向导管理器。
 * <p>
 * 管理所有活动创建会话，处理两步交互流程。
 * 线程安全：使用 ConcurrentHashMap。
 * </p>
 */
public final class WizardManager {

    /**
     * Collaborators come from the constructor; here the plugin is used only for its logger,
     * RedeemManager for the existence check and the save, and GUIManager for the draft preview.
     */
    private final RedeemPLUS plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final RedeemManager redeemManager;
    private final GUIManager guiManager;
    private final RewardManager rewardManager;

    /**
     * At most one draft per player UUID; put in startSession replaces any earlier draft, and
     * entries leave only through removal, a timed-out lookup or clearAll.
     */
    private final Map<UUID, WizardSession> sessions = new ConcurrentHashMap<>();
    /**
     * Used for the fixed English prompts and for the button markup built around escaped text.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public WizardManager(@NotNull RedeemPLUS plugin,
                         @NotNull ConfigManager configManager,
                         @NotNull MessageManager messageManager,
                         @NotNull RedeemManager redeemManager,
                         @NotNull GUIManager guiManager,
                         @NotNull RewardManager rewardManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.redeemManager = redeemManager;
        this.guiManager = guiManager;
        this.rewardManager = rewardManager;
    }

    // --- Session Management ---

    /**
     * 检查玩家是否有活动的向导会话。
     */
    public boolean hasSession(@NotNull UUID uuid) {
        // The timeout in minutes is read from the config on every check, so a changed setting also
        // applies to sessions already open.
        WizardSession session = sessions.get(uuid);
        if (session == null) return false;
        // Nothing in this class sweeps sessions on a schedule, so a timed-out session is removed
        // here, on its first lookup after expiry.
        if (session.isTimedOut(configManager.getWizardTimeoutMinutes())) {
            sessions.remove(uuid);
            return false;
        }
        return true;
    }

    /**
     * 获取玩家的会话，如果超时则返回 null。
     */
    public WizardSession getSession(@NotNull UUID uuid) {
        // Same lazy expiry as hasSession; callers get null for both a missing and a timed-out
        // session and treat them alike.
        WizardSession session = sessions.get(uuid);
        if (session == null) return null;
        if (session.isTimedOut(configManager.getWizardTimeoutMinutes())) {
            sessions.remove(uuid);
            return null;
        }
        return session;
    }

    /**
     * 开始一个新的创建会话，直接跳到 STEP1（物品输入）。
     */
    public void startSession(@NotNull Player player, @NotNull String code,
                             int userLimit, int usageLimit, long expireAt) {
        // The constructor takes expireAt, usageLimit, userLimit in that order, which differs from
        // this method's userLimit, usageLimit, expireAt parameter order.
        WizardSession session = new WizardSession(code, expireAt, usageLimit, userLimit);
        // Replacing an existing entry silently discards that player's earlier draft and whatever
        // step it had reached.
        sessions.put(player.getUniqueId(), session);
        sendStep1(player);
        configManager.playSound(player, "wizard-step");
    }

    /**
     * 移除会话。
     */
    public void removeSession(@NotNull UUID uuid) {
        sessions.remove(uuid);
    }

    // --- Input Handling ---

    /**
     * 处理聊天输入的统一入口。
     * 根据当前步骤路由到相应的处理器。
     */
    public void handleChatInput(@NotNull Player player, @NotNull String message) {
        UUID uuid = player.getUniqueId();
        // Chat from players with no live session returns here without any reply.
        WizardSession session = getSession(uuid);
        if (session == null) return;

        // Keywords are matched trimmed and lower-cased, so " Cancel " ends the session at any
        // step.
        String lower = message.trim().toLowerCase(Locale.ROOT);

        // 全局取消命令
        if (lower.equals("cancel")) {
            removeSession(uuid);
            messageManager.sendMessage(player, "messages.wizard.cancelled");
            configManager.playSound(player, "cancel");
            return;
        }

        switch (session.getStep()) {
            case STEP1_ITEMS -> handleStep1(player, session, lower);
            // Step two receives the raw message, not the lower-cased copy, so commands keep their
            // original letter case.
            case STEP2_COMMANDS -> handleStep2(player, session, message);
            case CONFIRMATION -> {
                // 确认阶段需要通过按钮或命令完成，不接受聊天输入
                player.sendMessage(miniMessage.deserialize("<gray>Please use the confirmation buttons.</gray>"));
            }
            // Any other step ignores chat input without a reply.
            default -> { /* 其他步骤不处理聊天输入 */ }
        }
    }

    // --- Step 1: Items ---

    private void handleStep1(@NotNull Player player, @NotNull WizardSession session, @NotNull String lowerInput) {
        // Skipping stores an empty list and sends the same empty message with count 0 that done
        // sends for an empty inventory.
        if (lowerInput.equals("skip")) {
            // 跳过物品输入
            session.setItems(Collections.emptyList());
            Map<String, String> ph = Map.of("count", "0");
            messageManager.sendMessage(player, "messages.wizard.step1-done-empty", ph);
            proceedToStep2(player, session);
            return;
        }

        if (lowerInput.equals("done")) {
            // 从玩家背包收集物品
            List<ItemStack> allItems = new ArrayList<>();
            // Every slot the inventory reports is scanned; null and air slots are skipped, and
            // each stack is cloned so later changes to the player's items do not alter the draft.
            // The items stay in the inventory.
            for (ItemStack stack : player.getInventory().getContents()) {
                if (stack != null && !stack.getType().isAir()) {
                    allItems.add(stack.clone());
                }
            }

            if (allItems.isEmpty()) {
                messageManager.sendMessage(player, "messages.wizard.step1-done-empty", Map.of("count", "0"));
            } else {
                // The count is the number of stacks, not items: two stacks of 64 give count 2.
                Map<String, String> ph = Map.of("count", String.valueOf(allItems.size()));
                messageManager.sendMessage(player, "messages.wizard.step1-done-success", ph);
            }
            // An empty list is stored as well, so done with an empty inventory moves on exactly
            // like skip.
            session.setItems(allItems);
            proceedToStep2(player, session);
            return;
        }

        // 无效输入
        player.sendMessage(miniMessage.deserialize(
                "<red>Invalid input. Type <green>done</green>, <yellow>skip</yellow> or <red>cancel</red></red>"));
    }

    private void proceedToStep2(@NotNull Player player, @NotNull WizardSession session) {
        // The step is set before the prompt is sent, so any chat that arrives after the prompt is
        // already routed to step two.
        session.setStep(WizardSession.Step.STEP2_COMMANDS);
        sendStep2(player);
        configManager.playSound(player, "wizard-step");
    }

    // --- Step 2: Commands ---

    private void handleStep2(@NotNull Player player, @NotNull WizardSession session, @NotNull String rawInput) {
        // Keywords are checked on a trimmed, lower-cased copy, while the command text below is
        // split from the raw input.
        String lower = rawInput.trim().toLowerCase(Locale.ROOT);

        if (lower.equals("skip")) {
            // 跳过命令设置
            session.setCommands(Collections.emptyList());
            messageManager.sendMessage(player, "messages.wizard.step2-skip");
            proceedToConfirmation(player, session);
            return;
        }

        if (lower.equals("cancel")) {
            // 取消会话
            removeSession(player.getUniqueId());
            messageManager.sendMessage(player, "messages.wizard.cancelled");
            configManager.playSound(player, "cancel");
            return;
        }

        // 解析命令列表
        String[] split = rawInput.split(",");
        List<String> commands = new ArrayList<>();
        for (String cmd : split) {
            String trimmed = cmd.trim();
            if (!trimmed.isEmpty()) {
                commands.add(trimmed);
            }
        }

        // Input made only of commas and spaces leaves the session in step two.
        if (commands.isEmpty()) {
            player.sendMessage(miniMessage.deserialize(
                    "<red>No valid commands found. Type <yellow>skip</yellow> or enter commands separated by commas.</red>"));
            return;
        }

        session.setCommands(commands);
        Map<String, String> ph = Map.of("count", String.valueOf(commands.size()));
        messageManager.sendMessage(player, "messages.wizard.step2-success", ph);
        proceedToConfirmation(player, session);
    }

    // --- Step 3 (Confirmation) ---

    private void proceedToConfirmation(@NotNull Player player, @NotNull WizardSession session) {
        // The step must be CONFIRMATION before the buttons are shown, because confirm rejects any
        // other step.
        session.setStep(WizardSession.Step.CONFIRMATION);
        showConfirmation(player, session);
        configManager.playSound(player, "wizard-complete");
    }

    private void sendStep1(@NotNull Player player) {
        player.sendMessage(messageManager.getComponent("messages.wizard.step1", player));
    }

    private void sendStep2(@NotNull Player player) {
        player.sendMessage(messageManager.getComponent("messages.wizard.step2", player));
    }

    /**
     * 显示草稿预览（创建完成后的总览）。
     * 包含 [Preview] 按钮（点击打开预览 GUI）
     * 以及确认和取消按钮。
     */
    public void showConfirmation(@NotNull Player player, @NotNull WizardSession session) {
        // Build placeholders
        Map<String, String> ph = new HashMap<>();
        // One placeholder map is shared by every summary line, hover and button below.
        ph.put("code", session.getCode());

        // These words are read with English fallbacks and passed to TimeParser, which formats the
        // expiry and both limits with them.
        String never = messageManager.getRawOrDefault("messages.never-expire", "Never");
        String expired = messageManager.getRawOrDefault("messages.expired", "Expired");
        String unlimited = messageManager.getRawOrDefault("messages.unlimited", "Unlimited");

        ph.put("expire", TimeParser.formatExpiry(session.getExpireAt(), never, expired));
        ph.put("usageLimit", TimeParser.formatLimit(session.getUsageLimit(), unlimited));
        ph.put("userLimit", TimeParser.formatLimit(session.getUserLimit(), unlimited));
        ph.put("commandCount", String.valueOf(session.getCommands().size()));
        // "count" here is the number of item stacks; the commands hover overrides it only in its
        // own copy of the map.
        ph.put("count", String.valueOf(session.getItems().size()));

        // Build the confirmation message line by line
        List<Component> lines = new ArrayList<>();

        // Header
        lines.add(messageManager.getComponent("messages.wizard.confirmation.header", ph, player));
        lines.add(Component.empty());

        // Summary lines
        lines.add(messageManager.getComponent("messages.wizard.confirmation.code", ph, player));
        lines.add(messageManager.getComponent("messages.wizard.confirmation.expire", ph, player));
        lines.add(messageManager.getComponent("messages.wizard.confirmation.usage-limit", ph, player));
        lines.add(messageManager.getComponent("messages.wizard.confirmation.user-limit", ph, player));
        lines.add(Component.empty());

        // Reward preview button
        Component previewButton = buildPreviewButton(player, ph);
        // Only the button carries the click and hover events; the text around it is plain.
        Component rewardLine = Component.empty()
                .append(miniMessage.deserialize("<yellow>Reward:</yellow> "))
                .append(previewButton)
                .append(miniMessage.deserialize(" <gray>(Click to view)</gray>"));
        lines.add(rewardLine);

        // Commands count with hover preview
        lines.add(buildCommandPreviewComponent(player, session, ph));

        // Warning if no rewards
        if (session.getItems().isEmpty() && session.getCommands().isEmpty()) {
            // The warning is informational: the code can still be confirmed with no items and no
            // commands.
            lines.add(messageManager.getComponent("messages.wizard.confirmation.no-rewards-warning", ph, player));
        }

        lines.add(Component.empty());

        // Confirmation buttons
        lines.add(buildConfirmationButtons(player, ph));

        // Join all lines and send
        player.sendMessage(Component.join(JoinConfiguration.newlines(), lines));
    }

    private Component buildPreviewButton(@NotNull Player player, @NotNull Map<String, String> ph) {
        String previewText = messageManager.getRawOrDefault(
                "messages.wizard.confirmation.preview-text", "[Preview]");
        String hoverRaw = messageManager.getRawOrDefault(
                "messages.wizard.confirmation.preview-hover", "<gray>Click to preview items</gray>");
        // Hover text goes through MessageManager with placeholders, so its configured markup
        // applies; the button label is escaped and shown literally.
        Component hover = messageManager.parse(hoverRaw, ph, player);

        Component button;
        try {
            // If deserializing throws, the label falls back to plain unstyled text, which still
            // gets the click and hover below.
            button = miniMessage.deserialize("<green><u>" + escape(previewText) + "</u></green>");
        } catch (Exception e) {
            button = Component.text(previewText);
        }

        // A click makes the client run /redeemplus previewdraft as the player, the same route as
        // typing it.
        return button
                .clickEvent(ClickEvent.runCommand("/redeemplus previewdraft"))
                .hoverEvent(HoverEvent.showText(hover));
    }

    private Component buildCommandPreviewComponent(@NotNull Player player,
                                                   @NotNull WizardSession session,
                                                   @NotNull Map<String, String> ph) {
        List<String> commands = session.getCommands();
        String headerRaw = messageManager.getRawOrDefault(
                "messages.wizard.confirmation.commands-hover-header",
                "<yellow>Commands ({count}):</yellow>");
        String emptyRaw = messageManager.getRawOrDefault(
                "messages.wizard.confirmation.commands-hover-empty",
                "<gray>No commands</gray>");

        Component hover;
        if (commands.isEmpty()) {
            hover = messageManager.parse(emptyRaw, ph, player);
        } else {
            // The shared map is copied so only this header's count becomes the command count: with
            // 3 item stacks and 2 commands the header shows 2 while ph keeps 3.
            Map<String, String> countPh = new HashMap<>(ph);
            countPh.put("count", String.valueOf(commands.size()));
            Component header = messageManager.parse(headerRaw, countPh, player);
            List<Component> cmdLines = new ArrayList<>();
            cmdLines.add(header);
            for (String cmd : commands) {
                Component line;
                try {
                    // Each command is escaped, so a command containing "<red>" shows those
                    // characters instead of turning red.
                    line = miniMessage.deserialize("<gray>-</gray> <white>" + escape(cmd) + "</white>");
                } catch (Exception e) {
                    line = Component.text("- " + cmd);
                }
                cmdLines.add(line);
            }
            hover = Component.join(JoinConfiguration.newlines(), cmdLines);
        }

        // The visible line shows only the count; the full list is in the hover built above.
        String countStr = String.valueOf(commands.size());
        Component base;
        try {
            base = miniMessage.deserialize("<yellow>Commands:</yellow> <green>" + countStr + "</green> <gray>(Hover to view)</gray>");
        } catch (Exception e) {
            base = Component.text("Commands: " + countStr + " (Hover to view)");
        }

        return base.hoverEvent(HoverEvent.showText(hover));
    }

    private Component buildConfirmationButtons(@NotNull Player player, @NotNull Map<String, String> ph) {
        String confirmHoverRaw = messageManager.getRawOrDefault(
                "messages.wizard.confirmation.confirm-hover",
                "<green>Click to confirm and save this redeem code</green>");
        String cancelHoverRaw = messageManager.getRawOrDefault(
                "messages.wizard.confirmation.cancel-hover",
                "<red>Click to cancel creation</red>");
        String confirmTextRaw = messageManager.getRawOrDefault(
                "messages.wizard.confirmation.confirm-text", "[ CONFIRM ]");
        String cancelTextRaw = messageManager.getRawOrDefault(
                "messages.wizard.confirmation.cancel-text", "[ CANCEL ]");

        // Both hovers are parsed with the same placeholders, so they can mention the code or the
        // limits.
        Component confirmHover = messageManager.parse(confirmHoverRaw, ph, player);
        Component cancelHover = messageManager.parse(cancelHoverRaw, ph, player);

        Component confirmBtn;
        try {
            confirmBtn = miniMessage.deserialize(
                    "<green><bold>" + escape(confirmTextRaw) + "</bold></green>");
        } catch (Exception e) {
            confirmBtn = Component.text(confirmTextRaw);
        }

        Component cancelBtn;
        try {
            cancelBtn = miniMessage.deserialize(
                    "<red><bold>" + escape(cancelTextRaw) + "</bold></red>");
        } catch (Exception e) {
            cancelBtn = Component.text(cancelTextRaw);
        }

        // Adventure components are immutable, so clickEvent and hoverEvent return new components
        // that must be assigned back.
        confirmBtn = confirmBtn
                .clickEvent(ClickEvent.runCommand("/redeemplus confirm"))
                .hoverEvent(HoverEvent.showText(confirmHover));

        cancelBtn = cancelBtn
                .clickEvent(ClickEvent.runCommand("/redeemplus cancel"))
                .hoverEvent(HoverEvent.showText(cancelHover));

        // The two buttons sit on one line separated by two spaces.
        return Component.empty()
                .append(confirmBtn)
                .append(Component.text("  "))
                .append(cancelBtn);
    }

    /**
     * '\' and '<' are escaped, so the text cannot open a MiniMessage tag and comes out literally.
     * "a<b>c" turns into "a\<b>c", which shows as "a<b>c" rather than starting bold, and a
     * trailing '\' turns into "\\", so it cannot escape the closing tag that follows.
     */
    private String escape(@NotNull String input) {
        return input.replace("\\", "\\\\").replace("<", "\\<");
    }

    // --- Confirmation Execution ---

    /**
     * 确认并保存兑换码。
     */
    public boolean confirm(@NotNull Player player) {
        // Three checks run in order: a live session, the CONFIRMATION step, then the code still
        // being free. An old confirm button clicked during an earlier step is rejected by the
        // second check.
        WizardSession session = getSession(player.getUniqueId());
        if (session == null) {
            messageManager.sendMessage(player, "messages.wizard.no-session");
            return false;
        }
        if (session.getStep() != WizardSession.Step.CONFIRMATION) {
            messageManager.sendMessage(player, "messages.wizard.not-in-confirmation");
            return false;
        }
        // Another wizard may have saved the same code since this one started; saving would
        // overwrite that code and its uses.
        if (redeemManager.exists(session.getCode())) {
            messageManager.sendMessage(player, "messages.wizard.code-exists", Map.of("code", session.getCode()));
            return false;
        }

        // Build RedeemCode from session
        RedeemCode code = new RedeemCode(
                session.getCode(),
                session.getExpireAt(),
                session.getUsageLimit(),
                session.getUserLimit(),
                session.getItems(),
                session.getCommands()
        );

        // Save via RedeemManager
        try {
            // On a failed save the session is kept, so the player can click confirm again or
            // cancel.
            redeemManager.save(code);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing inside Map.of, which rejects null values.
            Map<String, String> ph = Map.of("error", String.valueOf(e.getMessage()), "code", code.getCode());
            messageManager.sendMessage(player, "messages.confirmation.fail", ph);
            return false;
        }

        // Remove session
        removeSession(player.getUniqueId());

        // The session is removed only after the save succeeds, so the draft is not lost when
        // saving fails.
        Map<String, String> ph = Map.of("code", code.getCode());
        messageManager.sendMessage(player, "messages.confirmation.success", ph);
        configManager.playSound(player, "confirm");

        // Broadcast new code
        try {
            // A broadcast failure is only logged; the code is already saved and confirm still
            // returns true.
            messageManager.broadcastNewCode(code);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to broadcast new code: " + e.getMessage());
        }

        return true;
    }

    /**
     * 取消当前会话。
     */
    public void cancel(@NotNull Player player) {
        UUID uuid = player.getUniqueId();
        // hasSession also purges a timed-out session, so an expired draft reports no-session here.
        if (!hasSession(uuid)) {
            messageManager.sendMessage(player, "messages.wizard.no-session");
            return;
        }
        removeSession(uuid);
        messageManager.sendMessage(player, "messages.wizard.cancelled");
        configManager.playSound(player, "cancel");
    }

    /**
     * 打开草稿预览 GUI。
     */
    public void openDraftPreview(@NotNull Player player) {
        WizardSession session = getSession(player.getUniqueId());
        if (session == null) {
            messageManager.sendMessage(player, "messages.wizard.no-session");
            return;
        }
        // Only the code and the item list go to the preview; commands are not passed to it. The
        // step is not checked, so the preview opens at any step.
        guiManager.openPreview(player, session.getCode(), session.getItems());
    }

    /**
     * 清除所有会话。
     */
    public void clearAll() {
        // Every draft is dropped at once, without messaging the affected players.
        sessions.clear();
    }
}
