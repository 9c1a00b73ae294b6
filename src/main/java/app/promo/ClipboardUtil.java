/*
 * Wraps the system clipboard through a static manager that init must set from a context first.
 * Until then, getText, clear and copy have no manager to use.
 */
package app.promo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * Reads, clears and fills the primary clipboard.
 */
public class ClipboardUtil {
    private static ClipboardManager sClipboard;

    public static void init(Context context) {
        sClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The clipboard's text, or null when it holds none.
     */
    public static String getText() {
        ClipData clip = sClipboard.getPrimaryClip();
        // Only the first item is read; a missing clip, an empty clip or a first item without text
        // all give null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void clear() {
        // clearPrimaryClip exists from API 28. Older versions overwrite the clip with empty plain
        // text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sClipboard.clearPrimaryClip();
        } else {
            copy("");
        }
    }

    public static void copy(String text) {
        sClipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
