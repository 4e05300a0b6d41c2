/*
 * Turns /createredeem input into a code plus optional limits and opens a creation wizard for the
 * player. Both the Bukkit onCommand path and the Brigadier route in CommandManager pass a [code,
 * flags...] array to handleCreate. handleCreate checks the code's format, whether it already
 * exists and whether the player has an open session before it reads any flag. Limits start from
 * the configured defaults and are overridden by flags: -lu sets userLimit, -use sets usageLimit
 * and -lt sets expireAt. They are then passed to WizardManager.startSession. Tab completion
 * assumes that flags and values alternate after the code.
 */
package me.fenrara.redeemplus.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.config.ConfigManager;
import me.fenrara.redeemplus.config.MessageManager;
import me.fenrara.redeemplus.manager.RedeemManager;
import me.fenrara.redeemplus.manager.WizardManager;
import me.fenrara.redeemplus.util.TimeParser;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executor for /createredeem command
 *
 * /createredeem <code> [-lu <N>] [-lt <duration>] [-use <N>]
 * Flags not given fall back to the configured defaults before the wizard starts.
 */
public final class CreateRedeemCommandExecutor implements CommandExecutor, TabCompleter {

    private final RedeemPLUS plugin;
    private final RedeemManager redeemManager;
    private final WizardManager wizardManager;
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final Pattern codePattern;

    public CreateRedeemCommandExecutor(@NotNull RedeemPLUS plugin,
                                       @NotNull RedeemManager redeemManager,
                                       @NotNull WizardManager wizardManager,
                                       @NotNull ConfigManager configManager,
                                       @NotNull MessageManager messageManager) {
        this.plugin = plugin;
        this.redeemManager = redeemManager;
        this.wizardManager = wizardManager;
        this.configManager = configManager;
        this.messageManager = messageManager;

        Pattern p;
        try {
            // Compiled once, when the executor is built. If the configured pattern fails to
            // compile, a built-in fallback pattern is used instead.
            p = Pattern.compile(configManager.getCodePattern());
        } catch (Exception e) {
            p = Pattern.compile("[a-zA-Z0-9-_]+");
        }
        this.codePattern = p;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                            @NotNull String label, @NotNull String[] args) {
        // Checks run in order: player, then permission, then at least one argument. Every branch
        // returns true, so Bukkit never prints the command's usage text.
        if (!(sender instanceof Player player)) {
            messageManager.sendMessage(sender, "messages.player-only");
            return true;
        }

        if (!sender.hasPermission("redeemplus.admin")) {
            messageManager.sendMessage(sender, "messages.no-permission");
            return true;
        }

        if (args.length < 1) {
            messageManager.sendMessage(sender, "messages.wizard.invalid-usage");
            return true;
        }

        handleCreate(player, args);
        return true;
    }

