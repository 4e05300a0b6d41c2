/*
 * Registers the three commands redeem, createredeem and redeemplus in two ways. The first binds
 * executor objects to Bukkit command entries; the second builds Brigadier trees inside Paper's
 * lifecycle COMMANDS event. Both routes end in the same executor instances, so only argument
 * parsing differs, and methods such as handleRedeem, handleCreate and the redeemplus handlers are
 * reused. Tab suggestions read the current code list from RedeemManager each time they run, so
 * added or deleted codes appear without re-registering. Each registration method catches its own
 * failures and only logs them.
 */
package me.fenrara.redeemplus.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.config.ConfigManager;
import me.fenrara.redeemplus.config.MessageManager;
import me.fenrara.redeemplus.manager.GUIManager;
import me.fenrara.redeemplus.manager.RedeemManager;
import me.fenrara.redeemplus.manager.RewardManager;
import me.fenrara.redeemplus.manager.WizardManager;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Manages command registration using Paper's command API
 *
 * Modern implementation using Paper's lifecycle commands for Brigadier integration
 */
public final class CommandManager {

    /**
     * Manager references are kept so that the Brigadier lambdas built later can reach them when a
     * command runs.
     */
    private final RedeemPLUS plugin;
    private final RedeemManager redeemManager;
    private final RewardManager rewardManager;
    private final WizardManager wizardManager;
    private final GUIManager guiManager;
    private final ConfigManager configManager;
    private final MessageManager messageManager;

    /**
     * Each executor is created once here and used by both routes, so any state it holds is the
     * same whichever way a command arrives.
     */
    private final RedeemCommandExecutor redeemExecutor;
    private final CreateRedeemCommandExecutor createExecutor;
    private final RedeemPlusCommandExecutor plusExecutor;

    public CommandManager(@NotNull RedeemPLUS plugin, @NotNull RedeemManager redeemManager,
                         @NotNull RewardManager rewardManager, @NotNull WizardManager wizardManager,
                         @NotNull GUIManager guiManager, @NotNull ConfigManager configManager,
                         @NotNull MessageManager messageManager) {
        this.plugin = plugin;
        this.redeemManager = redeemManager;
        this.rewardManager = rewardManager;
        this.wizardManager = wizardManager;
        this.guiManager = guiManager;
        this.configManager = configManager;
        this.messageManager = messageManager;

        // Initialize executors for legacy fallback
        this.redeemExecutor = new RedeemCommandExecutor(plugin, redeemManager, rewardManager, configManager, messageManager);
        this.createExecutor = new CreateRedeemCommandExecutor(plugin, redeemManager, wizardManager, configManager, messageManager);
        this.plusExecutor = new RedeemPlusCommandExecutor(plugin, redeemManager, rewardManager, wizardManager, guiManager, configManager, messageManager);
    }

    /**
     * Register commands using legacy Bukkit API (fallback)
     */
    public void registerLegacyCommands() {
        // plugin.getCommand returns null for a name not declared in the plugin description, in
        // which case that command is skipped without an error.
        try {
            // /redeem
            PluginCommand redeemCmd = plugin.getCommand("redeem");
            if (redeemCmd != null) {
                // One object serves as both executor and tab completer, so usage handling and
                // suggestions come from the same class.
                redeemCmd.setExecutor(redeemExecutor);
                redeemCmd.setTabCompleter(redeemExecutor);
            }

            // /createredeem
            PluginCommand createCmd = plugin.getCommand("createredeem");
            if (createCmd != null) {
                createCmd.setExecutor(createExecutor);
                createCmd.setTabCompleter(createExecutor);
            }

            // /redeemplus
            PluginCommand plusCmd = plugin.getCommand("redeemplus");
            if (plusCmd != null) {
                plusCmd.setExecutor(plusExecutor);
                plusCmd.setTabCompleter(plusExecutor);
            }

        } catch (Exception e) {
            // Only the message is logged. Commands bound before the exception stay bound.
            plugin.getLogger().warning("Failed to register legacy commands: " + e.getMessage());
        }
    }

