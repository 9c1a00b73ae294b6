/*
 * Runs a foreground service whose ongoing notification opens MainActivity when tapped. onCreate
 * creates a low-importance channel on Android 8 and later, posts the notice at once and registers
 * a receiver for the message-notice action. onStartCommand posts the notice again and then removes
 * it unless the "open_notice" preference is true. From then on the receiver shows or removes the
 * notice according to the boolean extra, and onDestroy unregisters it, so the receiver lives
 * exactly as long as the service.
 */
package com.mt.downloader.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dytake.downloader.R;
import com.mt.downloader.MainActivity;

import core.AppContext;

/**
 * Foreground service holding an ongoing notice that opens the app; INTENT_ACTION_MESSAGE_NOTICE broadcasts show or remove it.
 */
public class NoticeService extends Service {

    /**
     * Action the receiver listens for; from Android 13 it is registered as not exported, so
     * broadcasts sent from other apps do not reach it.
     */
    public static final String INTENT_ACTION_MESSAGE_NOTICE = "com.dytake.downloader.action.MESSAGE_NOTICE";
    public static final String INTENT_KEY_OPEN_NOTICE = "key_open_notice";

    private static final String CHANNEL_ID = "dytake_notice";
    private static final int NOTICE_ID = 1001;

    private final BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false and removes the notice; stopForeground(true) takes
            // the notification away while the service keeps running.
            if (intent.getBooleanExtra(INTENT_KEY_OPEN_NOTICE, false)) {
                showNotice();
            } else {
                stopForeground(true);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so older versions post the notice without
        // creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        // The notice is posted before the receiver is registered, so the service is in the
        // foreground from its first callback.
        showNotice();
        IntentFilter filter = new IntentFilter(INTENT_ACTION_MESSAGE_NOTICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNoticeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNoticeReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startForegroundService call needs a startForeground; the saved switch then decides
        // whether the notice stays, so the result does not depend on whether this start or the
        // settings broadcast arrives first.
        showNotice();
        if (!AppContext.getInstance().getPreferences().get("open_notice", false)) {
            stopForeground(true);
        }
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // runs this method again, and it does not read the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mNoticeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotice() {
        Intent openIntent = new Intent(this, MainActivity.class);
        // Request code 0 with the same intent yields the same PendingIntent on every call;
        // FLAG_IMMUTABLE keeps receivers from altering it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notice = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notice)
                .setContentTitle(getString(R.string.str_notice_title))
                .setContentText(getString(R.string.str_notice_content))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        // The fixed NOTICE_ID means a repeated call replaces the existing notification instead of
        // adding a second one.
        startForeground(NOTICE_ID, notice);
    }
}