    /**
     * Handle create redeem flow
     * Can be called from legacy command executor or Brigadier
     */
    public void handleCreate(@NotNull Player player, @NotNull String[] args) {
        // Guards direct callers such as the Brigadier route, which skip onCommand's argument
        // check.
        if (args.length == 0) {
            messageManager.sendMessage(player, "messages.wizard.invalid-usage");
            return;
        }

        String code = args[0];

        // Validate code format
        if (!isValidCode(code)) {
            messageManager.sendMessage(player, "messages.wizard.invalid-code",
                    Map.of("code", code));
            return;
        }

        // Check if code already exists
        if (redeemManager.exists(code)) {
            messageManager.sendMessage(player, "messages.wizard.code-exists",
                    Map.of("code", code));
            return;
        }

        // Check if player already in wizard session
        if (wizardManager.hasSession(player.getUniqueId())) {
            messageManager.sendMessage(player, "messages.wizard.already-in-wizard");
            return;
        }

        // Parse flags (all optional)
        int usageLimit = configManager.getDefaultUsageLimit();
        int userLimit = configManager.getDefaultUserLimit();
        long expireAt = configManager.getDefaultTimeLimit();

        // Validate loaded defaults (enforce minimums)
        if (usageLimit < -1) usageLimit = -1;
        if (userLimit < -1) userLimit = -1;

        // Parse provided flags
        if (args.length > 1) {
            // Flags may come in any order and may repeat. A later occurrence overwrites the
            // earlier one, so "-use 5 -use 9" leaves usageLimit at 9.
            for (int i = 1; i < args.length; i++) {
                String flag = args[i].toLowerCase(Locale.ROOT);

                switch (flag) {
                    case "-lu" -> {
                        // A flag given as the last token has no value, for example "CODE -lu", and
                        // is rejected as invalid usage.
                        if (i + 1 >= args.length) {
                            messageManager.sendMessage(player, "messages.wizard.invalid-usage");
                            return;
                        }
                        // Advancing i here consumes the value, so the loop's own increment moves
                        // on to the next flag.
                        i++;
                        String val = args[i];
                        Integer parsed = parseLimit(val);
                        if (parsed == null) {
                            messageManager.sendMessage(player, "messages.errors.invalid-number",
                                    Map.of("input", val));
                            return;
                        }
                        userLimit = parsed;
                    }
                    // "-t" and "-u" are accepted as short forms here, although neither tab
                    // completer offers them.
                    case "-lt", "-t" -> {
                        if (i + 1 >= args.length) {
                            messageManager.sendMessage(player, "messages.wizard.invalid-usage");
                            return;
                        }
                        i++;
                        String val = args[i];
                        // A null result means the text did not parse. What gets stored is an
                        // expiry timestamp, not the duration itself.
                        Long expire = TimeParser.parseToExpireTimestamp(val);
                        if (expire == null) {
                            messageManager.sendMessage(player, "messages.errors.invalid-time",
                                    Map.of("input", val));
                            return;
                        }
                        expireAt = expire;
                    }
                    case "-use", "-u" -> {
                        if (i + 1 >= args.length) {
                            messageManager.sendMessage(player, "messages.wizard.invalid-usage");
                            return;
                        }
                        i++;
                        String val = args[i];
                        Integer parsed = parseLimit(val);
                        if (parsed == null) {
                            messageManager.sendMessage(player, "messages.errors.invalid-number",
                                    Map.of("input", val));
                            return;
                        }
                        usageLimit = parsed;
                    }
                    // Tokens without a leading dash, such as a stray "extra", are skipped, while
                    // an unknown dash token such as "-x" aborts the whole command.
                    default -> {
                        // If this looks like a flag but is unknown, treat as invalid usage
                        if (flag.startsWith("-")) {
                            messageManager.sendMessage(player, "messages.wizard.invalid-usage");
                            return;
                        }
                        // Non-flag tokens are ignored
                    }
                }
            }
        }

        // Start wizard session
        wizardManager.startSession(player, code, userLimit, usageLimit, expireAt);
    }

    /**
     * Both bounds are inclusive: with a minimum of 3, "abc" passes and "ab" fails before the
     * pattern is tried.
     */
    private boolean isValidCode(@NotNull String code) {
        int minLength = configManager.getMinCodeLength();
        int maxLength = configManager.getMaxCodeLength();

        if (code.length() < minLength || code.length() > maxLength) {
            return false;
        }

        // matches() requires the whole code to fit the pattern, not just a substring of it.
        return codePattern.matcher(code).matches();
    }

    @Nullable
    private Integer parseLimit(@NotNull String input) {
        try {
            // -1 is the lowest accepted value. "-2", non-numbers such as "5x" and values beyond
            // int range all give null.
            int val = Integer.parseInt(input);
            if (val < -1) return null;
            return val;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                     @NotNull String alias, @NotNull String[] args) {
        // The first argument is free text, so only a "<code>" placeholder is offered.
        if (args.length == 1) {
            return List.of("<code>");
        }

        // After the code, tokens alternate between flag and value
        if (args.length >= 2) {
            String last = args[args.length - 1].toLowerCase(Locale.ROOT);
            List<String> suggestions = new ArrayList<>();

            // With the code at index 0, an even length means the last token is in a flag position.
            // [CODE, "-l"] has length 2 and offers "-lu" and "-lt"; [CODE, "-lu", ""] has length 3
            // and offers values for -lu.
            if (args.length % 2 == 0)  {
                // waiting for a flag token (prefix match)
                if ("-lu".startsWith(last)) suggestions.add("-lu");
                if ("-lt".startsWith(last)) suggestions.add("-lt");
                if ("-use".startsWith(last)) suggestions.add("-use");
                return suggestions;
            } else {
                // last token is a value for the previous flag
                String prev = args[args.length - 2].toLowerCase(Locale.ROOT);
                // A value that follows an unknown flag matches no case and falls through to the
                // empty list.
                switch (prev) {
                    case "-lu", "-use" -> {
                        return List.of("1", "5", "10", "-1");
                    }
                    case "-lt" -> {
                        return List.of("-1", "30s", "10m", "2h", "3d", "2w", "1mo", "1y", "1d12h30m");
                    }
                }
            }
        }

        return Collections.emptyList();
    }
}
