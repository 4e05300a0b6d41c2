/*
 * Checks the plugin across its life on a server run by TestServer: the files and log line written
 * on enable, what stopping the server does to an open wizard, what reload rereads, codes and their
 * uses kept on disk across restarts, the PlaceholderAPI and LuckPerms hooks, and how configured
 * sounds are played or refused. A restart reuses the same folder, so a test can write files
 * between starts and see them read back.
 */
package me.fenrara.redeemplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin's life on the server: enabling, disabling, reloading, restarting and its hooks.
 */
class PluginTest {

    @Test
    void enabledPluginAnswersAnOp(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op", "Admin: /redeemplus list");
        assertEquals("[RedeemPLUS] There are no redeem codes.", server.last("Admin"));
    }

    @Test
    void enableWritesItsFilesAndCountsStoredCodesAndDisableTellsWizardUsers(@TempDir Path folder) throws Exception {
        // Constructing TestServer already enables the plugin, so its files exist at once.
        TestServer server = new TestServer(folder);
        assertTrue(server.dataFile("config.yml").isFile());
        assertTrue(server.dataFile("messages.yml").isFile());
        assertTrue(server.dataFile("redeems").isDirectory());
        assertTrue(server.printed("[RedeemPLUS] RedeemPLUS has been enabled! Loaded 0 codes."));

        // A hand-written file holding only code and usageLimit is counted as a loaded code at the
        // next start.
        server.write("redeems/SPRING.yml", "code: SPRING\nusageLimit: 5\n");
        server.restart();
        assertTrue(server.printed("[RedeemPLUS] RedeemPLUS has been enabled! Loaded 1 codes."));

        // Stopping the server while Admin is in the wizard sends Admin the cancel message; Steve,
        // who started no wizard, gets none.
        server.run("join Admin op", "join Steve", "Admin: /createredeem SUMMER");
        server.server.stop();
        assertEquals("[RedeemPLUS] Code creation cancelled.", server.last("Admin"));
        assertFalse(server.received("Steve").contains("[RedeemPLUS] Code creation cancelled."));
        assertFalse(server.plugin.isEnabled());
    }

    @Test
    void reloadSeesChangedFilesAndNewCodes(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op");
        Path messages = server.dataFile("messages.yml").toPath();
        // messages.yml is edited but nothing reloads, so the old text is still sent: messages are
        // held from the last load.
        Files.writeString(messages, Files.readString(messages).replace("There are no redeem codes.", "Nothing here."));
        server.run("Admin: /redeemplus list");
        assertEquals("[RedeemPLUS] There are no redeem codes.", server.last("Admin"));

        Path config = server.dataFile("config.yml").toPath();
        // Renaming the text inside the prefix's gradient tag turns every reply's prefix into
        // [Codes] once reload runs, and the reload also counts the new AUTUMN file.
        Files.writeString(config, Files.readString(config).replace("RedeemPLUS</gradient>", "Codes</gradient>"));
        server.write("redeems/AUTUMN.yml", "code: AUTUMN\n");
        server.run("Admin: /redeemplus reload");
        assertEquals("[Codes] Reloaded. 1 codes loaded.", server.last("Admin"));

        // Deleting the only code empties the list, so the earlier edit to messages.yml now shows.
        server.run("Admin: /redeemplus delete AUTUMN", "Admin: /redeemplus list");
        assertEquals("[Codes] Nothing here.", server.last("Admin"));
    }

    @Test
    void codesAndTheirUsesSurviveARestart(@TempDir Path folder) throws Exception {
        // Admin's 2 diamonds make one stack, hence Items reads 1 item(s) after the restart.
        TestServer server = new TestServer(folder).run("join Admin op", "join Steve", "give Admin diamond 2");
        server.create("WINTER -use 5", "done", "skip").run("Steve: /redeem WINTER");
        server.restart();

        // Players join again after a restart; Steve's use is read back from disk, so he is refused
        // and the counts stay at 1.
        server.run("join Admin op", "join Steve", "Steve: /redeem WINTER", "Admin: /redeemplus info WINTER");
        assertEquals("[RedeemPLUS] You have already redeemed WINTER.", server.last("Steve"));
        assertTrue(server.received("Admin").containsAll(java.util.List.of(
                "Usage Limit: 5", "Total Uses: 1", "Redeemed Users: 1", "Items: 1 item(s) [Preview] "
                        + "{click: /redeemplus preview WINTER | hover: Click to preview}")));
    }

    @Test
    void hooksFillPlaceholderApiPlaceholdersAndFindLuckPerms(@TempDir Path folder) throws Exception {
        // The extra names make TestServer count those plugins as present, which brings the hook
        // lines.
        TestServer server = new TestServer(folder, "PlaceholderAPI", "LuckPerms");
        assertTrue(server.printed("[RedeemPLUS] Hooked into PlaceholderAPI"));
        assertTrue(server.printed("[RedeemPLUS] Hooked into LuckPerms"));

        Path messages = server.dataFile("messages.yml").toPath();
        // The edited message and the reward command below both come out with Steve's name in place
        // of %player_name%.
        Files.writeString(messages, Files.readString(messages).replace("You redeemed", "%player_name% redeemed"));
        server.run("join Admin op", "join Steve", "Admin: /redeemplus reload");
        server.create("HOOK", "skip", "give %player_name% apple 1").run("Steve: /redeem HOOK");
        assertTrue(server.printed("[dispatch] CONSOLE: /give Steve apple 1"));
        // The redeem message is second to last because the broadcast line follows it.
        assertEquals("[RedeemPLUS] Steve redeemed HOOK!", server.received("Steve").get(server.received("Steve").size() - 2));

        TestServer without = new TestServer(folder.resolve("without"));
        assertFalse(without.printed("Hooked into"));
    }

    @Test
    void soundsFollowTheConfig(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op");
        Path config = server.dataFile("config.yml").toPath();
        // Three sounds change: one to malformed text, one to empty, and one to a namespaced key
        // with only a volume.
        Files.writeString(config, Files.readString(config)
                .replace("\"block.note_block.pling 1.0 1.2\"", "\"Not A Key!\"")
                .replace("\"block.note_block.bass 1.0 0.8\"", "\"\"")
                .replace("\"entity.experience_orb.pickup 1.0 1.0\"", "\"minecraft:ui.button.click 0.5\""));
        // Reload applies the new sounds; starting the wizard, answering its steps and cancelling
        // give the plugin chances to play them.
        server.run("Admin: /redeemplus reload", "Admin: /createredeem TUNE", "Admin: skip", "Admin: skip",
                "Admin: cancel");
        // The malformed entry is logged as a warning, while the empty one is skipped by
        // SoundUtil.play without a warning.
        assertTrue(server.printed("[WARNING] [RedeemPLUS] Invalid sound 'Not A Key!'"));
        assertFalse(server.printed("Invalid sound ''"));
        // The pitch was left out, so it defaults to 1.0.
        assertTrue(server.printed("[sound] Admin hears minecraft:ui.button.click (volume 0.5, pitch 1.0)"));
        // Only one sound was heard, so neither bad entry reached playSound.
        assertEquals(1, server.server.output().stream().filter(line -> line.startsWith("[sound]")).count());
    }
}
