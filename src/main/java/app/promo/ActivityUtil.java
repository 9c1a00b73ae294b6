package app.promo;

import android.app.Activity;
import android.content.Context;

/**
 * Whether an activity or context can still show UI.
 */
public class ActivityUtil {
    public static boolean isActivityRunning(Activity activity) {
        // Null counts as not running, and a finishing activity counts as already gone.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * A non-activity context is valid while it exists; an activity while it runs.
     */
    public static boolean isContextValid(Context context) {
        // Null is invalid. Application and service contexts pass without further checks.
        return context != null && (!(context instanceof Activity) || isActivityRunning((Activity) context));
    }
}
