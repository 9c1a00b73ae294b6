/*
 * Application singleton that sets up shared services in the main process, then serves as a hub of
 * helpers that screens call for store links, Instagram pages, dialogs, ads and the notice service.
 * sInsApplication and the DaoSession are assigned only when onCreate runs in the main process;
 * until then, and in any other process, both stay null. Most navigation helpers start activities
 * from the application context with FLAG_ACTIVITY_NEW_TASK and show a toast when Play Store,
 * Instagram or Play services are missing. Every dialog helper builds a ConfirmDialog with
 * different options, and the page ad helpers check QualityAdState so purchased users see none.
 */
package com.mt.downloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.dytake.downloader.R;
import com.mt.downloader.ui.NoticeService;
import com.mt.downloader.ui.VipActivity;
import com.mt.downloader.ui.WebActivity;
import com.mt.downloader.utils.AppUtils;
import com.mt.downloader.utils.FileUtils;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.downloader.widget.ConfirmDialog;
import com.mt.framework.application.FrameworkApplication;
import com.mt.framework.view.widget.ToastManager;

import core.AppContext;
import core.CrashReporter;
import core.ServiceLocator;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import image.ProcessUtils;
import logging.Logger;
import app.promo.ActivityUtil;
import promo.AdManager;
import app.promo.AdUtils;
import app.promo.ClipboardUtil;
import promo.PromoSetup;
import app.promo.QualityAdState;
import app.promo.ResUtils;
import thread.ThreadUtils;
import watermark.WatermarkRemover;

import download.DaoMaster;
import download.DaoSession;