    /**
     * Register commands using Paper's lifecycle system
     * The handler runs during the COMMANDS event
     */
    public void registerLifecycleCommands() {
        // The lambda is only registered here; it runs later, when Paper fires the COMMANDS event,
        // and builds all three trees at that time.
        try {
            // This uses Paper's modern command API with Brigadier support
            plugin.getLifecycleManager().registerEventHandler(
                    LifecycleEvents.COMMANDS,
                    event -> {
                        // All three command trees are registered through this one registrar within
                        // the same event call.
                        final Commands commands = event.registrar();

                        // Register /redeem with Brigadier
                        commands.register(
                                Commands.literal("redeem")
                                        .requires(src -> src.getSender().hasPermission("redeemplus.redeem"))
                                        .then(Commands.argument("code", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    // Matching is a case-insensitive prefix test that
                                                    // keeps the stored case: typing "sum" offers a
                                                    // stored code "SUMMER24".
                                                    String remaining = builder.getRemainingLowerCase();
                                                    for (String code : redeemManager.getAllCodes()) {
                                                        if (code.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                                                            builder.suggest(code);
                                                        }
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    // Reached only by senders that passed the
                                                    // redeemplus.redeem requirement on the literal.
                                                    // Non-player senders such as the console get the
                                                    // player-only message.
                                                    CommandSender sender = ctx.getSource().getSender();
                                                    if (sender instanceof Player player) {
                                                        String code = ctx.getArgument("code", String.class);
                                                        // word() stops at the first space, so the code is a
                                                        // single unquoted token. The redeem itself is left
                                                        // to the executor.
                                                        redeemExecutor.handleRedeem(player, code);
                                                        // Brigadier takes the returned int as the command
                                                        // result: 1 means a player was handed to the
                                                        // executor, and 0 means the sender was rejected. It
                                                        // does not reflect whether the code was valid.
                                                        return 1;
                                                    }
                                                    messageManager.sendMessage(sender, "messages.player-only");
                                                    return 0;
                                                })
                                        )
                                        .executes(ctx -> {
                                            // Runs for a bare /redeem with no code argument.
                                            CommandSender sender = ctx.getSource().getSender();
                                            messageManager.sendMessage(sender, "messages.redeem.invalid-code-arg");
                                            return 0;
                                        })
                                        .build(),
                                "Redeem a code",
                                List.of()
                        );

                        // Register /createredeem with Brigadier
                        commands.register(
                                Commands.literal("createredeem")
                                        .requires(src -> src.getSender().hasPermission("redeemplus.admin"))
                                        .then(Commands.argument("code", StringArgumentType.word())
                                                .then(Commands.argument("flags", StringArgumentType.greedyString())
                                                        .suggests((ctx, builder) -> {
                                                            // Suggest flags based on what's being typed
                                                            String[] flags = {"-lu ", "-lt ", "-use "};
                                                            // Unlike the /redeem suggester, remaining here is
                                                            // the whole greedy flag text typed so far. For "-lu
                                                            // 5 -l" the last space is at index 5, so the offset
                                                            // builder starts 6 characters in and replaces only
                                                            // "-l".
                                                            String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
                                                            // Suggestions replace only the word being typed, so
                                                            // the flags typed before it stay.
                                                            SuggestionsBuilder word = builder.createOffset(
                                                                    builder.getStart() + remaining.lastIndexOf(' ') + 1);
                                                            // When the text has no space, lastIndexOf gives -1
                                                            // and the offset equals the start, so the whole text
                                                            // is replaced. Typing "-l" offers "-lu " and "-lt "
                                                            // but not "-use ".
                                                            for (String f : flags) {
                                                                // A flag is offered when it is absent and either
                                                                // prefixes the text or the text ends in a space. With
                                                                // "-lu 5 " only "-lt" and "-use" are suggested.
                                                                if (!remaining.contains(f.trim())
                                                                        && (f.startsWith(remaining) || remaining.endsWith(" "))) {
                                                                    // Each suggested flag keeps its trailing space, so
                                                                    // accepting one leaves the cursor where its value
                                                                    // goes.
                                                                    word.suggest(f);
                                                                }
                                                            }
                                                            // Suggest common times
                                                            if (remaining.contains("-lt")) {
                                                                // These samples are offered whenever "-lt" appears
                                                                // anywhere in the text, alongside any flag
                                                                // suggestions from the loop.
                                                                word.suggest("1d");
                                                                word.suggest("7d");
                                                                word.suggest("30d");
                                                                word.suggest("1h30m");
                                                            }
                                                            // Suggestions went into the offset builder, so they
                                                            // are merged into the original builder, whose future
                                                            // this provider returns.
                                                            return builder.add(word).buildFuture();
                                                        })
                                                        .executes(ctx -> {
                                                            // This branch runs when text follows the code. The
                                                            // greedy argument captures the rest of the line,
                                                            // spaces included.
                                                            CommandSender sender = ctx.getSource().getSender();
                                                            if (sender instanceof Player player) {
                                                                String code = ctx.getArgument("code", String.class);
                                                                // A blank flag string yields no tokens instead of
                                                                // the single empty token that splitting an empty
                                                                // string gives. Otherwise runs of whitespace are
                                                                // collapsed, so "-lu   5" becomes "-lu" and "5".
                                                                String flagsStr = ctx.getArgument("flags", String.class);

                                                                // Parse flags
                                                                String[] flagArgs = flagsStr.trim().isEmpty()
                                                                        ? new String[0]
                                                                        : flagsStr.trim().split("\\s+");

                                                                // Build full args: [code, ...flags]
                                                                List<String> allArgs = new ArrayList<>();
                                                                // Rebuilds the same [code, flags...] shape that the
                                                                // Bukkit executor receives, so handleCreate parses
                                                                // both routes alike: "/createredeem SPRING -lu 5"
                                                                // becomes ["SPRING", "-lu", "5"].
                                                                allArgs.add(code);
                                                                allArgs.addAll(List.of(flagArgs));

                                                                createExecutor.handleCreate(player, allArgs.toArray(new String[0]));
                                                                return 1;
                                                            }
                                                            messageManager.sendMessage(sender, "messages.player-only");
                                                            return 0;
                                                        })
                                                )
                                                .executes(ctx -> {
                                                    // Reached when only the code is given; handleCreate
                                                    // then uses the configured defaults for every limit.
                                                    CommandSender sender = ctx.getSource().getSender();
                                                    if (sender instanceof Player player) {
                                                        String code = ctx.getArgument("code", String.class);
                                                        createExecutor.handleCreate(player, new String[]{code});
                                                        return 1;
                                                    }
                                                    messageManager.sendMessage(sender, "messages.player-only");
                                                    return 0;
                                                })
                                        )
                                        .executes(ctx -> {
                                            // Runs for a bare /createredeem, which is also
                                            // reachable through its aliases cr and createreward.
                                            CommandSender sender = ctx.getSource().getSender();
                                            messageManager.sendMessage(sender, "messages.wizard.invalid-usage");
                                            return 0;
                                        })
                                        .build(),
                                "Create redeem code via wizard",
                                List.of("cr", "createreward")
                        );

                        // Register /redeemplus with subcommands
                        var rpRoot = Commands.literal("redeemplus")
                                .requires(src -> src.getSender().hasPermission("redeemplus.admin"))

                                .then(Commands.literal("reload")
                                        .executes(ctx -> {
                                            // The redeemplus.admin requirement on the root literal
                                            // covers every subcommand below, so no handler here
                                            // checks the permission again.
                                            plusExecutor.handleReload(ctx.getSource().getSender());
                                            return 1;
                                        }))

                                .then(Commands.literal("list")
                                        .executes(ctx -> {
                                            // list and reload accept any sender, including the
                                            // console.
                                            plusExecutor.handleList(ctx.getSource().getSender());
                                            return 1;
                                        }))

                                .then(Commands.literal("delete")
                                        .then(Commands.argument("code", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    // Unlike the /redeem suggester, this one adds every
                                                    // stored code without filtering on the typed text.
                                                    // The info and preview suggesters below do the same.
                                                    for (String c : redeemManager.getAllCodes()) {
                                                        builder.suggest(c);
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    String code = ctx.getArgument("code", String.class);
                                                    // The code is passed exactly as typed; matching it
                                                    // against stored codes is left to the handler.
                                                    plusExecutor.handleDelete(ctx.getSource().getSender(), code);
                                                    return 1;
                                                })))

                                .then(Commands.literal("info")
                                        .then(Commands.argument("code", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    for (String c : redeemManager.getAllCodes()) {
                                                        builder.suggest(c);
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    String code = ctx.getArgument("code", String.class);
                                                    plusExecutor.handleInfo(ctx.getSource().getSender(), code);
                                                    return 1;
                                                })))

                                .then(Commands.literal("preview")
                                        .then(Commands.argument("code", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    for (String c : redeemManager.getAllCodes()) {
                                                        builder.suggest(c);
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    String code = ctx.getArgument("code", String.class);
                                                    CommandSender sender = ctx.getSource().getSender();
                                                    // preview, confirm, cancel and previewdraft need a
                                                    // player sender. Each returns 1 from both branches.
                                                    if (sender instanceof Player player) {
                                                        plusExecutor.handlePreview(player, code);
                                                    } else {
                                                        messageManager.sendMessage(sender, "messages.player-only");
                                                    }
                                                    return 1;
                                                })))

                                .then(Commands.literal("confirm")
                                        .executes(ctx -> {
                                            // confirm, cancel and previewdraft take no argument
                                            // and act on the calling player inside the executor.
                                            CommandSender sender = ctx.getSource().getSender();
                                            if (sender instanceof Player player) {
                                                plusExecutor.handleConfirm(player);
                                            } else {
                                                messageManager.sendMessage(sender, "messages.player-only");
                                            }
                                            return 1;
                                        }))

                                .then(Commands.literal("cancel")
                                        .executes(ctx -> {
                                            CommandSender sender = ctx.getSource().getSender();
                                            if (sender instanceof Player player) {
                                                plusExecutor.handleCancel(player);
                                            } else {
                                                messageManager.sendMessage(sender, "messages.player-only");
                                            }
                                            return 1;
                                        }))

                                .then(Commands.literal("previewdraft")
                                        .executes(ctx -> {
                                            CommandSender sender = ctx.getSource().getSender();
                                            if (sender instanceof Player player) {
                                                plusExecutor.handlePreviewDraft(player);
                                            } else {
                                                messageManager.sendMessage(sender, "messages.player-only");
                                            }
                                            return 1;
                                        }))

                                .executes(ctx -> {
                                    // A bare /redeemplus with no subcommand shows help.
                                    plusExecutor.handleHelp(ctx.getSource().getSender());
                                    return 1;
                                });

                        // The root is built only after every subcommand is attached. It is
                        // registered with the aliases rp and redeemplus.
                        commands.register(rpRoot.build(), "Admin commands for RedeemPLUS", List.of("rp", "redeemplus"));
                    }
            );

            // Logged as soon as the handler is registered, before the event fires and the trees
            // are built. NoClassDefFoundError is caught alongside exceptions because referring to
            // Paper lifecycle classes on a server that lacks them raises an error, not an
            // exception.
            plugin.getLogger().info("Registered brigadier lifecycle commands");
        } catch (Exception | NoClassDefFoundError e) {
            // Paper lifecycle API not available, use legacy commands only
            plugin.getLogger().warning("Could not register lifecycle commands (legacy fallback will be used): " + e.getMessage());
        }
    }
}
