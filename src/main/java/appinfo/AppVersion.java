/*
 * Reads this package's version name from the package manager. If the package lookup fails, it
 * returns an empty string instead of throwing.
 */
package appinfo;

import android.app.Application;
import android.content.pm.PackageManager;

import com.mt.framework.application.FrameworkApplication;

/**
 * The installed app's version name.
 */
public class AppVersion {
    public static String getVersionName() {
        Application app = FrameworkApplication.getApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
