package com.mt.downloader.utils;

import java.util.Locale;

/**
 * Kinds of saved-file paths, and file sizes for display.
 */
public class FileUtils {
    public enum Type {
        FILE, URI;

        /**
         * URI for a content address, FILE for an absolute path, null for anything else.
         */
        public static Type typeOf(String path) {
            if (path == null) {
                return null;
            }
            if (path.startsWith("content://")) {
                return URI;
            }
            // Relative paths and other schemes give null.
            return path.startsWith("/") ? FILE : null;
        }
    }

    /**
     * Whole kilobytes below a megabyte ("0K", "12K"), else "1.5M" or "2.00G".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024 * 1024) {
            // Integer division: 1023 bytes gives "0K" and 1536 gives "1K".
            return bytes / 1024 + "K";
        }
        if (bytes < 1024L * 1024 * 1024) {
            // For example, 1,572,864 bytes gives "1.5M". The float division and Locale.US keep the
            // dot as the decimal mark.
            return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fG", bytes / (1024f * 1024 * 1024));
    }
}
