package helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time mark for display; 0 (never set) shows as "-".
 */
public class TimeFormatter {
    public static String format(long time) {
        if (time <= 0) {
            return "-";
        }
        // Uses the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
