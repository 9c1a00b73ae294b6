package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications, and the way to its notification settings.
 */
public class NoticePermission {
    public static boolean isEnabled(Context context) {
        // Reports the app-wide notification switch.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings; the answer comes back to onActivityResult.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        // This settings action exists from API 26 (Android O).
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The settings screen needs this package name to know which app's page to open.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