import social.SocialPlatform;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class InsApplication extends FrameworkApplication {
    /**
     * Last rating picked in the rate dialog; showRateDialog resets it to 5 each time it opens, so
     * confirming without touching the stars counts as 5.
     */
    private float mRatingStar = 5.0f;
    /**
     * Reward flag kept for other screens through isReward and setReward; nothing in this class
     * reads it.
     */
    private boolean isReward;
    /**
     * Assigned only in the main process during onCreate; null before that and in every other
     * process of the app.
     */
    private static InsApplication sInsApplication;
    /**
     * Built in onCreate from the ins_download database; stays null in non-main processes.
     */
    private DaoSession mDaoSession;

    public static InsApplication getInsApplication() {
        return sInsApplication;
    }

    @Override
    public void onCreate() {
        // 预先设置为release
        FrameworkApplication.isDebug = false;
        Logger.tag("MtDownload").debug("isDebug:" + FrameworkApplication.isDebug);

        // isDebug is set false before the framework's onCreate runs, so unless that call changes
        // it the crash reporter below is initialised.
        super.onCreate();

        if (!FrameworkApplication.isDebug) {
            // Crash reporting starts before the process check, so it covers every process of the
            // app, not just the main one.
            CrashReporter.getInstance().init(this);
        }

        // Processes other than the main package process return here and skip the singleton,
        // preferences, database, theme and ad setup.
        if (!ProcessUtils.getProcessName(this).equals("com.dytake.downloader")) {
            return;
        }

        sInsApplication = this;

        // The service locator must be registered before getPreferences is used on the next line
        // and for the theme lookup below.
        AppContext.register(ServiceLocator.class);
        AppContext.getInstance().getPreferences().init(this, "pref_ins_download");

        // 初始化数据库
        DatabaseOpenHelper helper = new DaoMaster.DevOpenHelper(this, "ins_download");
        // getWritableDb opens the database synchronously on the main thread during startup,
        // creating or upgrading it first if needed.
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        mDaoSession = daoMaster.newSession();

        AppUtils.init(this);
        ClipboardUtil.init(this);

        boolean isNightTheme = AppContext.getInstance().getPreferences().get("theme_night", false);
        // Night mode comes from the saved theme_night flag; a missing value defaults to day mode.
        AppCompatDelegate.setDefaultNightMode(isNightTheme ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        // 初始化广告
        AdManager.init();
        PromoSetup.setup(this);
    }

    /**
     * Probes Google with a HEAD request on a background thread. The callback runs on that
     * background thread, not the UI thread, and gets true only for a 2xx reply.
     */
    public void checkGoogle(final CheckGoogleCallback callback) {
        ThreadUtils.runOnBackground(() -> {
            try {
                final String site = "https://www.google.com/";
                // setFollowRedirects is static, so this enables redirects for every
                // HttpURLConnection in the process; a 3xx reply is followed and the final code is
                // judged.
                HttpURLConnection.setFollowRedirects(true);
                HttpURLConnection conn = (HttpURLConnection) new URL(site).openConnection();
                // A connect taking over 3 s or a read stalling over 5 s throws, which reports
                // false.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(5000);
                conn.setRequestMethod("HEAD");
                int responseCode = conn.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            } catch (Exception e) {
                // Any failure, including DNS errors, timeouts or no network, reports false.
                callback.onResult(false);
                Logger.tag("MtDownload").debug("checkGoogle:" + e.getMessage());
            }
        });
    }

    public void downloadApp(Context context, SocialPlatform platform) {
        try {
            // For the five platforms tested here no store lookup is tried. With Play Store
            // installed only a toast shows. Without it, the thrown ActivityNotFoundException lands
            // in this method's own catch, which opens the platform website.
            if (platform == SocialPlatform.DOUYIN || platform == SocialPlatform.KUAISHOU || platform == SocialPlatform.XIGUA
                    || platform == SocialPlatform.PPXIA || platform == SocialPlatform.HUOSHAN) {
                if (AppUtils.isInstalled(this, "com.android.vending")) {
                    ToastManager.getInstance().show(platform.getName() + " cannot be found in GooglePlay~");
                } else {
                    throw new ActivityNotFoundException(platform.getName() + " cannot be found in GooglePlay~");
                }
                return;
            }
            // Other platforms open their Play page by package id. setPackage pins the intent to
            // the Play Store, so a device without it throws ActivityNotFoundException instead of
            // offering another market.
            Uri uri = Uri.parse("market://details?id=" + platform.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            // NEW_TASK is required because the activity is started from the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The success toast shows only after startActivity returned without throwing.
            ToastManager.getInstance().show(ResUtils.getString(context,
                    R.string.tip_go_download, platform.getName()));
        } catch (ActivityNotFoundException e) {
            Logger.tag("MtDownload").debug(e.getMessage());
            // Fallback path: with Play Store installed the user only gets a toast, and without it
            // the platform website opens in a browser. Example: one of the five platforms above on
            // a device without Play Store always reaches here and opens getWebsite().
            try {
                // 尝试使用浏览器
                if (AppUtils.isInstalled(this, "com.android.vending")) {
                    ToastManager.getInstance().show(platform.getName() + " cannot be found in GooglePlay~");
                    return;
                }

                Uri uri = Uri.parse(platform.getWebsite());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e2) {
                // If no browser takes the website either, the error toast includes the website so
                // the user can open it by hand.
                ToastManager.getInstance().showError(ResUtils.getString(context,
                        R.string.tip_go_download, platform.getName()) + " " + platform.getWebsite());
            }
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Starts from the caller's context without NEW_TASK, so that context needs to be an activity.
     */
    public void go2VipActivity(Context context) {
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the Play Store page for pkg. With Play Store installed, an empty or null pkg does
     * nothing. Without Play Store only a toast shows.
     */
    public void goAppDetail(Context context, String pkg) {
        boolean playStoreInstalled = AppUtils.isInstalled(this, "com.android.vending");
        if (playStoreInstalled) {
            try {
                if (TextUtils.isEmpty(pkg)) {
                    return;
                }
                ToastManager.getInstance().show(ResUtils.getString(context,
                        R.string.tip_is_transferring, "GooglePlay Store"));
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (Exception e) {
                // Failure to start the store is only logged; the transfer toast has already been
                // shown.
                Logger.tag("MtDownload").debug("goAppDetail:" + e.getMessage());
            }
        } else {
            ToastManager.getInstance().show("Download GooglePlay First!");
        }
    }

    /**
     * Requires Play services; on confirm the game page opens in the app's WebActivity, launched
     * from the application context.
     */
    public void goAppGame(Activity activity) {
        boolean playServiceAvailable = AppUtils.getPlayServices().isAvailable(activity);
        if (playServiceAvailable) {
            showConfirmDialog(activity, R.string.tip_go_game_center, new BaseDialogFragment.ConfirmListener() {
                @Override
                public void onConfirm(Object obj) {
                    WebActivity.launch(InsApplication.this, "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID");
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            ToastManager.getInstance().show(R.string.tip_google_not_availabe);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject and body come
     * from string resources.
     */
    public void goEmailPage(Context context) {
        Intent data = new Intent(Intent.ACTION_SENDTO, null);
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        data.setData(Uri.parse("mailto:feedback@samplestudio.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, ResUtils.getString(context, R.string.str_email_title));
        data.putExtra(Intent.EXTRA_TEXT, ResUtils.getString(context, R.string.str_email_content));
        context.startActivity(Intent.createChooser(data, ResUtils.getString(context, R.string.str_email_client)));
    }

    /**
     * Opens a Play Store publisher search; without Play Store installed only a toast is shown.
     */
    public void goFamilyApp(Context context) {
        boolean playStoreInstalled = AppUtils.isInstalled(this, "com.android.vending");
        if (playStoreInstalled) {
            Uri uri = Uri.parse("market://search?q=pub:SampleStudio");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            try {
                ToastManager.getInstance().show(ResUtils.getString(context,
                        R.string.tip_is_transferring, "GooglePlay Store"));
                // The transfer toast is shown before startActivity, so it appears even when the
                // start fails and the failure is only logged.
                startActivity(intent);
            } catch (Exception e) {
                Logger.tag("MtDownload").debug(e.getMessage());
            }
        } else {
            ToastManager.getInstance().show("Download GooglePlay First!");
        }
    }

    /**
     * Opens a fixed Instagram post inside the Instagram app by naming its URL handler activity
     * directly; without the app installed only a toast shows.
     */
    public void goFeedPage(Context context) {
        SocialPlatform platform = SocialPlatform.INSTAGRAM;
        boolean instaAvailable = AppUtils.isInstalled(this, platform.getPackageName());
        if (instaAvailable) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The explicit component skips the chooser; if that activity is not in the installed
            // app, startActivity throws ActivityNotFoundException, which is only logged.
            ComponentName component = new ComponentName(platform.getPackageName(), platform.getUrlHandlerActivity());
            intent.setData(Uri.parse("https://www.instagram.com/p/ExamplePost1/?igshid=exampleshare"));
            intent.setComponent(component);
            try {
                ToastManager.getInstance().show(ResUtils.getString(context,
                        R.string.tip_is_transferring, platform.getName()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.tag("MtDownload").debug(e.getMessage());
            }
        } else {
            ToastManager.getInstance().show("Download Instagram First,Follow us -SampleStudio.Download!");
        }
    }

    /**
     * Same flow as goFeedPage, with a fixed profile link instead of a post.
     */
    public void goFollowPage(Context context) {
        SocialPlatform platform = SocialPlatform.INSTAGRAM;
        boolean instaAvailable = AppUtils.isInstalled(this, platform.getPackageName());
        if (instaAvailable) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName component = new ComponentName(platform.getPackageName(), platform.getUrlHandlerActivity());
            intent.setData(Uri.parse("http://instagram.com/_u/samplestudio.download"));
            intent.setComponent(component);
            try {
                ToastManager.getInstance().show(ResUtils.getString(context,
                        R.string.tip_is_transferring, platform.getName()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.tag("MtDownload").debug(e.getMessage());
            }
        } else {
            ToastManager.getInstance().show("Download Instagram First,Follow us -SampleStudio.Download!");
        }
    }

    public boolean isReward() {
        return isReward;
    }

    /**
     * Broadcast on NoticeService's action; the boolean extra carries whether the notice is turned
     * on or off.
     */
    public void sendNoticeBroadCast(boolean isOpen) {
        Intent intent = new Intent(NoticeService.INTENT_ACTION_MESSAGE_NOTICE);
        intent.putExtra(NoticeService.INTENT_KEY_OPEN_NOTICE, isOpen);
        sendBroadcast(intent);
    }

    public void setReward(final boolean isReward) {
        this.isReward = isReward;
    }

    /**
     * Shows the new-page ad only to users who have not purchased, and only while the activity is
     * still running.
     */
    public void showAdNewPage(final Activity activity) {
        boolean isNotPurchased = QualityAdState.isNotPurchased();
        if (isNotPurchased && ActivityUtil.isActivityRunning(activity)) {
            AdUtils.showAd(activity, ResUtils.getNewPageId(), null);
        }
    }

    /**
     * Like showAdNewPage, but also shows nothing on the user's first download.
     */
    public void showAdPage(final Activity activity) {
        boolean isNotPurchased = QualityAdState.isNotPurchased();
        if (isNotPurchased && !QualityAdState.isFirstDownload() && ActivityUtil.isActivityRunning(activity)) {
            AdUtils.showAd(activity, ResUtils.getPageId(), null);
        }
    }

    /**
     * Unlike the other page ad helpers, this does not check that the activity is running; null
     * passes no callback.
     */
    public void showAdPageReward(final Activity activity) {
        boolean isNotPurchased = QualityAdState.isNotPurchased();
        if (isNotPurchased) {
            AdUtils.showRewardPageAd(activity, null);
        }
    }

    /**
     * callback must be non-null, because without Play services it is called directly with false.
     * With Play services the work moves to the UI thread, so this may be called from any thread.
     */
    public void showAdReward(final Activity activity, AdRewardCallback callback, final boolean skipDialog) {
        boolean playServiceAvailable = AppUtils.getPlayServices().isAvailable(activity);
        if (playServiceAvailable) {
            activity.runOnUiThread(() -> displayAdReward(activity, callback, skipDialog));
        } else {
            ToastManager.getInstance().show(R.string.tip_google_not_availabe);
            callback.onResult(false);
        }
    }

    /**
     * Passes a null title to showNormalDialog, so the dialog carries only the content and a
     * checkbox labelled checkedText.
     */
    public void showChoiceDialog(final Context context, final Object content, final Object checkedText,
                                 final BaseDialogFragment.ConfirmListener listener, ConfirmDialog.CheckedListener checkedListener) {
        showNormalDialog(context, null, content, checkedText, listener, checkedListener);
    }

    /**
     * Single-button notice: cancel is hidden and the confirm text is str_known. showDetailDialog
     * passes null for listener.
     */
    public void showClaimDialog(final Context context, final Object title,
                                final Object content, BaseDialogFragment.ConfirmListener listener) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setTitle(title)
                .setContent(content)
                .setConfirmText(R.string.str_known)
                .setCancelVisible(false)
                .setConfirmListener(listener)
                .build().show();
    }

    /**
     * Content-only variant that keeps the builder's default title and button texts.
     */
    public void showConfirmDialog(final Context context, final Object content, final BaseDialogFragment.ConfirmListener listener) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setContent(content)
                .setConfirmListener(listener)
                .build().show();
    }

    public void showConfirmDialog(final Context context, final Object title, final Object content, final Object confirmText, final Object cancelText, final BaseDialogFragment.ConfirmListener listener) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setTitle(title)
                .setContent(content)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .setConfirmListener(listener)
                .build().show();
    }

    /**
     * Builds a detail text for a local file path or a content URI and shows it in a claim dialog.
     * type 1 adds image size and MIME type, type 2 adds WatermarkRemover detail, and any other
     * type shows only path and size. A url that is neither FILE nor URI shows nothing.
     */
    public void showDetailDialog(Context context, final String url, final int type) {
        StringBuilder sb = new StringBuilder();
        FileUtils.Type pathType = FileUtils.Type.typeOf(url);
        int width;
        if (pathType == FileUtils.Type.FILE) {
            // 处理本地文件
            File src = new File(url);
            // File.length() is 0 for a missing file, so a bad path still opens a dialog with size
            // 0.
            sb.append(ResUtils.getString(context, R.string.text_format_file_base, src.getPath(),
                    FileUtils.formatSize(src.length())));
            if (type == 2) {
                WatermarkRemover.appendDetail(context, sb, url);
            } else if (type == 1) {
                // 获取图片的宽和高，而不把图片载入内存
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeFile then returns null and fills only outWidth, outHeight and outMimeType;
                // a file it cannot decode leaves both sizes at -1 and the MIME type null.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(src.getPath(), options);
                // The format receives height first, then width.
                width = options.outWidth;
                int height = options.outHeight;
                sb.append(ResUtils.getString(context, R.string.text_format_file_img,
                        height, width, options.outMimeType));
            }
            showClaimDialog(context, R.string.text_title_detail, sb.toString(), null);
        } else if (pathType == FileUtils.Type.URI) {
            // 处理URI文件
            Uri uri = Uri.parse(url);
            ContentResolver cr = context.getContentResolver();

            Cursor cursor;
            String[] projections;
            String mimeType;
            if (type == 1) {
                projections = new String[]{"_size", "height", "width", "mime_type"};

                // A provider that gives no row shows no dialog; an empty number reads as 0.
                cursor = cr.query(uri, projections, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                long sizeBytes = cursor.getLong(0);
                sb.append(ResUtils.getString(context, R.string.text_format_file_base, uri.toString(),
                        FileUtils.formatSize(sizeBytes)));
                // Column order follows projections: 0 size, 1 height, 2 width, 3 mime_type.
                int height = cursor.getInt(1);
                width = cursor.getInt(2);
                mimeType = cursor.getString(3);


                sb.append(ResUtils.getString(context, R.string.text_format_file_img,
                        height, width, mimeType));
            } else {
                // Any type other than 1 takes this branch; only the size is shown, plus the
                // WatermarkRemover detail when type is 2.
                projections = new String[]{"_size", "height", "width", "duration"};

                cursor = cr.query(uri, projections, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                long sizeBytes = cursor.getLong(0);
                sb.append(ResUtils.getString(context, R.string.text_format_file_base, uri.toString(),
                        FileUtils.formatSize(sizeBytes)));
                if (type == 2) {
                    WatermarkRemover.appendDetail(context, sb, url);
                }
            }
            // Both branches reach here with the cursor still open; the early returns above close
            // it themselves.
            cursor.close();
            showClaimDialog(context, R.string.text_title_detail, sb.toString(), null);
        }
    }

    /**
     * setEditable(true) makes the dialog editable, with defaultContent as its starting content.
     */
    public void showEditDialog(Context context, final Object defaultContent, BaseDialogFragment.ConfirmListener listener) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setEditable(true)
                .setContent(defaultContent)
                .setConfirmListener(listener)
                .build().show();
    }

    /**
     * Same options as the content-only showConfirmDialog, but content is typed int.
     */
    public void showGroupDialog(Context context, int content, BaseDialogFragment.ConfirmListener listener) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setContent(content)
                .setConfirmListener(listener)
                .build().show();
    }

    /**
     * Any exception from building or showing the dialog is printed and swallowed, so the caller
     * gets no dialog and no listener call.
     */
    public void showNormalDialog(Context context, Object title, Object content, final Object checkedText, BaseDialogFragment.ConfirmListener listener, ConfirmDialog.CheckedListener checkedListener) {
        try {
            new ConfirmDialog.Builder()
                    .setContext(context)
                    .setTitle(title)
                    .setContent(content)
                    .setConfirmListener(listener)
                    .setCheckedListener(checkedListener)
                    .setCheckBoxText(checkedText)
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRateDialog(Context context) {
        mRatingStar = 5.0f;
        // Example: moving the stars to 3 and confirming opens the Instagram post; moving them to
        // 4.5 opens this app's Play page through goAppDetail.
        new ConfirmDialog.Builder()
                .setContext(context)
                .setTitle(R.string.str_evaluate_app)
                .setContent(R.string.text_evaluate)
                .setConfirmText(R.string.str_rate)
                .setConfirmListener(new BaseDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm(Object obj) {
                        // The rating lambda below has updated mRatingStar by now. Ratings below 4
                        // go to Instagram; 4 or above go to this app's Play page.
                        if (mRatingStar < 4.0f) {
                            goFeedPage(context);
                        } else {
                            goAppDetail(context, getPackageName());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .setRatingListener(rating -> mRatingStar = rating)
                .build().show();
    }

    /**
     * On Android 8.0 and later the service is started as a foreground service from the activity
     * and must call startForeground soon after or the system stops it; older versions use a plain
     * startService from the application.
     */
    public void startNoticeService(Activity activity) {
        Intent serviceIntent = new Intent(activity, NoticeService.class);
        // 对于Android 8.0以上的设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    /**
     * skipDialog goes straight to the reward ad; otherwise the user is asked first, and cancelling
     * reports false. If the activity is no longer running, no dialog shows and the callback gets
     * no result.
     */
    private void displayAdReward(final Activity activity, final AdRewardCallback callback,
                                 final boolean skipDialog) {
        if (skipDialog) {
            AdUtils.showRewardAd(activity, callback);
        } else {
            if (ActivityUtil.isActivityRunning(activity)) {
                showNormalDialog(activity, R.string.text_reward, R.string.text_no_watermark_video, null,
                        new BaseDialogFragment.ConfirmListener() {
                            @Override
                            public void onConfirm(Object obj) {
                                AdUtils.showRewardAd(activity, callback);
                            }

                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        }, null);
            }
        }
    }

    /**
     * checkGoogle calls it on its background thread, not the UI thread.
     */
    public interface CheckGoogleCallback {
        void onResult(boolean result);
    }

    /**
     * Receives false when the user cancels the reward dialog or Play services are missing; any
     * other result comes from AdUtils.showRewardAd.
     */
    public interface AdRewardCallback {
        void onResult(boolean success);
    }
}
