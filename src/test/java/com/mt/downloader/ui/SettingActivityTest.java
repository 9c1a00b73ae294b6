/*
 * Drives SettingActivity under Robolectric the way a user would. Each test seeds preferences,
 * installed packages and permissions through the static helpers, opens a fresh screen with open(),
 * then clicks views and answers the dialogs that follow. The helpers that click, confirm or answer
 * an ad idle the main looper afterwards, so posted work and newly shown dialogs exist before the
 * next assertion. An ad is answered by clicking the latest dialog's view labelled "Watch to the
 * end" or "Skip". Outcomes are read back from the preference store, the shadow application's
 * queues of started activities and services, and the latest toast.
 */
package com.mt.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.dytake.downloader.R;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.mt.downloader.InsApplication;
import com.mt.downloader.MainActivity;
import com.mt.downloader.utils.DownloadEvents;
import com.mt.downloader.widget.LanguageDialogFragment;
import com.mt.downloader.widget.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import core.AppContext;
import helpers.TimeFormatter;
import prefs.PreferenceStore;
import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;
import social.Language;

/** Each job of SettingActivity and its UpdateActivity, tried from the screen's own views. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The package the screen needs before it offers a rewarded ad; without it each toggle only
     * toasts the not-available tip, as declinedAdRollsBackOnce shows.
     */
    private static final String GMS = "com.google.android.gms";

    /** AppCompat keeps every activity across tests: forget them and restore day mode, so no night change recreates another test's screen. */
    @Before
    @After
    public void forgetActivities() throws Exception {
        // A private static field of AppCompat, reached by reflection; if it were renamed,
        // getDeclaredField would throw and every test would fail in this setup.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Purchased: each box applies at once; night theme stores, sets the mode and restarts MainActivity. */
    @Test
    public void purchasedTogglesApplyAtOnce() {
        // Marks the user as purchased, which removes the ad from the toggles: the assertNull below
        // proves that no dialog was shown at all.
        buy();
        SettingActivity a = open();
        click(a, R.id.cb_delete_mode, R.id.cb_tail, R.id.cb_quality, R.id.cb_notice);
        // high_quality is read with default true, so this assert cannot pass just because the key
        // is unset.
        assertTrue(p().get("theme_delete", false) && p().get("only_tail", false) && p().get("open_notice", false));
        assertFalse(p().get("high_quality", true));
        assertNull(ShadowDialog.getLatestDialog());
        // Turning the notice on queues a start of NoticeService; getNextStartedService takes the
        // first queued start.
        assertEquals(NoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        RuntimeEnvironment.setQualifiers("+night");
        // The click stores the flag, sets the default night mode, starts MainActivity and
        // finishes; forgetActivities resets the mode so it does not leak into the next test.
        click(a, R.id.cb_theme_mode);
        assertTrue(p().get("theme_night", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertStarted(MainActivity.class.getName());
        assertTrue(a.isFinishing());
    }

    /** Unpurchased: the loading dialog and the rewarded ad come first; a watched ad applies each box. */
    @Test
    public void unpurchasedTogglesApplyAfterWatchedAd() {
        // GMS is present but nothing is bought, so each box passes through the loading dialog,
        // usually a confirm dialog, and the ad.
        install(GMS);
        SettingActivity a = open();
        click(a, R.id.cb_delete_mode);
        // The loading dialog shows right after the click and is gone once the watched ad has been
        // answered.
        assertTrue(loading());
        confirm();
        ad(true);
        assertFalse(loading());
        // The tail box goes straight to its ad with no confirm step, unlike the other boxes;
        // declinedAdRollsBackOnce relies on the same difference.
        click(a, R.id.cb_tail);
        ad(true);
        assertTrue(p().get("theme_delete", false) && p().get("only_tail", false));
        click(a, R.id.cb_quality);
        confirm();
        ad(true);
        // A watched quality ad stores a time later than now, and the label shows that time as
        // TimeFormatter formats it.
        long time = p().get("show_quality_ad_time", 0L);
        assertTrue(p().get("high_quality", false) && time > System.currentTimeMillis());
        assertEquals(TimeFormatter.format(time), txt(a.findViewById(R.id.tv_quality)));
        click(a, R.id.cb_notice);
        confirm();
        ad(true);
        assertTrue(p().get("open_notice", false));
        assertEquals(NoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        click(a, R.id.cb_theme_mode);
        confirm();
        // Night qualifiers are switched between the confirm and the watched ad, the point at which
        // the mode is applied.
        RuntimeEnvironment.setQualifiers("+night");
        ad(true);
        assertTrue(p().get("theme_night", false));
        assertStarted(MainActivity.class.getName());
    }

    /** Rollback flags: without Play services, or with a skipped ad, each box rolls back once, with no second ad and no stored change. */
    @Test
    public void declinedAdRollsBackOnce() {
        // With no GMS package and no purchase, each click is undone at once.
        SettingActivity a = open();
        int[] boxes = {R.id.cb_theme_mode, R.id.cb_delete_mode, R.id.cb_tail, R.id.cb_quality, R.id.cb_notice};
        for (int id : boxes) {
            click(a, id);
            assertFalse(((CheckBox) a.findViewById(id)).isChecked());
        }
        // getTextOfLatestToast reads only the most recent toast, here the one from the notice box.
        assertEquals(str(R.string.tip_google_not_availabe), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        // Once GMS is installed, each box reaches the ad; cb_tail has no confirm dialog, so it
        // skips confirm().
        install(GMS);
        for (int id : boxes) {
            click(a, id);
            if (id != R.id.cb_tail) {
                confirm();
            }
            // Kept to prove that skipping shows no second ad: after the skip the latest dialog
            // must still be this one.
            Dialog ad = last();
            ad(false);
            assertSame(ad, last());
            assertFalse(((CheckBox) a.findViewById(id)).isChecked());
        }
        // All five keys are read with default false, so a rollback that wrote nothing and one that
        // wrote false both pass.
        for (String key : new String[]{"theme_night", "theme_delete", "only_tail", "high_quality", "open_notice"}) {
            assertFalse(key, p().get(key, false));
        }
        assertFalse(a.isFinishing());
    }

    /** Notice on without permission asks, its confirm opens the settings for 1002; granted, the service shows its notice and the broadcast turns it off and on. */
    @Test
    public void noticeAsksPermissionThenRunsService() {
        // Purchased, so no ad comes between the click and the permission request.
        buy();
        // With the app's notifications disabled, turning the notice on asks first.
        notices(false);
        SettingActivity a = open();
        click(a, R.id.cb_notice);
        assertEquals(str(R.string.text_app_notice_tip), txt(last().findViewById(R.id.tv_content)));
        confirm();
        // The confirm starts the notification settings page for a result, and receiveResult below
        // answers this exact request, so the activity sees code 1002.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1002, r.requestCode);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, r.intent.getAction());
        // Permission is granted before the result arrives, so the activity's recheck passes and
        // the service starts.
        notices(true);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(NoticeService.class.getName(), start.getComponent().getClassName());
        // Builds the service from the queued start intent and runs onStartCommand with flags 0 and
        // start id 1, which puts it in the foreground with its notice.
        NoticeService service = Robolectric.buildService(NoticeService.class, start).create().startCommand(0, 1).get();
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals(str(R.string.str_notice_title), String.valueOf(notice.extras.get(Notification.EXTRA_TITLE)));
        // The broadcasts reach the running service only after the main looper idles: false stops
        // the foreground notice, and true brings it back.
        app().sendNoticeBroadCast(false);
        idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        app().sendNoticeBroadCast(true);
        idle();
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    /** Notice rules: a saved "on" without permission asks on open; its cancel, or a 1002 result still without permission, turns it off with no ad. */
    @Test
    public void noticeTurnsOffWithoutPermission() {
        // GMS is installed and nothing is bought, yet the cancel below reaches no ad: turning the
        // notice off costs nothing.
        install(GMS);
        notices(false);
        // A stored on-state while notifications are disabled makes open() itself show the
        // permission dialog.
        p().put("open_notice", true);
        SettingActivity a = open();
        CheckBox box = a.findViewById(R.id.cb_notice);
        Dialog ask = last();
        assertEquals(str(R.string.text_app_notice_tip), txt(ask.findViewById(R.id.tv_content)));
        ask.findViewById(R.id.btn_cancel).performClick();
        // The same dialog is still the latest, so the cancel opened nothing new, neither an ad nor
        // a loading dialog.
        assertSame(ask, last());
        assertFalse(box.isChecked() || p().get("open_notice", true));
        click(a, R.id.cb_notice);
        // Turning it back on: confirm the ad offer, watch the ad, then confirm the permission
        // dialog, which starts the settings page for a result.
        confirm();
        ad(true);
        confirm();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Dialog before = last();
        // The result arrives without permission granted; the box and the stored flag end off, with
        // no new dialog and no started service.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertSame(before, last());
        assertFalse(box.isChecked() || p().get("open_notice", true) || loading());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /** The list checks the saved language; a tap applies its locale (SY: the system's), stores the code and restarts MainActivity. */
    @Test
    public void languageTapAppliesLocale() {
        buy();
        // The stored code decides which row opens checked.
        p().put("change_language", "ja");
        SettingActivity a = open();
        RecyclerView list = languages(a);
        assertTrue(row(list, Language.JA).isChecked());
        RadioButton ko = row(list, Language.KO);
        assertFalse(ko.isChecked());
        tap(ko);
        assertEquals("ko", p().get("change_language", ""));
        // Tapping KO applies the ko_KR locale to the activity's configuration, then restarts
        // MainActivity and finishes.
        assertEquals(new Locale("ko", "KR"), a.getResources().getConfiguration().getLocales().get(0));
        assertStarted(MainActivity.class.getName());
        assertTrue(a.isFinishing());
        // A fresh screen is opened because the first one is finishing.
        SettingActivity b = open();
        tap(row(languages(b), Language.SY));
        assertEquals("sy", p().get("change_language", ""));
        // SY is stored as "sy" and takes the system's locale rather than a fixed one; this run
        // expects that locale to be Locale.US.
        assertEquals(Locale.US, Locale.getDefault());
    }

    /** The picked folder is stored, shown and used as save path; with legacy storage and write permission the row starts the picker for result 0. */
    @Test
    public void saveFolderFromPicker() {
        // Legacy storage plus a granted write permission; per folderRowRules, the row starts the
        // picker only in this case.
        storage();
        buy();
        SettingActivity a = open();
        // Request code 0 is the picker's; here "/sdcard/" with the name "Movies" gives
        // "/sdcard/Movies".
        a.onActivityResult(0, Activity.RESULT_OK, picked("/sdcard/", "Movies"));
        assertEquals("/sdcard/Movies", DownloadEvents.getSavePath());
        assertEquals("/sdcard/Movies", txt(a.findViewById(R.id.tv_address)));
        click(a, R.id.ll_download);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, r.requestCode);
        // The picker activity is addressed by class name and asked for directories only.
        assertEquals("ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity", r.intent.getComponent().getClassName());
        assertEquals(ExFilePicker.ChoiceType.DIRECTORIES, r.intent.getSerializableExtra("CHOICE_TYPE"));
    }

    /** Folder rules: without permission the prompt shows, scoped storage hides the arrow, both ignore taps; a cancelled or empty pick keeps the path. */
    @Test
    public void folderRowRules() {
        // Legacy storage, but no write permission.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        SettingActivity a = open();
        // The row shows the grant prompt instead of a path, and the arrow is hidden.
        assertEquals(str(R.string.tip_grant_permission), txt(a.findViewById(R.id.tv_address)));
        assertEquals(View.GONE, a.findViewById(R.id.iv_down_arrow).getVisibility());
        click(a, R.id.ll_download);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        storage();
        // Permission granted but scoped storage: the path shows, the arrow stays hidden, and taps
        // start nothing.
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        SettingActivity b = open();
        String path = DownloadEvents.getSavePath();
        assertEquals(path, txt(b.findViewById(R.id.tv_address)));
        assertEquals(View.GONE, b.findViewById(R.id.iv_down_arrow).getVisibility());
        click(b, R.id.ll_download);
        assertNull(shadowOf(b).getNextStartedActivityForResult());
        // First a cancelled result with null data, then an OK result that names no folder; neither
        // changes the stored path or its label.
        b.onActivityResult(0, Activity.RESULT_CANCELED, null);
        b.onActivityResult(0, Activity.RESULT_OK, picked("/sdcard/"));
        assertEquals(path, DownloadEvents.getSavePath());
        assertEquals(path, txt(b.findViewById(R.id.tv_address)));
    }

    /** The app cache shows its size and a tap clears it; the web cache row removes cookies; both toast. */
    @Test
    public void cachesClear() throws Exception {
        // 2048 bytes in the cache directory, which the screen reports as "2K" and, once cleared,
        // as "0K".
        File file = new File(app().getCacheDir(), "cached");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        SettingActivity a = open();
        assertEquals("2K", txt(a.findViewById(R.id.tv_app_cache)));
        click(a, R.id.ll_app_cache);
        assertFalse(file.exists());
        assertEquals("0K", txt(a.findViewById(R.id.tv_app_cache)));
        assertEquals(str(R.string.str_cache_cleared), ShadowToast.getTextOfLatestToast());
        // A cookie set on a local address; the web cache row must leave getCookie returning null
        // for it.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "k=v");
        // Clears the recorded toasts so the second check cannot pass on the first clear's toast.
        ShadowToast.reset();
        click(a, R.id.ll_web_cache);
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        assertEquals(str(R.string.str_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    /** Rate falls back to the rating dialog (under 4 stars Instagram, else the store); feedback, version, logo, privacy, disclaimer, close. */
    @Test
    public void rowsOpenTheirPages() {
        SettingActivity a = open();
        // While the store package is missing, the rate row falls back to the in-app rating dialog.
        click(a, R.id.ll_evaluate);
        assertEquals(str(R.string.str_evaluate_app), txt(last().findViewById(R.id.tv_title)));
        ((RatingBar) last().findViewById(R.id.rating_bar)).setRating(3);
        // Three stars takes the under-4 branch, whose app is not installed yet, so it only toasts.
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download Instagram First"));
        // A second dialog, confirmed at its untouched rating, takes the store branch, which also
        // toasts while the store package is missing.
        click(a, R.id.ll_evaluate);
        confirm();
        assertEquals("Download GooglePlay First!", ShadowToast.getTextOfLatestToast());
        // From here both packages exist, so the rows start activities instead of toasting.
        install("com.android.vending", "com.instagram.android");
        // Version and logo both open this market URI built from the package name.
        String store = "market://details?id=" + a.getPackageName();
        click(a, R.id.ll_feedback);
        // Each getNextStartedActivity call takes the next launch from the queue, so these checks
        // follow click order.
        assertEquals("com.instagram.android", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        click(a, R.id.tv_version);
        assertEquals(store, shadowOf(app()).getNextStartedActivity().getDataString());
        click(a, R.id.iv_logo);
        assertEquals(store, shadowOf(app()).getNextStartedActivity().getDataString());
        click(a, R.id.ll_privicy);
        assertEquals("http://www.baidu.com", shadowOf(app()).getNextStartedActivity().getDataString());
        click(a, R.id.ll_disclaimer);
        assertEquals(str(R.string.str_disclaimer), txt(last().findViewById(R.id.tv_title)));
        // The disclaimer dialog hides its cancel button, leaving only confirm.
        assertEquals(View.GONE, last().findViewById(R.id.btn_cancel).getVisibility());
        click(a, R.id.fl_close);
        assertTrue(a.isFinishing());
    }

    /** Help: even purchased users get the ad; watching it turns high quality on, moves the ad time and checks the box without a second ad. */
    @Test
    public void helpAdTurnsQualityOn() {
        // GMS is present, the user is purchased, and high quality is stored off.
        install(GMS);
        buy();
        p().put("high_quality", false);
        SettingActivity a = open();
        click(a, R.id.ll_help);
        // After a skip, high quality stays off; it is read with default true so an unset key would
        // fail.
        ad(false);
        assertFalse(p().get("high_quality", true));
        p().put("android.test.purchased", false);
        click(a, R.id.ll_help);
        Dialog ad = last();
        ad(true);
        long time = p().get("show_quality_ad_time", 0L);
        assertTrue(p().get("high_quality", false) && time > System.currentTimeMillis());
        // The watched ad checks the box itself, and the latest dialog is still the ad, so checking
        // the box did not start the box's own ad flow.
        assertTrue(((CheckBox) a.findViewById(R.id.cb_quality)).isChecked());
        assertEquals(TimeFormatter.format(time), txt(a.findViewById(R.id.tv_quality)));
        assertSame(ad, last());
    }

    /** The button's check toasts the failure or "no update"; an available update starts whatever its staleness, a resume mid-download keeps listening, a finished one offers the install, whose confirm completes it. */
    @Test
    public void updateFromButton() throws Exception {
        // Kept as a controller so the test can pause and resume this same activity.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        click(a, R.id.btn_update);
        // With the real update manager the check fails in this environment, and the toast carries
        // its error text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Install Error(-9)"));
        FakeAppUpdateManager fake = new FakeAppUpdateManager(a);
        // Replaces UpdateActivity's private manager with Play Core's fake through reflection;
        // Field.set succeeds only because a SettingActivity is an UpdateActivity.
        Field manager = UpdateActivity.class.getDeclaredField("mAppUpdateManager");
        manager.setAccessible(true);
        manager.set(a, fake);
        click(a, R.id.btn_update);
        assertEquals(str(R.string.str_update_none), ShadowToast.getTextOfLatestToast());
        // Offers version code 2; the flow starts whatever the update's staleness.
        fake.setUpdateAvailable(2);
        click(a, R.id.btn_update);
        assertTrue(fake.isConfirmationDialogVisible());
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        // Removes the activity's listener, so the completion below produces an offer only if pause
        // and resume register a listener again.
        fake.unregisterListener(a.mInstallStateUpdatedListener);
        c.pause().resume();
        idle();
        fake.downloadCompletes();
        Dialog offer = last();
        assertEquals(str(R.string.str_update_content), txt(offer.findViewById(R.id.tv_content)));
        // After the offer is cancelled, a resume shows a new offer dialog.
        offer.findViewById(R.id.btn_cancel).performClick();
        c.pause().resume();
        assertNotSame(offer, last());
        confirm();
        // The confirm asks the fake to complete the update, which it reports as its install
        // splash.
        assertTrue(fake.isInstallSplashScreenVisible());
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so views are laid out
     * and any dialog shown on open already exists.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static InsApplication app() {
        return (InsApplication) RuntimeEnvironment.getApplication();
    }

    private static PreferenceStore p() {
        // The app's preference store, which both the tests and the screen read and write.
        return AppContext.getInstance().getPreferences();
    }

    private static void buy() {
        // The preference key the screen reads as the purchase flag; true removes the ads from the
        // toggles.
        p().put("android.test.purchased", true);
    }

    /**
     * Registers a bare PackageInfo for each name with the shadow package manager, which satisfies
     * installed-package checks.
     */
    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    private static void notices(boolean on) {
        // Sets whether the app's notifications are enabled.
        shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).setNotificationsEnabled(on);
    }

    private static void storage() {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds the data Intent the picker returns: a folder path and the names picked in it; passing
     * no names gives an empty pick.
     */
    private static Intent picked(String path, String... names) {
        return new Intent().putExtra(ExFilePicker.EXTRA_RESULT, new ExFilePickerResult(path, Arrays.asList(names)));
    }

    private static void idle() {
        // Runs the tasks now due on the main looper, so posted clicks, dialogs and broadcasts take
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the views in order and idles after each, so work posted by one click runs before the
     * next.
     */
    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            idle();
        }
    }

    private static void tap(View v) {
        // Pressed first, as a finger would leave it, before the click.
        v.setPressed(true);
        v.performClick();
        idle();
    }

    private static Dialog last() {
        // Idles first so that a dialog shown by posted work counts as the latest.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // Clicks btn_confirm on the latest dialog; this throws if that dialog has no such button.
        last().findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    private static void ad(boolean watch) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the latest dialog for a view labelled "Watch to the end" or "Skip"; get(0)
        // throws if there is none, so the ad must be the latest dialog.
        last().getWindow().getDecorView().findViewsWithText(found, watch ? "Watch to the end" : "Skip", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private static boolean loading() {
        // Scans every shown dialog, not just the latest, because another dialog can sit above the
        // loading one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static RecyclerView languages(SettingActivity a) {
        click(a, R.id.ll_language);
        // The dialog fragment is found by its tag through the support fragment manager.
        LanguageDialogFragment f = (LanguageDialogFragment) a.getSupportFragmentManager().findFragmentByTag("language_dialog");
        RecyclerView list = f.rootView.findViewById(R.id.recycler_view);
        // One row per Language value; row() uses the value's ordinal as the adapter position.
        assertEquals(Language.values().length, list.getAdapter().getItemCount());
        // A 1000 by 5000 layout gives every row a view holder; findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static RadioButton row(RecyclerView list, Language language) {
        return list.findViewHolderForAdapterPosition(language.ordinal()).itemView.findViewById(R.id.rb_language);
    }

    private static void assertStarted(String name) {
        // Takes the next queued activity start, so each call checks one launch.
        assertEquals(name, shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static String txt(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String str(int id) {
        return app().getString(id);
    }
}
