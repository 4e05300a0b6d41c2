package me.fenrara.redeemplus.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads durations such as "30s", "1mo" or "1d12h30m" into expiry timestamps, and formats expiry
 * times and limits for messages.
 */
public final class TimeParser {

    /**
     * One number and its unit; "mo" comes before "m" so that months are not read as minutes.
     */
    private static final Pattern PART = Pattern.compile("(\\d+)(mo|s|m|h|d|w|y)");
    private static final Pattern DURATION = Pattern.compile("(?:\\d+(?:mo|s|m|h|d|w|y))+");

    private TimeParser() {
    }

    /**
     * Turns a duration into the epoch milliseconds at which it ends, counted from now.
     *
     * @param input numbers with the units s, m, h, d, w, mo (30 days) and y (365 days), alone or
     *              joined, or "-1" for never
     * @return the timestamp, -1 for "-1", or null when the input is not a duration
     */
    @Nullable
    public static Long parseToExpireTimestamp(@NotNull String input) {
        if (input.equals("-1")) {
            return -1L;
        }
        if (!DURATION.matcher(input).matches()) {
            return null;
        }
        try {
            long total = 0;
            Matcher part = PART.matcher(input);
            while (part.find()) {
                long seconds = switch (part.group(2)) {
                    case "s" -> 1L;
                    case "m" -> 60L;
                    case "h" -> 3_600L;
                    case "d" -> 86_400L;
                    case "w" -> 604_800L;
                    case "mo" -> 2_592_000L;
                    default -> 31_536_000L;
                };
                total = Math.addExact(total, Math.multiplyExact(Long.parseLong(part.group(1)), seconds * 1000L));
            }
            return Math.addExact(System.currentTimeMillis(), total);
        } catch (ArithmeticException | NumberFormatException e) {
            // Too large to be a time.
            return null;
        }
    }

    /**
     * @param expireAt epoch milliseconds, or -1 for never
     * @param never    the text for -1
     * @param expired  the text once the time has passed
     * @return never, expired, or the date and time it expires, as "2026-12-31 23:59"
     */
    @NotNull
    public static String formatExpiry(long expireAt, @NotNull String never, @NotNull String expired) {
        if (expireAt == -1L) {
            return never;
        }
        // The same test as RedeemCode.isExpired, so a code shown as expired is refused as expired.
        if (System.currentTimeMillis() > expireAt) {
            return expired;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(expireAt));
    }

    /**
     * @return unlimited for -1, else the number
     */
    @NotNull
    public static String formatLimit(int limit, @NotNull String unlimited) {
        return limit == -1 ? unlimited : String.valueOf(limit);
    }
}
