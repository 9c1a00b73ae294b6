/*
 * Converts a dp value to whole pixels using the application's display density, rounding to
 * nearest.
 */
package app.image;

import com.mt.framework.application.FrameworkApplication;

/**
 * Density-independent pixels to pixels.
 */
public class DensityUtils {
    public static int dp2px(float dp) {
        return (int) (dp * FrameworkApplication.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }
}
