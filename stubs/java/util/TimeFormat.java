// Stand-in for the picture picker's DateUtils.formatDurationTime.
package util;

import java.util.Locale;

public final class TimeFormat {
    public static String format(long millis) {
        long s = millis / 1000L;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
