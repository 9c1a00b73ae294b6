package web;

import android.webkit.WebSettings;

/**
 * WebView settings the share pages need.
 */
public class WebSettingsHelper {
    public static void applyDefaults(WebSettings settings) {
        // JavaScript and DOM storage are on; a wide viewport with overview mode fits the page to
        // the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * The TikTok result page is read fresh each time.
     */
    public static void applyTiktokSettings(WebSettings settings) {
        // LOAD_NO_CACHE sends every load to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
