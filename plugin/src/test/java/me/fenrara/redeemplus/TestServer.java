package me.fenrara.redeemplus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

/**
 * The plugin running in the stand-in server, loaded through the server's loader from the test
 * class path, and driven by the lines a person would type.
 */
final class TestServer {

    private final File root;
    private final String[] present;
    StandInServer server;
    JavaPlugin plugin;

    /**
     * Starts a server in the folder, with the named plugins counted as present.
     */
    TestServer(Path folder, String... present) throws Exception {
        this.root = folder.toFile();
        this.present = present;
        start();
    }

    void start() throws Exception {
        server = new StandInServer(new File(root, "plugins"), new PrintStream(OutputStream.nullOutputStream()),
                List.of(present));
        ClassLoader loader = RedeemPLUS.class.getClassLoader();
        plugin = server.load(loader, loader.getResource("plugin.yml"));
    }

    /**
     * Stops the server and starts a new one on the same folder.
     */
    void restart() throws Exception {
        server.stop();
        start();
    }

    TestServer run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        return this;
    }

    /**
     * @return every line the player (or "console") received
     */
    List<String> received(String name) {
        String tag = "[" + (name.equals("console") ? "CONSOLE" : name) + "] ";
        return server.output().stream().filter(line -> line.startsWith(tag))
                .map(line -> line.substring(tag.length())).toList();
    }

    /**
     * @return the last line the player (or "console") received
     */
    String last(String name) {
        List<String> lines = received(name);
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /**
     * @return whether any printed line contains the text
     */
    boolean printed(String text) {
        return server.output().stream().anyMatch(line -> line.contains(text));
    }

    /**
     * The online op "Admin" creates a code through the wizard and confirms it.
     *
     * @param items    "done" to take Admin's items, or "skip"
     * @param commands the reward commands line, or "skip"
     */
    TestServer create(String createArgs, String items, String commands) {
        return run("Admin: /createredeem " + createArgs, "Admin: " + items, "Admin: " + commands,
                "Admin: /redeemplus confirm");
    }

    File dataFile(String name) {
        return new File(root, "plugins/RedeemPLUS/" + name);
    }

    /**
     * Writes a file into the data folder, as an admin would edit one by hand.
     */
    void write(String name, String contents) throws IOException {
        File file = dataFile(name);
        Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), contents);
    }
}
