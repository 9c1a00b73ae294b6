package app.promo;

import android.view.View;
import android.view.Window;

/**
 * Hides the system navigation bar of a window.
 */
public class NavigationBarUtils {
    public static void hideNavigationBar(Window window) {
        // Sticky immersive mode: a swipe shows the bar briefly, then it hides again by itself.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
