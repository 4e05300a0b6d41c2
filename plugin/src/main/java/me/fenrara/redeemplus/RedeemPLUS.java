/*
 * Boots the plugin by building its components in dependency order, wiring them together, and
 * tearing down GUI and wizard state on shutdown. onEnable loads configuration and messages first,
 * then the code storage and code manager, and then the reward, GUI and wizard managers. Listeners
 * and commands receive these managers through their constructors. Commands are registered through
 * both the Bukkit executor route and the Paper lifecycle route, followed by optional integrations,
 * metrics and a version log line. Every component lives in a field here, so reloadAll and the
 * getters reach the same instances that onEnable created.
 */
package me.fenrara.redeemplus;

import me.fenrara.redeemplus.command.CommandManager;
import me.fenrara.redeemplus.config.ConfigManager;
import me.fenrara.redeemplus.config.MessageManager;
import me.fenrara.redeemplus.hook.LuckPermsHook;
import me.fenrara.redeemplus.hook.PlaceholderAPIHook;
import me.fenrara.redeemplus.libs.bstats.bukkit.Metrics;
import me.fenrara.redeemplus.listener.ChatListener;
import me.fenrara.redeemplus.listener.GUIListener;
import me.fenrara.redeemplus.manager.GUIManager;
import me.fenrara.redeemplus.manager.RedeemManager;
import me.fenrara.redeemplus.manager.RewardManager;
import me.fenrara.redeemplus.manager.WizardManager;
import me.fenrara.redeemplus.storage.YamlRedeemStorage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Main plugin class for RedeemPLUS
 *
 * A redeem code system with GUI-based reward management
 */
public final class RedeemPLUS extends JavaPlugin {

    // Managers
    private ConfigManager configManager;
    private MessageManager messageManager;
    private YamlRedeemStorage storage;
    private RedeemManager redeemManager;
    private RewardManager rewardManager;
    private GUIManager guiManager;
    private WizardManager wizardManager;
    private CommandManager commandManager;

    // Integrations
    private PlaceholderAPIHook placeholderAPIHook;
    private LuckPermsHook luckPermsHook;

    // Metrics
    private Metrics metrics;

    @Override
    public void onEnable() {
        // Initialize configuration
        configManager = new ConfigManager(this);
        // Loaded before anything else is built, because the later managers receive this instance
        // in their constructors.
        configManager.load();

        // Initialize message system
        messageManager = new MessageManager(this, configManager);
        messageManager.load();

        // Initialize storage
        storage = new YamlRedeemStorage(this);

        // Initialize managers
        redeemManager = new RedeemManager(this, storage);
        // Codes are read from storage before the commands that look them up are registered;
        // reloadAll repeats the same call.
        redeemManager.loadAll();

        rewardManager = new RewardManager(this, configManager);
        guiManager = new GUIManager(this, configManager, messageManager);
        // The wizard manager takes the code, GUI and reward managers, so it must be built after
        // all three.
        wizardManager = new WizardManager(this, configManager, messageManager,
                redeemManager, guiManager, rewardManager);

        // Register event listeners
        Bukkit.getPluginManager().registerEvents(
                new ChatListener(this, wizardManager), this);
        // Listeners are registered only once the wizard and GUI managers they forward events to
        // exist.
        Bukkit.getPluginManager().registerEvents(
                new GUIListener(this, guiManager), this);

        // Register commands
        commandManager = new CommandManager(this, redeemManager, rewardManager,
                wizardManager, guiManager, configManager, messageManager);
        commandManager.registerLegacyCommands();
        // Both routes are attempted, and each catches and logs its own failure. A missing command
        // entry or an absent Paper API therefore does not stop enabling.
        commandManager.registerLifecycleCommands();

        // Initialize integrations
        placeholderAPIHook = new PlaceholderAPIHook(this);
        placeholderAPIHook.hook();

        luckPermsHook = new LuckPermsHook(this);
        luckPermsHook.hook();

        // Initialize metrics
        if (configManager.isMetricsEnabled()) {
            try {
                // If construction throws, the failure is logged, enabling continues, and the
                // metrics field stays null.
                metrics = new Metrics(this, 21932); // bStats plugin ID
                getLogger().info("Metrics enabled via bStats");
            } catch (Exception e) {
                getLogger().warning("Failed to enable bStats metrics: " + e.getMessage());
            }
        }

        // Update checker: currently only logs the running version
        if (configManager.isUpdateCheckerEnabled()) {
            getLogger().info("Update checker enabled");
            // The log line runs on an async scheduler task rather than on the main server thread.
            Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                getLogger().info("RedeemPLUS v" + getDescription().getVersion()
                        + " is running on " + Bukkit.getVersion());
            });
        }

        getLogger().info("RedeemPLUS has been enabled! Loaded " +
                redeemManager.getCount() + " codes.");
    }

    @Override
    public void onDisable() {
        // Close all GUIs
        if (guiManager != null) {
            // Each null guard covers the case where onEnable threw before the field was assigned.
            guiManager.closeAll();
        }

        // Clear all wizard sessions
        if (wizardManager != null) {
            // Notify players with active sessions
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Players are messaged before clearAll runs, while their sessions can still be
                // looked up.
                if (wizardManager.hasSession(player.getUniqueId())) {
                    messageManager.sendMessage(player, "messages.wizard.cancelled");
                }
            }
            wizardManager.clearAll();
        }

        getLogger().info("RedeemPLUS has been disabled!");
    }

    /**
     * Reload all configurations and data
     */
    public void reloadAll() {
        // Configuration is reloaded first, then messages, which were built from it, and codes
        // last. The manager instances themselves are kept, not rebuilt.
        configManager.reload();
        messageManager.reload();
        redeemManager.loadAll();
        getLogger().info("Reloaded configuration and " + redeemManager.getCount() + " redeem codes");
    }

    // ===== Getters =====

    @NotNull
    public ConfigManager getConfigManager() {
        // Returns the instance assigned in onEnable; the getters below follow the same pattern.
        return configManager;
    }

    @NotNull
    public MessageManager getMessageManager() {
        return messageManager;
    }

    @NotNull
    public YamlRedeemStorage getStorage() {
        return storage;
    }

    @NotNull
    public RedeemManager getRedeemManager() {
        return redeemManager;
    }

    @NotNull
    public RewardManager getRewardManager() {
        return rewardManager;
    }

    @NotNull
    public GUIManager getGuiManager() {
        return guiManager;
    }

    @NotNull
    public WizardManager getWizardManager() {
        return wizardManager;
    }

    @NotNull
    public CommandManager getCommandManager() {
        return commandManager;
    }
}
