package app.promo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the link in a share text.
 */
public class UrlParser {
    /**
     * A match stops at spaces and at characters outside this set, such as quotes or non-ASCII
     * letters.
     */
    private static final Pattern URL = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * The first http(s) link in the text, or null.
     */
    public static String extractUrl(String text) {
        // Null text throws NullPointerException.
        Matcher matcher = URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
