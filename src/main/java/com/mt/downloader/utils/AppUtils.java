package com.mt.downloader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

/**
 * Installed-app checks and the storage model.
 */
public class AppUtils {
    /**
     * A single shared instance; PlayServices holds no state.
     */
    private static final PlayServices PLAY_SERVICES = new PlayServices();
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context, so no activity is held alive by this static field.
        sContext = context.getApplicationContext();
    }

    public static boolean isInstalled(Context context, String packageName) {
        // With flags 0 only existence is checked, and NameNotFoundException means not installed.
        // From Android 11 the answer also depends on the package visibility the app declares.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the app sees only scoped storage (Android 10 and later without legacy storage).
     */
    public static boolean isScopedStorage() {
        // The SDK check must come first because isExternalStorageLegacy exists only from Android
        // 10 (Q). Before Q storage is never scoped.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    public static PlayServices getPlayServices() {
        return PLAY_SERVICES;
    }

    /**
     * Google Play services: available when its package is installed.
     */
    public static class PlayServices {
        public boolean isAvailable(Context context) {
            return isInstalled(context, "com.google.android.gms");
        }
    }
}
