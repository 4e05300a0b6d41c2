/*
 * Checks code creation: the /createredeem flags and aliases, defaults from config.yml, the chat
 * wizard's items step (done or skip) and commands step (a comma separated list or skip), its
 * summary with confirm and cancel, and the refusals of bad arguments and of input that does not
 * fit the current step. A player may run one wizard at a time, though two players may each run
 * one; confirm saves a file under redeems and announces the code to everyone online.
 */
package me.fenrara.redeemplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Creating a code: /createredeem and the chat wizard.
 */
class WizardTest {

    @Test
    void flagsAndTheirAliasesSetTheLimitsAndConfigDefaultsFillTheRest(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op");
        // Flags may come in any order; with -lt 1d the summary shows a date instead of Never.
        server.run("Admin: /createredeem FLAGS -lu 3 -lt 1d -use 5", "Admin: skip", "Admin: skip");
        List<String> summary = server.received("Admin");
        assertTrue(summary.containsAll(List.of("Usage Limit: 5", "User Limit: 3")));
        assertFalse(summary.contains("Expire: Never"));
        assertTrue(summary.stream().anyMatch(line -> line.matches("Expire: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")));

        Path config = server.dataFile("config.yml").toPath();
        // The defaults become user limit 4 and usage limit 6, applied only after the reload below.
        Files.writeString(config, Files.readString(config).replace("user-limit: -1", "user-limit: 4")
                .replace("usage-limit: 1", "usage-limit: 6"));
        // The open wizard is cancelled first so another can start. /cr takes -u and -t for -use
        // and -lt, while the unset user limit comes from the config.
        server.run("Admin: /redeemplus cancel", "Admin: /redeemplus reload",
                "Admin: /cr ALIAS -u 2 -t -1", "Admin: skip", "Admin: skip");
        assertTrue(server.received("Admin").containsAll(List.of("Usage Limit: 2", "User Limit: 4", "Expire: Never")));

        // /createreward is another alias; with no flags both limits come from the edited config.
        server.run("Admin: /redeemplus cancel", "Admin: /createreward PLAIN", "Admin: skip", "Admin: skip");
        List<String> defaults = server.received("Admin");
        // Only the last summary is searched, since earlier summaries hold some of the same texts.
        assertTrue(defaults.subList(defaults.lastIndexOf("Summary of PLAIN"), defaults.size())
                .containsAll(List.of("Usage Limit: 6", "User Limit: 4", "Expire: Never")));
    }

    @Test
    void wizardTakesItemsAndCommandsThenConfirmStoresAndAnnounces(@TempDir Path folder) throws Exception {
        // 70 diamonds split into 64 and 6, and 3 apples make a third stack, hence 3 stacks taken.
        TestServer server = new TestServer(folder).run("join Admin op", "join Steve",
                "give Admin diamond 70", "give Admin apple 3", "Admin: /createredeem GIFT");
        server.run("Admin: done");
        assertTrue(server.received("Admin").contains("[RedeemPLUS] 3 reward item stacks taken."));
        // Commands are split on commas and trimmed, and the empty piece after the trailing comma
        // is dropped, leaving 2.
        server.run("Admin: give {player} emerald 1,  say hello {player} ,");
        assertTrue(server.received("Admin").containsAll(List.of(
                "[RedeemPLUS] 2 reward commands set.",
                "Reward: [Preview] {click: /redeemplus previewdraft | hover: Click to preview 3 items} (Click to view)",
                "Commands: 2 (Hover to view) {hover: Commands (2): / - give {player} emerald 1 / - say hello {player}}",
                "[ CONFIRM ] {click: /redeemplus confirm | hover: Click to save GIFT}  "
                        + "[ CANCEL ] {click: /redeemplus cancel | hover: Click to cancel}")));

        // previewdraft shows the unsaved items in the same 54 slot preview, in the order taken.
        server.run("Admin: /redeemplus previewdraft");
        assertTrue(server.printed("[inventory] Admin opened \"Reward Preview - GIFT\" (54 slots): "
                + "0: DIAMOND x64, 1: DIAMOND x6, 2: APPLE x3"));

        // Confirm announces the code to Steve with a clickable /redeem.
        server.run("Admin: /redeemplus confirm", "Steve: hello");
        assertTrue(server.received("Admin").contains("[RedeemPLUS] The code GIFT was created."));
        assertTrue(server.received("Steve").containsAll(List.of("New Redeem Code",
                "Redeem using /redeem GIFT {click: /redeem GIFT | hover: Click to redeem GIFT}", "<Steve> hello")));
        assertTrue(server.dataFile("redeems/GIFT.yml").isFile());
        // The wizard's answers were kept out of public chat; other chat was not.
        assertFalse(server.printed("<Admin>"));
    }

