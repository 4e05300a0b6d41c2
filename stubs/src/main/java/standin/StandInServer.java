// Stand-in for the Paper server (stubs/): loads plugins as Paper does, delivers events, runs
// commands (Brigadier trees first, then plugin.yml executors) and scheduled tasks, and prints what
// players and the console receive. It plays the server for typed lines and nothing more.
package standin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import net.kyori.adventure.chat.SignedMessage;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server: plugins, players, the console, events, commands and the scheduler.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler {

    private static final Logger LOGGER = Logger.getLogger("Server");

    private final File pluginsFolder;
    private final PrintStream out;
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, CommandNode<CommandSourceStack>> brigadier = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<LifecycleEventHandler<ReloadableRegistrarEvent<Commands>>> commandHandlers = new ArrayList<>();
    private final Queue<Runnable> mainQueue = new ConcurrentLinkedQueue<>();
    private final Queue<Future<?>> asyncTasks = new ConcurrentLinkedQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Server async");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger taskIds = new AtomicInteger();
    private final CommandSender console = new Console();
    /**
     * Dropping an item only prints a "[drop]" line here and makes no item entity, unlike Paper,
     * which spawns one near the location.
     */
    private final World world = this::drop;
    private int spawnX;

    private final LifecycleEventManager<Plugin> lifecycleManager = new LifecycleEventManager<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> void registerEventHandler(@NotNull LifecycleEventType<? super Plugin, E> eventType,
                                             @NotNull LifecycleEventHandler<? super E> handler) {
            // Only COMMANDS handlers are kept. Handlers for every other lifecycle event type are
            // dropped without a word, where Paper would run them too.
            if (eventType == LifecycleEvents.COMMANDS) {
                commandHandlers.add((LifecycleEventHandler<ReloadableRegistrarEvent<Commands>>) (Object) handler);
            }
        }
    };

    private record Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) {
    }

    /**
     * @param pluginsFolder the server's plugins/ folder
     * @param out           where every printed line goes
     * @param present       names of plugins to count as present beside the loaded ones
     */
    public StandInServer(@NotNull File pluginsFolder, @NotNull PrintStream out, @NotNull Collection<String> present) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new java.util.logging.Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String name = record.getLoggerName();
                print("[" + record.getLevel() + "] " + (name == null || name.isEmpty() ? "" : "[" + name + "] ")
                        + formatter.formatMessage(record)
                        + (record.getThrown() != null ? " (" + record.getThrown() + ")" : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        present.forEach(name -> plugins.put(name, presentPlugin(name)));
    }

    // ===== Loading =====

    /**
     * Loads every plugin jar in the plugins folder, each in a class loader of its own.
     */
    public void loadPlugins() throws Exception {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            // Jars load in file-name order. The depend, softdepend and loadbefore entries that
            // Paper sorts plugins by are not read.
            Arrays.sort(jars);
            for (File jar : jars) {
                URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
                load(loader, loader.findResource("plugin.yml"));
            }
        }
    }

    /**
     * Does for one plugin what Paper does: reads its plugin.yml, creates its main class with the
     * data folder plugins/NAME, registers its commands and permissions, enables it and fires the
     * COMMANDS lifecycle event. bStats is switched off first, so nothing leaves the machine.
     */
    @NotNull
    public JavaPlugin load(@NotNull ClassLoader loader, @NotNull URL pluginYml) throws Exception {
        File bStats = new File(pluginsFolder, "bStats/config.yml");
        YamlConfiguration bStatsConfig = bStats.exists() ? YamlConfiguration.loadConfiguration(bStats) : new YamlConfiguration();
        bStatsConfig.set("enabled", false);
        bStatsConfig.save(bStats);

        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(pluginYml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()), lifecycleManager);
        description.getCommands().forEach((name, properties) -> {
            Object aliases = properties.getOrDefault("aliases", List.of());
            List<String> names = aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                    : List.of(String.valueOf(aliases));
            PluginCommand command = new PluginCommand(name, plugin);
            // Only the bare label and its aliases are mapped. Paper also registers each command
            // under "pluginname:label", which gets the unknown-command reply here.
            commands.put(name.toLowerCase(Locale.ROOT), command);
            names.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        });
        description.getPermissions().forEach((name, properties) ->
                permissionDefaults.put(name, String.valueOf(properties.getOrDefault("default", "op"))));
        plugins.put(description.getName(), plugin);

        print("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Error occurred while enabling " + description.getName(), e);
            disable(plugin);
        }
        ReloadableRegistrarEvent<Commands> event = () -> (node, about, aliases) -> {
            brigadier.put(node.getName().toLowerCase(Locale.ROOT), node);
            aliases.forEach(alias -> brigadier.put(alias.toLowerCase(Locale.ROOT), node));
        };
        // A plugin that failed to enable gets no commands.
        for (LifecycleEventHandler<ReloadableRegistrarEvent<Commands>> handler : commandHandlers) {
            try {
                if (plugin.isEnabled()) {
                    handler.run(event);
                }
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Could not run the COMMANDS handler of " + description.getName(), e);
            }
        }
        // Handlers run once, for the plugin being loaded, and are then dropped. Paper runs them
        // again when its command registrations are reloaded.
        commandHandlers.clear();
        tick();
        return plugin;
    }

    /**
     * Disables every enabled plugin, last loaded first, and finishes their tasks.
     */
    public void stop() {
        List<Plugin> loaded = new ArrayList<>(plugins.values());
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (loaded.get(i) instanceof JavaPlugin plugin && plugin.isEnabled()) {
                disable(plugin);
            }
        }
        tick();
        async.shutdown();
    }

    private void disable(JavaPlugin plugin) {
        print("[INFO] Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        // Only listeners are removed. Paper also cancels the plugin's scheduled tasks when
        // disabling it, while here its queued tasks still run at the next tick.
        listeners.removeIf(registration -> registration.plugin() == plugin);
    }

    private static Plugin presentPlugin(String name) {
        PluginDescriptionFile description = new PluginDescriptionFile(
                new StringReader("name: " + name + "\nversion: present\n"));
        return new Plugin() {
            @NotNull
            @Override
            public String getName() {
                return name;
            }

            @NotNull
            @Override
            public File getDataFolder() {
                // The data folder is a relative folder named after the plugin, unlike Paper, where
                // it lies inside plugins/.
                return new File(name);
            }

            @NotNull
            @Override
            public Logger getLogger() {
                return Logger.getLogger(name);
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @NotNull
            @Override
            public PluginDescriptionFile getDescription() {
                return description;
            }
        };
    }

    // ===== Typed lines =====

    /**
     * Takes one typed line (see the README), then runs what it scheduled.
     */
    public void handle(@NotNull String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        String[] words = text.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "quit" -> {
                    StandInPlayer player = player(words[1]);
                    player.closeInventory();
                    players.remove(player);
                    print("[server] " + player.getName() + " left the game");
                }
                case "give" -> give(console, Arrays.copyOfRange(words, 1, words.length));
                case "inv" -> print("[inv] " + words[1] + ": " + ((StandInInventory) player(words[1]).getInventory()).describe());
                case "click" -> interact(player(words[1]), Integer.parseInt(words[2]), false);
                case "drag" -> interact(player(words[1]), Integer.parseInt(words[2]), true);
                case "close" -> player(words[1]).closeInventory();
                case "tab" -> {
                    String rest = line.stripLeading().substring(3);
                    int colon = rest.indexOf(':');
                    String partial = rest.substring(colon + 1).stripLeading();
                    print("[tab] " + String.join(", ", complete(sender(rest.substring(0, colon).strip()),
                            partial.startsWith("/") ? partial.substring(1) : partial)));
                }
                default -> {
                    int colon = text.indexOf(':');
                    if (colon < 0) {
                        throw new IllegalArgumentException("Unknown line: " + text);
                    }
                    CommandSender sender = sender(text.substring(0, colon).strip());
                    String said = text.substring(colon + 1).strip();
                    if (said.startsWith("/")) {
                        execute(sender, said.substring(1));
                    } else if (sender instanceof StandInPlayer player) {
                        chat(player, said);
                    }
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("[server] " + e.getMessage());
        }
        tick();
    }

    private void join(String name, boolean op) {
        if (online(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        players.add(new StandInPlayer(this, name, op, new Location(world, spawnX++, 64, 0)));
        print("[server] " + name + " joined the game" + (op ? " (op)" : ""));
    }

    /**
     * @throws IllegalArgumentException when no player of that name is online
     */
    @NotNull
    public StandInPlayer player(@NotNull String name) {
        StandInPlayer player = online(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    @Nullable
    private StandInPlayer online(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? console : player(name);
    }

    private void interact(StandInPlayer player, int slot, boolean drag) {
        Inventory screen = player.openScreen();
        if (screen == null) {
            throw new IllegalArgumentException(player.getName() + " has no inventory open");
        }
        InventoryInteractEvent event = callEvent(drag ? new InventoryDragEvent(player, screen)
                : new InventoryClickEvent(player, screen));
        print("[" + (drag ? "drag" : "click") + "] " + player.getName() + " slot " + slot + ": "
                + (event.isCancelled() ? "cancelled" : "allowed"));
    }

    private void chat(StandInPlayer player, String message) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(message), SignedMessage.system(message, null));
        try {
            async.submit(() -> callEvent(event)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
        if (!event.isCancelled()) {
            Component shown = Component.text("<" + player.getName() + "> " + message);
            players.forEach(p -> p.sendMessage(shown));
            console.sendMessage(shown);
        }
    }

    // ===== Output =====

    /**
     * Prints one line and keeps it.
     */
    public synchronized void print(@NotNull String line) {
        out.println(line);
        output.add(line);
    }

    /**
     * @return every line printed so far
     */
    @NotNull
    public List<String> output() {
        return List.copyOf(output);
    }

    /**
     * Prints a message behind its receiver's name, a line each.
     */
    void deliver(@NotNull String receiver, @NotNull Component message) {
        for (String line : render(message).split("\n", -1)) {
            print("[" + receiver + "] " + line);
        }
    }

    /**
     * Plain text, with a part's click command and hover text in braces right after that part.
     */
    @NotNull
    static String render(@NotNull Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent plain ? plain.content()
                : PlainTextComponentSerializer.plainText().serialize(component.children(List.of())));
        component.children().forEach(child -> text.append(render(child)));
        ClickEvent click = component.clickEvent();
        HoverEvent<?> hover = component.hoverEvent();
        List<String> notes = new ArrayList<>();
        if (click != null) {
            notes.add("click: " + click.value());
        }
        if (hover != null && hover.value() instanceof Component shown) {
            notes.add("hover: " + render(shown).replace("\n", " / "));
        }
        return notes.isEmpty() ? text.toString() : text + " {" + String.join(" | ", notes) + "}";
    }

    private void drop(Location location, ItemStack item) {
        String where = players.stream().filter(p -> p.getLocation().equals(location)).findFirst()
                .map(p -> p.getName() + "'s feet").orElse(location.toString());
        print("[drop] " + item + " at " + where);
    }

    boolean hasPermission(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    // ===== Commands =====

    /**
     * Runs a command line (without its slash) for a sender: through the Brigadier tree registered
     * under its label or alias, else through the plugin.yml command's executor, else a built-in.
     */
    public boolean execute(@NotNull CommandSender sender, @NotNull String line) {
        String[] words = line.split(" ");
        String label = words.length == 0 ? "" : words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, Math.min(1, words.length), words.length);
        CommandNode<CommandSourceStack> node = brigadier.get(label);
        PluginCommand command = commands.get(label);
        try {
            if (node != null) {
                return runBrigadier(() -> sender, node, line, label.length());
            }
            // A plugin.yml command runs without its permission being checked, and a false result
            // sends no usage text, unlike Bukkit, which does both.
            if (command != null && command.getExecutor() != null && command.getPlugin().isEnabled()) {
                return command.getExecutor().onCommand(sender, command, label, args);
            }
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
            return false;
        }
        // The built-in give asks for no permission here, while the vanilla command needs operator
        // level 2.
        if (label.equals("give")) {
            return give(sender, args);
        }
        sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        return false;
    }

    private boolean runBrigadier(CommandSourceStack source, CommandNode<CommandSourceStack> root, String line, int pos) {
        if (!root.canUse(source)) {
            source.getSender().sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<CommandSourceStack> node = root;
        while (pos < line.length()) {
            Map.Entry<CommandNode<CommandSourceStack>, String> next = line.charAt(pos) == ' '
                    ? parseChild(node, source, line.substring(pos + 1), arguments) : null;
            if (next == null) {
                source.getSender().sendMessage(Component.text("Incorrect argument for command: /" + line));
                return false;
            }
            node = next.getKey();
            pos += 1 + next.getValue().length();
        }
        if (node.getCommand() == null) {
            source.getSender().sendMessage(Component.text("Unknown or incomplete command: /" + line));
            return false;
        }
        return node.getCommand().run(new CommandContext<>(source, arguments)) > 0;
    }

    /**
     * @return the first child the source may use that reads the start of the rest of the line,
     *         with the text it took, or null
     */
    private static Map.Entry<CommandNode<CommandSourceStack>, String> parseChild(CommandNode<CommandSourceStack> node,
            CommandSourceStack source, String rest, Map<String, Object> arguments) {
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            // The first child that parses wins and is never revisited. Brigadier's own dispatcher
            // tries every branch and keeps the best parse.
            String taken = child.canUse(source) ? child.parse(rest, arguments) : null;
            if (taken != null) {
                return Map.entry(child, taken);
            }
        }
        return null;
    }

    /**
     * @return the suggestions for a partial command line (without its slash)
     */
    @NotNull
    public List<String> complete(@NotNull CommandSender sender, @NotNull String line) {
        CommandSourceStack source = () -> sender;
        int space = line.indexOf(' ');
        if (space < 0) {
            Set<String> labels = new TreeSet<>();
            brigadier.forEach((label, node) -> {
                if (node.canUse(source) && label.startsWith(line.toLowerCase(Locale.ROOT))) {
                    labels.add(label);
                }
            });
            commands.keySet().stream().filter(label -> label.startsWith(line.toLowerCase(Locale.ROOT))).forEach(labels::add);
            return List.copyOf(labels);
        }
        String label = line.substring(0, space).toLowerCase(Locale.ROOT);
        CommandNode<CommandSourceStack> node = brigadier.get(label);
        if (node == null) {
            PluginCommand command = commands.get(label);
            List<String> result = command == null || command.getTabCompleter() == null ? null
                    : command.getTabCompleter().onTabComplete(sender, command, label, line.substring(space + 1).split(" ", -1));
            return result == null ? List.of() : result;
        }
        if (!node.canUse(source)) {
            return List.of();
        }
        // Walks down through each whole word typed, then asks the children of the last node.
        Map<String, Object> arguments = new HashMap<>();
        int pos = space + 1;
        for (Map.Entry<CommandNode<CommandSourceStack>, String> next;
             (next = parseChild(node, source, line.substring(pos), arguments)) != null
                     && line.startsWith(next.getValue() + " ", pos); ) {
            node = next.getKey();
            pos += next.getValue().length() + 1;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(line, pos);
        CommandContext<CommandSourceStack> context = new CommandContext<>(source, arguments);
        node.getChildren().stream().filter(child -> child.canUse(source))
                .forEach(child -> child.listSuggestions(context, builder));
        return builder.build().getList();
    }

    /**
     * The built-in give command: gives a player items, dropping what does not fit at their feet.
     */
    private boolean give(CommandSender sender, String[] args) {
        Material type = args.length > 1 ? Material.matchMaterial(args[1]) : null;
        StandInPlayer target = args.length > 0 ? online(args[0]) : null;
        if (target == null || type == null || args.length > 2 && !args[2].matches("[0-9]{1,4}")) {
            sender.sendMessage(Component.text(target == null ? "No player was found" : "Usage: give <player> <item> [amount]"));
            return false;
        }
        int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        target.getInventory().addItem(new ItemStack(type, amount)).values()
                .forEach(left -> world.dropItemNaturally(target.getLocation(), left));
        sender.sendMessage(Component.text("Gave " + amount + " [" + type + "] to " + target.getName()));
        return true;
    }

    // ===== Events =====

    @Override
    public void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin) {
        // Only public methods are found, inherited ones included. Bukkit also registers the
        // listener class's own non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new Registration(plugin, listener, method, handler));
            }
        }
        listeners.sort(Comparator.comparing(registration -> registration.handler().priority()));
    }

    /**
     * Hands an event to its handlers, lowest priority first, passing over cancelled events where
     * a handler ignores them.
     */
    @NotNull
    public <T extends Event> T callEvent(@NotNull T event) {
        // Events are not checked against the thread they are fired on. Paper throws when an
        // asynchronous event is fired on the main thread or a synchronous one off it.
        for (Registration registration : listeners) {
            if (!registration.method().getParameterTypes()[0].isInstance(event)
                    || registration.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                LOGGER.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                        + registration.plugin().getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
        return event;
    }

    @Nullable
    @Override
    public Plugin getPlugin(@NotNull String name) {
        return plugins.get(name);
    }

    // ===== Scheduler =====

    @NotNull
    @Override
    public BukkitTask runTask(@NotNull Plugin plugin, @NotNull Runnable task) {
        int id = taskIds.incrementAndGet();
        // Tasks run at the next tick(), which follows each typed line, not on a timed server tick.
        // A task for a disabled plugin is accepted, where Paper throws.
        mainQueue.add(() -> runGuarded(plugin, id, task));
        return () -> id;
    }

    @NotNull
    @Override
    public BukkitTask runTaskAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task) {
        int id = taskIds.incrementAndGet();
        asyncTasks.add(async.submit(() -> runGuarded(plugin, id, task)));
        return () -> id;
    }

    private static void runGuarded(Plugin plugin, int id, Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING, "Plugin " + plugin.getName() + " generated an exception while executing task " + id, e);
        }
    }

    /**
     * Waits for the tasks running off the main thread, then runs the main thread's queue, until
     * both are empty.
     */
    public void tick() {
        // tick() blocks until every asynchronous task has finished before running main-thread
        // tasks, where Paper lets them run alongside its ticks. Tasks queued while others run are
        // picked up in the same call.
        while (true) {
            for (Future<?> task; (task = asyncTasks.poll()) != null; ) {
                try {
                    task.get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new IllegalStateException(e);
                }
            }
            Runnable next = mainQueue.poll();
            if (next == null && asyncTasks.isEmpty()) {
                return;
            }
            if (next != null) {
                next.run();
            }
        }
    }

    // ===== Server =====

    @NotNull
    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @NotNull
    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @NotNull
    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @NotNull
    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Nullable
    @Override
    public Player getPlayer(@NotNull UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @NotNull
    @Override
    public Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title) {
        return new StandInInventory(owner, size, PlainTextComponentSerializer.plainText().serialize(title));
    }

    @Override
    public boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine) {
        print("[dispatch] " + sender.getName() + ": /" + commandLine);
        return execute(sender, commandLine);
    }

    @NotNull
    @Override
    public String getVersion() {
        // This is a fixed string, whereas Paper's version string also names its build.
        return "stand-in (MC: 1.21.4)";
    }

    @Nullable
    @Override
    public PluginCommand getPluginCommand(@NotNull String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * The console: holds every permission and prints what it receives.
     */
    private final class Console implements CommandSender {

        @Override
        public void sendMessage(@NotNull Component message) {
            deliver("CONSOLE", message);
        }

        @Override
        public boolean hasPermission(@NotNull String name) {
            return true;
        }

        @NotNull
        @Override
        public String getName() {
            return "CONSOLE";
        }
    }
}
