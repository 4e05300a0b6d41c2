/*
 * Drives the admin commands through TestServer, which feeds a server the lines a person would
 * type, then checks the lines each player or the console received and the lines printed to the
 * output. Each test uses its own temporary folder, joins an op named Admin and makes codes with
 * the wizard through TestServer.create. The preview test also reads GUIManager directly, to see it
 * track a preview from opening until the close event reaches GUIListener.
 */
package me.fenrara.redeemplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin commands: preview, list, info, delete, help, and tab completion.
 */
class AdminTest {

    @Test
    void previewOpensAViewOnlyScreenAndTracksItsClosing(@TempDir Path folder) throws Exception {
        // Admin holds 7 gold ingots, so answering done puts them into SHOW and the preview shows
        // them as one stack in slot 0.
        TestServer server = new TestServer(folder).run("join Admin op", "give Admin gold_ingot 7");
        server.create("SHOW", "done", "skip").run("Admin: /redeemplus preview show");
        assertEquals("[RedeemPLUS] Opening the reward preview of SHOW...", server.last("Admin"));
        assertTrue(server.printed("[inventory] Admin opened \"Reward Preview - SHOW\" (54 slots): 0: GOLD_INGOT x7"));
        UUID admin = server.server.player("Admin").getUniqueId();
        // A non-null result means the preview is tracked, keyed by Admin's UUID.
        assertNotNull(((RedeemPLUS) server.plugin).getGuiManager().getOpenPreview(admin));

        // Slot 60 lies past the 54 preview slots, in Admin's own inventory below; it is cancelled
        // too, because GUIListener tests the view's inventory rather than the clicked one.
        server.run("click Admin 0", "click Admin 60", "drag Admin 3", "close Admin");
        assertTrue(server.printed("[click] Admin slot 0: cancelled"));
        assertTrue(server.printed("[click] Admin slot 60: cancelled"));
        assertTrue(server.printed("[drag] Admin slot 3: cancelled"));
        // The close event clears the tracking through GUIManager.handleClose.
        assertNull(((RedeemPLUS) server.plugin).getGuiManager().getOpenPreview(admin));

        // An unknown code opens nothing, and the console, which has no screen, is refused.
        server.run("Admin: /redeemplus preview GONE", "console: /redeemplus preview SHOW");
        assertEquals("[RedeemPLUS] No code named GONE.", server.last("Admin"));
        assertEquals("[RedeemPLUS] Only players can use this command.", server.last("console"));
    }

    @Test
    void listInfoDeleteAndHelp(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op", "join Steve", "give Admin apple 2");
        server.create("INFO -lu 2", "done", "give {player} bread 1").run("Steve: /redeem INFO", "Admin: /redeemplus list");
        // INFO was made with -lu 2 and the config's default usage limit of 1, so after Steve's one
        // use it reads uses 1/1, players 1/2. The braces are how the output shows the line's click
        // and hover actions.
        assertEquals(List.of("[RedeemPLUS] Redeem codes (1):", "- INFO uses 1/1, players 1/2, expires Never "
                + "{click: /redeemplus info INFO | hover: Click to view info}"), tail(server.received("Admin"), 2));

        server.run("console: /rp info INFO");
        assertEquals(List.of("[RedeemPLUS] Code INFO", "Code: INFO", "Expire: Never", "Usage Limit: 1",
                "User Limit: 2", "Total Uses: 1", "Redeemed Users: 1", "Items: 1 [Preview]", "Commands (1):",
                "- give {player} bread 1"), tail(server.received("console"), 10));

        // The second delete finds nothing, so the first removed both the loaded code and its file.
        server.run("Admin: /redeemplus delete INFO", "Admin: /redeemplus delete INFO");
        assertEquals(List.of("[RedeemPLUS] Deleted INFO.", "[RedeemPLUS] No code named INFO."), tail(server.received("Admin"), 2));
        assertFalse(server.dataFile("redeems/INFO.yml").exists());
        server.run("Admin: /redeemplus info INFO");
        assertEquals("[RedeemPLUS] No code named INFO.", server.last("Admin"));

        server.run("Admin: /redeemplus");
        assertEquals("/redeemplus reload - reload files and codes", server.last("Admin"));
        // A player who is not op gets the server's unknown command reply, not a plugin message.
        server.run("Steve: /redeemplus list");
        assertEquals("Unknown command. Type \"/help\" for help.", server.last("Steve"));
    }

    @Test
    void tabCompletesCodesFlagsAndSubcommands(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op", "join Steve");
        server.create("SUMMER", "skip", "skip").create("SPRING", "skip", "skip");
        // Each request prints one [tab] line with its suggestions joined by commas, in the order
        // asserted below. Code names come sorted, -l offers both limit flags with a trailing
        // space, and after -lt each suggestion keeps the typed flags as its prefix; Steve, not op,
        // gets no subcommands.
        server.run("tab Steve: /redeem su", "tab Steve: /redeem ", "tab Admin: /createredeem NEW -l",
                "tab Admin: /createredeem NEW -lu 5 -lt ", "tab Admin: /redeemplus pr", "tab Admin: /rp delete x",
                "tab Steve: /redeemplus ");
        assertEquals(List.of("[tab] SUMMER", "[tab] SPRING, SUMMER", "[tab] -lu , -lt ",
                        "[tab] -lu 5 -lt -use , -lu 5 -lt 1d, -lu 5 -lt 7d, -lu 5 -lt 30d, -lu 5 -lt 1h30m",
                        "[tab] preview, previewdraft", "[tab] SPRING, SUMMER", "[tab] "),
                server.server.output().stream().filter(line -> line.startsWith("[tab]")).toList());
    }

    /**
     * Returns a view of the last count lines; subList throws if count exceeds the size.
     */
    private static List<String> tail(List<String> lines, int count) {
        return lines.subList(lines.size() - count, lines.size());
    }
}