    @Test
    void cancelEndsTheWizardFromChatOrCommand(@TempDir Path folder) throws Exception {
        // Skipping both steps is allowed; the summary warns instead of refusing.
        TestServer server = new TestServer(folder).run("join Admin op", "Admin: /createredeem NONE",
                "Admin: skip", "Admin: skip");
        assertTrue(server.received("Admin").containsAll(List.of("[RedeemPLUS] No reward items.",
                "[RedeemPLUS] No reward commands.", "Warning: this code gives no items and runs no commands.")));
        server.run("Admin: /redeemplus cancel");
        assertEquals("[RedeemPLUS] Code creation cancelled.", server.last("Admin"));

        // Cancel typed in chat ignores case and surrounding spaces; afterwards confirm finds no
        // wizard and no file is written.
        server.run("Admin: /createredeem NONE", "Admin:  CANCEL ", "Admin: /redeemplus confirm");
        assertTrue(server.received("Admin").contains("[RedeemPLUS] Code creation cancelled."));
        assertEquals("[RedeemPLUS] You are not creating a code.", server.last("Admin"));
        assertFalse(server.dataFile("redeems/NONE.yml").exists());
    }

    @Test
    void createRedeemRefusesBadInput(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op");
        server.create("TAKEN", "skip", "skip");
        // No refused case starts a wizard, or the next case would meet the already creating reply.
        // taken clashes with TAKEN because names match regardless of case, and -lt with no value
        // is a usage error.
        String[][] cases = {
            {"A", "[RedeemPLUS] Invalid code A: use 2 to 32 letters, digits, - or _."},
            {"taken", "[RedeemPLUS] The code taken already exists."},
            {"NEW -lu many", "[RedeemPLUS] many is not a number of -1 or more."},
            {"NEW -use -2", "[RedeemPLUS] -2 is not a number of -1 or more."},
            {"NEW -lt 5x", "[RedeemPLUS] 5x is not a duration such as 30m, 1d12h or -1."},
            {"NEW -xx 1", "[RedeemPLUS] Usage: /createredeem <code> [-lu <users>] [-lt <duration>] [-use <uses>]"},
            {"NEW -lu 2 -lt", "[RedeemPLUS] Usage: /createredeem <code> [-lu <users>] [-lt <duration>] [-use <uses>]"},
        };
        for (String[] refused : cases) {
            server.run("Admin: /createredeem " + refused[0]);
            assertEquals(refused[1], server.last("Admin"), refused[0]);
        }
        server.run("Admin: /createredeem NEW", "Admin: /createredeem OTHER");
        assertEquals("[RedeemPLUS] You are already creating a code. Type cancel to stop.", server.last("Admin"));

        // A code saved by another wizard meanwhile is not overwritten on confirm.
        server.run("join Mod op", "Mod: /createredeem NEW", "Mod: skip", "Mod: say new", "Admin: skip", "Admin: skip",
                "Admin: /redeemplus confirm", "Mod: /redeemplus confirm");
        // Admin and Mod both start NEW while the name is free; Admin confirms first, so Mod's
        // confirm checks the name again and is refused, and the file keeps Admin's version without
        // say new.
        assertEquals("[RedeemPLUS] The code NEW already exists.", server.last("Mod"));
        assertFalse(Files.readString(server.dataFile("redeems/NEW.yml").toPath()).contains("say new"));
    }

    @Test
    void wizardRefusesWhatDoesNotFitItsStep(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op", "Admin: /redeemplus previewdraft");
        assertEquals("[RedeemPLUS] You are not creating a code.", server.last("Admin"));

        // Confirming before both steps are answered is refused, and the wizard stays open.
        server.run("Admin: /createredeem STEPS", "Admin: /redeemplus confirm");
        assertEquals("[RedeemPLUS] Finish the steps before confirming.", server.last("Admin"));
        server.run("Admin: maybe");
        assertEquals("Invalid input. Type done, skip or cancel", server.last("Admin"));
        // Input of only commas and spaces yields no command, so the step asks again.
        server.run("Admin: skip", "Admin: , ,");
        assertEquals("No valid commands found. Type skip or enter commands separated by commas.", server.last("Admin"));
        // With both steps answered, chat text does not confirm; only the command or buttons do, so
        // no file is written.
        server.run("Admin: skip", "Admin: done");
        assertEquals("Please use the confirmation buttons.", server.last("Admin"));
        assertFalse(server.dataFile("redeems/STEPS.yml").exists());
    }
}
