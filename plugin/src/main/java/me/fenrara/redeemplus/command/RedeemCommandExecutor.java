/*
 * Handles the player redeem command by passing the first argument to handleRedeem, after rejecting
 * console senders, senders without permission and calls with no code, each with a configured
 * message. handleRedeem asks RedeemManager for a RedeemResult and maps its status to a message
 * under messages.redeem, always with the code as the "code" placeholder. On success it gives
 * rewards through RewardManager, plays a sound, warns if items were dropped and broadcasts the
 * use. Tab completion lists stored code names, but only to admins.
 */
package me.fenrara.redeemplus.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.config.ConfigManager;
import me.fenrara.redeemplus.config.MessageManager;
import me.fenrara.redeemplus.manager.RedeemManager;
import me.fenrara.redeemplus.manager.RewardManager;
import me.fenrara.redeemplus.model.RedeemResult;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 处理玩家兑换码命令 (/redeem <code>)
 * 
 * 功能：
 * - 验证玩家权限
 * - 调用兑换逻辑
 * - 返回兑换结果
 * 
 * 使用示例：
 * /redeem WELCOME2024
 */
public final class RedeemCommandExecutor implements CommandExecutor, TabCompleter {

    /**
     * Only used for its logger, when the success broadcast throws.
     */
    private final RedeemPLUS plugin;
    private final RedeemManager redeemManager;
    private final RewardManager rewardManager;
    private final ConfigManager configManager;
    private final MessageManager messageManager;

    public RedeemCommandExecutor(
            @NotNull RedeemPLUS plugin,
            @NotNull RedeemManager redeemManager,
            @NotNull RewardManager rewardManager,
            @NotNull ConfigManager configManager,
            @NotNull MessageManager messageManager) {
        this.plugin = plugin;
        this.redeemManager = redeemManager;
        this.rewardManager = rewardManager;
        this.configManager = configManager;
        this.messageManager = messageManager;
    }

    /**
     * Always returns true, so Bukkit never prints the command's usage text; every rejected call
     * gets its own configured message instead.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, 
                            @NotNull String label, @NotNull String[] args) {
        
        // 检查是否为玩家
        if (!(sender instanceof Player player)) {
            messageManager.sendMessage(sender, "messages.player-only");
            return true;
        }

        // 检查权限
        if (!sender.hasPermission("redeemplus.redeem") && !sender.hasPermission("redeemplus.admin")) {
            // Reached only when the sender holds neither redeemplus.redeem nor redeemplus.admin;
            // either one alone is enough to redeem.
            messageManager.sendMessage(sender, "messages.no-permission");
            return true;
        }

        // 检查参数
        if (args.length < 1) {
            messageManager.sendMessage(sender, "messages.redeem.invalid-code-arg");
            return true;
        }

        // Only the first word is used, exactly as typed with no case change, so "/redeem ABC
        // extra" redeems "ABC".
        String code = args[0];

        // 执行兑换
        handleRedeem(player, code);

        return true;
    }

    /**
     * 处理兑换逻辑
     */
    public void handleRedeem(@NotNull Player player, @NotNull String code) {
        // 执行兑换
        RedeemResult result = redeemManager.redeem(player, code);

        // 准备占位符
        Map<String, String> ph = Map.of("code", code);

        // 根据结果发送消息
        switch (result.getStatus()) {
            // Failure cases only send their message here; the failure sound is handled once after
            // the switch, so every status shares that check.
            case NOT_EXIST -> {
                messageManager.sendMessage(player, "messages.redeem.not-exist", ph);
            }
            case EXPIRED -> {
                messageManager.sendMessage(player, "messages.redeem.expired", ph);
            }
            case USAGE_LIMIT -> {
                messageManager.sendMessage(player, "messages.redeem.usage-limit", ph);
            }
            case USER_LIMIT -> {
                messageManager.sendMessage(player, "messages.redeem.user-limit", ph);
            }
            case ALREADY_REDEEMED -> {
                messageManager.sendMessage(player, "messages.redeem.already-redeemed", ph);
            }
            case SUCCESS -> {
                // 兑换成功，发放奖励
                boolean dropped = false;
                // A SUCCESS result may carry no code; then no rewards are given and dropped stays
                // false, so the inventory-full notice is skipped.
                if (result.getRedeemCode() != null) {
                    // The boolean returned here alone decides whether the inventory-full notice
                    // follows the success message.
                    dropped = rewardManager.giveRewards(player, result.getRedeemCode());
                }

                // 发送成功消息
                messageManager.sendMessage(player, "messages.redeem.success", ph);

                // 播放音效
                configManager.playSound(player, "redeem-success");

                // 如果背包满，提示玩家
                if (dropped) {
                    messageManager.sendMessage(player, "messages.redeem.inventory-full");
                }

                // 广播兑换成功消息
                try {
                    // Rewards and the success message are already delivered, so a broadcast error
                    // is only logged and does not reach the command.
                    messageManager.broadcastRedeemUse(player, code);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to broadcast redeem use: " + e.getMessage());
                }
            }
        }

        // 兑换失败也播放失败音效
        if (result.getStatus() != RedeemResult.Status.SUCCESS) {
            // NOT_EXIST is left out, so a mistyped code gets its message but no sound, while
            // EXPIRED, USAGE_LIMIT, USER_LIMIT and ALREADY_REDEEMED all play "redeem-fail".
            if (result.getStatus() != RedeemResult.Status.NOT_EXIST) {
                // 不存在的兑换码不播放失败音效
                configManager.playSound(player, "redeem-fail");
            }
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, 
                                               @NotNull String alias, @NotNull String[] args) {
        
        // Only the first argument is completed, and only for admins; everyone else gets an empty
        // list, so code names are not shown to them.
        if (args.length == 1 && sender.hasPermission("redeemplus.admin")) {
            // 提供兑换码建议
            String prefix = args[0].toLowerCase();
            List<String> all = redeemManager.getAllCodes();
            List<String> filtered = new ArrayList<>();
            for (String c : all) {
                // The prefix match ignores case but keeps the stored casing, so typing "wel"
                // suggests "WELCOME2024".
                if (c.toLowerCase().startsWith(prefix)) {
                    filtered.add(c);
                }
            }
            return filtered;
        }

        return Collections.emptyList();
    }
}
