/*
 * Reports the application's current display height in pixels from its display metrics.
 */
package app.promo;

import com.mt.framework.application.FrameworkApplication;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {
    public static int getScreenHeight() {
        return FrameworkApplication.getApplication().getResources().getDisplayMetrics().heightPixels;
    }
}
