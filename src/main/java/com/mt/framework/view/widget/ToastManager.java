/*
 * Shows short toasts with the application context from any thread: on the main thread the toast is
 * made at once, and otherwise it is posted to a Handler on the main looper. One shared instance
 * serves the app, and showError shows the same short toast as show.
 */
package com.mt.framework.view.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mt.framework.application.FrameworkApplication;

/**
 * Shows short toasts from any thread; the toast itself is always made on the main thread.
 */
public class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void show(int resId) {
        // The application is read at each call, so this needs FrameworkApplication.onCreate to
        // have run first.
        show(FrameworkApplication.getApplication().getString(resId));
    }

    public void show(String text) {
        Runnable toast = () -> Toast.makeText(FrameworkApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            mHandler.post(toast);
        }
    }

    public void showError(String text) {
        show(text);
    }
}
