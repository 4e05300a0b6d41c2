/*
 * Checks redeeming through TestServer: the items a player gets, the overflow dropped when the
 * inventory is full, reward commands run by the console with {player} filled, the sound and
 * announcement, then each reason a redeem is refused. The last test builds RedeemCode objects
 * directly to pin down its limit rules, where -1 means unlimited.
 */
package me.fenrara.redeemplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.fenrara.redeemplus.model.RedeemCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Redeeming a code, and the limits that refuse it.
 */
class RedeemTest {

    @Test
    void redeemGivesItemsDropsTheOverflowRunsCommandsAndAnnounces(@TempDir Path folder) throws Exception {
        // LOOT holds Admin's 10 diamonds. Steve's 2300 diamonds fill 35 stacks of 64 (2240) and 60
        // in the last slot, leaving room for 4, so 6 are dropped, and the 2 emeralds from the
        // command are dropped as well.
        TestServer server = new TestServer(folder).run("join Admin op", "join Steve", "give Admin diamond 10");
        server.create("LOOT -use 3", "done", "give {player} emerald 2").run("give Steve diamond 2300", "Steve: /redeem LOOT");

        assertTrue(server.printed("[drop] DIAMOND x6 at Steve's feet"));
        assertTrue(server.printed("[dispatch] CONSOLE: /give Steve emerald 2"));
        assertTrue(server.printed("[drop] EMERALD x2 at Steve's feet"));
        assertTrue(server.printed("[sound] Steve hears minecraft:entity.player.levelup (volume 1.0, pitch 1.0)"));
        assertEquals(List.of("[RedeemPLUS] You redeemed LOOT!",
                        "[RedeemPLUS] Your inventory is full; the rest was dropped at your feet.",
                        "[RedeemPLUS] Steve redeemed the code LOOT."),
                server.received("Steve").subList(server.received("Steve").size() - 3, server.received("Steve").size()));
        assertEquals("[RedeemPLUS] Steve redeemed the code LOOT.", server.last("Admin"));
        // Slot 35 went from 60 to 64, so exactly 4 of the 10 fitted.
        server.run("inv Steve");
        assertTrue(server.printed("34: DIAMOND x64, 35: DIAMOND x64"));
    }

    @Test
    void redeemRefusesUnknownExpiredUsedUpFullAndRepeatedCodes(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op", "join Steve", "join Alex");
        // An expireAt of 1000 milliseconds after the epoch is long past, so OLD loads already
        // expired.
        server.write("redeems/OLD.yml", "code: OLD\nexpireAt: 1000\n");
        server.create("ONCE -use 1", "skip", "skip");
        // -use -1 lifts the usage limit, so FEW can be refused only by its player limit of 1.
        server.create("FEW -use -1 -lu 1", "skip", "skip");
        // Alex uses up ONCE and becomes FEW's one player; the lower-case few finds the same code,
        // and the refusal repeats the name as typed.
        server.run("Alex: /redeem ONCE", "Alex: /redeem FEW", "Alex: /redeem few");

        String[][] cases = {
            {"NOPE", "[RedeemPLUS] The code NOPE does not exist."},
            {"OLD", "[RedeemPLUS] The code OLD has expired."},
            {"ONCE", "[RedeemPLUS] The code ONCE has been used up."},
            {"FEW", "[RedeemPLUS] The code FEW has reached its player limit."},
        };
        for (String[] refused : cases) {
            server.run("Steve: /redeem " + refused[0]);
            assertEquals(refused[1], server.last("Steve"));
        }
        assertEquals("[RedeemPLUS] You have already redeemed few.", server.last("Alex"));
        // Every refusal but an unknown code plays the fail sound.
        assertEquals(3, server.server.output().stream()
                .filter(line -> line.startsWith("[sound] Steve hears minecraft:entity.villager.no")).count());

        server.run("Steve: /redeem", "console: /redeem ONCE");
        assertEquals("[RedeemPLUS] Usage: /redeem <code>", server.last("Steve"));
        assertEquals("[RedeemPLUS] Only players can use this command.", server.last("console"));
    }

    @Test
    void limitsOfMinusOneAreUnlimitedAndOthersCount() {
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        // Arguments as used here: code, expireAt, usage limit, user limit, two empty lists, total
        // uses and the set of players who redeemed.
        RedeemCode unlimited = new RedeemCode("U", -1L, -1, -1, List.of(), List.of(), 1000, Set.of(first));
        assertFalse(unlimited.isExpired() || unlimited.isUsageLimitReached() || unlimited.isUserLimitReachedFor(second));

        // With usage limit 0 the code is used up at 0 uses, and with user limit 1 and first
        // already in the set it is full for newcomers, yet first is not refused by it.
        RedeemCode none = new RedeemCode("Z", 0L, 0, 1, List.of(), List.of(), 0, Set.of(first));
        assertTrue(none.isExpired());
        assertTrue(none.isUsageLimitReached());
        assertTrue(none.isUserLimitReachedFor(second));
        assertFalse(none.isUserLimitReachedFor(first));

        // incrementUsage does not check the limits: it raises the total to 1 and adds second,
        // making 2 players.
        none.incrementUsage(second);
        assertEquals(1, none.getTotalUsage());
        assertEquals(2, none.getRedeemedUserCount());
    }
}
