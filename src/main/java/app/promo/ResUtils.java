package app.promo;

import android.content.Context;

import com.mt.framework.application.FrameworkApplication;

/**
 * String resources, page text checks, screen width, and the ad page ids and purchase keys.
 */
public class ResUtils {
    /**
     * The string, formatted with the arguments when there are any.
     */
    public static String getString(Context context, int resId, Object... args) {
        // Without arguments the string is not formatted, so a literal % in it needs no escaping.
        return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    /**
     * True for page markup, false for a link.
     */
    public static boolean isHtmlText(String text) {
        // Leading whitespace is ignored. Null is not markup, so it reads as false.
        return text != null && text.trim().startsWith("<");
    }

    public static int getScreenWidth() {
        return FrameworkApplication.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static String getPageId() {
        return "page";
    }

    public static String getNewPageId() {
        return "new_page";
    }

    /**
     * Preference key of the ad-free purchase.
     */
    public static String getPurchaseKey() {
        return "purchase_remove_ads";
    }

    /**
     * Preference key of the premium purchase.
     */
    public static String getAlternatePurchaseKey() {
        return "purchase_premium";
    }
}
