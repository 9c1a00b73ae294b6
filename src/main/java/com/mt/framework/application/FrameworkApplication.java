package com.mt.framework.application;

import android.app.Application;

/**
 * Base application: keeps the process-wide application instance and the debug flag.
 */
public class FrameworkApplication extends Application {
    public static boolean isDebug;
    private static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication() returns null until this line has run.
        sApplication = this;
    }
}
