/*
 * Checks TimeParser: each unit read alone and joined into an expiry timestamp, the inputs refused
 * with null, and the texts formatExpiry and formatLimit give. Timestamps depend on the clock, so
 * fromNow subtracts the current time and 5 seconds of slack are allowed.
 */
package me.fenrara.redeemplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.fenrara.redeemplus.util.TimeParser;

import org.junit.jupiter.api.Test;

/**
 * Durations read by /createredeem -lt and the config's default, and the formats messages show.
 */
class TimeParserTest {

    /**
     * Unboxing means a null result fails the test here with a NullPointerException.
     */
    private static long fromNow(String duration) {
        return TimeParser.parseToExpireTimestamp(duration) - System.currentTimeMillis();
    }

    @Test
    void readsEachUnitAloneAndJoined() {
        long second = 1000L;
        // Values are in milliseconds; 1d12h30m sums 86400, 43200 and 1800 seconds to 131400
        // seconds.
        long[][] expected = {
            {30 * second}, {5 * 60 * second}, {2 * 3600 * second}, {3 * 86400 * second},
            {2 * 7 * 86400 * second}, {30 * 86400 * second}, {365 * 86400 * second},
            {86400 * second + 12 * 3600 * second + 30 * 60 * second},
        };
        String[] inputs = {"30s", "5m", "2h", "3d", "2w", "1mo", "1y", "1d12h30m"};
        for (int i = 0; i < inputs.length; i++) {
            long actual = fromNow(inputs[i]);
            assertTrue(Math.abs(actual - expected[i][0]) < 5000, inputs[i] + " gave " + actual);
        }
        assertEquals(-1L, TimeParser.parseToExpireTimestamp("-1"));
    }

    @Test
    void refusesWhatIsNotADuration() {
        // All but the last fail the whole-input pattern; the last matches, but its number
        // overflows Long.parseLong and is caught as too large.
        for (String input : new String[]{"", "5", "d", "5x", "1d-", "-2", "1 d", "1.5h", "99999999999999999999y"}) {
            assertNull(TimeParser.parseToExpireTimestamp(input), input);
        }
    }

    @Test
    void formatsExpiryAndLimits() {
        assertEquals("Never", TimeParser.formatExpiry(-1L, "Never", "Expired"));
        assertEquals("Expired", TimeParser.formatExpiry(System.currentTimeMillis() - 1000, "Never", "Expired"));
        long later = System.currentTimeMillis() + 86_400_000L;
        // The expected text uses the same pattern and root locale, so it matches on any machine.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(later)),
                TimeParser.formatExpiry(later, "Never", "Expired"));
        assertEquals("Unlimited", TimeParser.formatLimit(-1, "Unlimited"));
        assertEquals("0", TimeParser.formatLimit(0, "Unlimited"));
    }
}
