/*
 * Robolectric tests that drive InsApplication's navigation, store, ad, service and dialog calls
 * from a live MainActivity and inspect the results through shadows: the next started activity or
 * service, the latest toast and the latest shown dialog. Installing bare PackageInfo entries
 * simulates which apps are present, which switches calls between their fallback toast and their
 * intent. The dialog helpers read views of ShadowDialog's latest dialog, so each check must follow
 * the call that showed that dialog. The shared listener writes confirm and cancel events into log,
 * and the tests compare that text.
 */
package com.mt.downloader;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dytake.downloader.R;
import com.mt.downloader.ui.NoticeService;
import com.mt.downloader.ui.VipActivity;
import com.mt.downloader.ui.WebActivity;
import com.mt.downloader.utils.FileUtils;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.downloader.widget.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import core.AppContext;
import social.SocialPlatform;

/** InsApplication's calls and ConfirmDialog.Builder, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class InsApplicationTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own started MainActivity.
     */
    final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
    final InsApplication app = InsApplication.getInsApplication();
    final StringBuilder log = new StringBuilder();
    /**
     * Confirm appends the passed object after confirm: and cancel appends cancel, with no
     * separators, so log reads as one joined string.
     */
    final BaseDialogFragment.ConfirmListener listener = new BaseDialogFragment.ConfirmListener() {
        public void onConfirm(Object o) { log.append("confirm:").append(o); }

        public void onCancel() { log.append("cancel"); }
    };

    /**
     * Registers a package by name only in the shadow package manager, so lookups by package name
     * find it.
     */
    void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog d() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        return ((TextView) d().findViewById(id)).getText().toString();
    }

    static boolean shown(int id) {
        return d().findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void press(int id) {
        d().findViewById(id).performClick();
    }

    /**
     * Finds the first view in the latest dialog whose text contains label, clicks it and idles the
     * main looper so posted callbacks run.
     */
    static void click(String label) {
        ArrayList<View> found = new ArrayList<>();
        d().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Registers metadata for the source: 640 × 360 and a duration of 75000 ms, which the detail
     * dialog shows as 1:15.
     */
    static void video(DataSource s) {
        addMetadata(s, METADATA_KEY_VIDEO_WIDTH, "640");
        addMetadata(s, METADATA_KEY_VIDEO_HEIGHT, "360");
        addMetadata(s, METADATA_KEY_DURATION, "75000");
    }

    /**
     * Reads activities started through the application context rather than the activity.
     */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Opens the premium screen, starts the recorded VipActivity and returns its status label.
     */
    String vip() {
        app.go2VipActivity(act);
        return ((TextView) Robolectric.buildActivity(VipActivity.class, next()).setup().get().findViewById(R.id.tv_vip_state)).getText().toString();
    }

    @Test
    public void downloadApp() {
        // Instagram goes to its store page and shows a toast naming the app.
        app.downloadApp(act, SocialPlatform.INSTAGRAM);
        assertEquals("market://details?id=com.instagram.android", next().getDataString());
        assertEquals("Open Instagram to download", toast());
        // For DOUYIN the intent carries the web address instead of a store page.
        app.downloadApp(act, SocialPlatform.DOUYIN);
        assertEquals("http://www.douyin.com", next().getDataString());
        // From here a start with no resolving activity throws, so calls fall back to toasts; the
        // TIKTOK toast includes its web address.
        shadowOf(app).checkActivities(true);
        app.downloadApp(act, SocialPlatform.TIKTOK);
        assertEquals("Open TikTok to download http://www.tiktok.com", toast());
        // With the store package present but the app's page not resolving, the toast says the app
        // cannot be found in the store and nothing starts.
        install("com.android.vending");
        app.downloadApp(act, SocialPlatform.DOUYIN);
        assertEquals("抖音 cannot be found in GooglePlay~", toast());
        assertNull(next());
    }

    @Test
    public void goStoreAndInstagramPages() {
        // Without the store and Instagram packages, each call only shows a toast and starts
        // nothing, which the assertNull below confirms.
        app.goAppDetail(act, "a.b");
        app.goFamilyApp(act);
        assertEquals("Download GooglePlay First!", toast());
        app.goFeedPage(act);
        app.goFollowPage(act);
        assertEquals("Download Instagram First,Follow us -SampleStudio.Download!", toast());
        assertNull(next());
        // Once both packages exist, each call starts an intent: a detail page for the given id, a
        // publisher search, a post link and a profile link.
        install("com.android.vending");
        install("com.instagram.android");
        app.goAppDetail(act, "a.b");
        assertEquals("market://details?id=a.b", next().getDataString());
        app.goFamilyApp(act);
        assertEquals("market://search?q=pub:SampleStudio", next().getDataString());
        assertEquals("Opening GooglePlay Store…", toast());
        app.goFeedPage(act);
        assertEquals("https://www.instagram.com/p/ExamplePost1/?igshid=exampleshare", next().getDataString());
        app.goFollowPage(act);
        assertEquals("http://instagram.com/_u/samplestudio.download", next().getDataString());
        assertEquals("Opening Instagram…", toast());
    }

    @Test
    public void emailGameAndVipScreens() {
        // The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        app.goEmailPage(act);
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@samplestudio.example", mail.getDataString());
        assertEquals("DyTake feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please describe your problem:", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Without the Play services package the game center call only shows a toast; with the
        // package a confirm dialog appears.
        app.goAppGame(act);
        assertEquals("Google Play services are not available", toast());
        install("com.google.android.gms");
        app.goAppGame(act);
        assertEquals("Open the game center?", text(R.id.tv_content));
        press(R.id.btn_confirm);
        // Confirming opens WebActivity; the first child of its content view is the WebView whose
        // last loaded address is checked.
        ViewGroup web = Robolectric.buildActivity(WebActivity.class, next()).setup().get().findViewById(android.R.id.content);
        assertEquals("https://www.gamezop.com/?id=YOUR_GAMEZOP_ID", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        // With nothing bought, the premium screen reports inactive.
        assertEquals("Premium is not active", vip());
    }

    @Test
    public void checkGoogleNoticeServiceAndBroadcast() throws Exception {
        Boolean[] result = new Boolean[1];
        // checkGoogle answers later through its callback, so the loop idles the main looper and
        // sleeps 20 ms per round, up to 500 rounds or about 10 s, until a result arrives; the test
        // environment is expected to give false.
        app.checkGoogle(r -> result[0] = r);
        for (int n = 0; n < 500 && result[0] == null; n++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Boolean.FALSE, result[0]);
        // The notice service start is recorded on the activity, not the application.
        app.startNoticeService(act);
        assertEquals(NoticeService.class.getName(), shadowOf(act).getNextStartedService().getComponent().getClassName());
        // Action and boolean extra are joined into one string so a single assertion checks both on
        // the last broadcast.
        app.sendNoticeBroadCast(true);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent b = sent.get(sent.size() - 1);
        assertEquals(NoticeService.INTENT_ACTION_MESSAGE_NOTICE + true, b.getAction() + b.getBooleanExtra(NoticeService.INTENT_KEY_OPEN_NOTICE, false));
    }

    @Test
    public void adsForUnpurchasedUsers() {
        // No first_download_time means a first download, so no ad dialog shows.
        app.showAdPage(act);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // With a first download time set, each of the three ad calls shows one dialog.
        AppContext.getInstance().getPreferences().put("first_download_time", 1L);
        app.showAdPage(act);
        app.showAdNewPage(act);
        app.showAdPageReward(act);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertNotNull(d().findViewById(R.id.tv_ad));
        Boolean[] got = new Boolean[1];
        // Without Play services the reward callback gets false at once.
        app.showAdReward(act, r -> got[0] = r, true);
        assertEquals(Boolean.FALSE, got[0]);
        // With the package present, clicking the watch button in the reward dialog reports true.
        install("com.google.android.gms");
        app.showAdReward(act, r -> got[0] = r, true);
        click("Watch to the end");
        assertEquals(Boolean.TRUE, got[0]);
        // Passing false shows the free premium offer instead; cancelling it reports false.
        app.showAdReward(act, r -> got[0] = r, false);
        assertEquals("Free premium feature", text(R.id.tv_title));
        press(R.id.btn_cancel);
        assertEquals(Boolean.FALSE, got[0]);
        // After purchase none of the ad calls shows a dialog, so the count stays where it was, and
        // the premium screen then reports active.
        AppContext.getInstance().getPreferences().put("android.test.purchased", true);
        int shown = ShadowDialog.getShownDialogs().size();
        app.showAdPage(act);
        app.showAdNewPage(act);
        app.showAdPageReward(act);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("Premium is active", vip());
    }

    @Test
    public void insApplicationDialogs() {
        // The short form passes its content text to onConfirm, giving confirm:Sure? in log.
        app.showConfirmDialog(act, "Sure?", listener);
        press(R.id.btn_confirm);
        // The full form sets the title, content from a string resource, and both button labels.
        app.showConfirmDialog(act, "T", R.string.str_known, "Yes", "No", listener);
        assertEquals("T Got it Yes No", text(R.id.tv_title) + " " + text(R.id.tv_content) + " " + text(R.id.btn_confirm) + " " + text(R.id.btn_cancel));
        press(R.id.btn_cancel);
        assertEquals("confirm:Sure?cancel", log.toString());
        // Pressing a button dismisses the dialog as well as calling the listener.
        assertFalse(d().isShowing());
        // The claim dialog uses the default confirm label and hides cancel.
        app.showClaimDialog(act, "Claim", R.string.text_evaluate, null);
        assertEquals("Got it", text(R.id.btn_confirm));
        assertFalse(shown(R.id.btn_cancel));
        app.showGroupDialog(act, R.string.str_rate, listener);
        assertEquals("Rate", text(R.id.tv_content));
        boolean[] checked = new boolean[1];
        // The choice dialog's checkbox shows the given text and reports its state through the
        // checked callback.
        app.showChoiceDialog(act, "Body", "Don't ask", listener, c -> checked[0] = c);
        assertEquals("Don't ask", text(R.id.cb_box));
        press(R.id.cb_box);
        assertTrue(checked[0]);
        // The edit dialog hides its text content and passes the edited field to onConfirm; log is
        // cleared first so only that event is compared.
        app.showEditDialog(act, "old", listener);
        assertFalse(shown(R.id.tv_content));
        ((EditText) d().findViewById(R.id.et_content)).setText("new name");
        log.setLength(0);
        press(R.id.btn_confirm);
        assertEquals("confirm:new name", log.toString());
        // A rating of 3 sends confirm down the follow-page path, and the untouched bar of a fresh
        // dialog sends it down the store path. Neither app is installed, so each path is seen
        // through its fallback toast.
        app.showRateDialog(act);
        ((RatingBar) d().findViewById(R.id.rating_bar)).setRating(3);
        press(R.id.btn_confirm);
        assertEquals("Download Instagram First,Follow us -SampleStudio.Download!", toast());
        app.showRateDialog(act);
        press(R.id.btn_confirm);
        assertEquals("Download GooglePlay First!", toast());
    }

    @Test
    public void detailDialog() throws Exception {
        // A 30 × 20 PNG and a 2048-byte file stand for image and video; the video's details come
        // from the metadata registered by video().
        File img = new File(act.getCacheDir(), "a.png");
        File mp4 = new File(act.getCacheDir(), "v.mp4");
        try (FileOutputStream out = new FileOutputStream(img); FileOutputStream v = new FileOutputStream(mp4)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            v.write(new byte[2048]);
        }
        app.showDetailDialog(act, img.getPath(), 1);
        assertEquals("Details", text(R.id.tv_title));
        String size = FileUtils.formatSize(img.length());
        // The image text is checked by prefix, with the size computed by the same
        // FileUtils.formatSize the dialog is expected to use.
        assertTrue(text(R.id.tv_content).startsWith("Path: " + img + "\nSize: " + size + "\nResolution: 30 × 20\n"));
        video(DataSource.toDataSource(mp4.getPath()));
        app.showDetailDialog(act, mp4.getPath(), 2);
        // 2048 bytes show as 2K and 75000 ms as 1:15; a video shows Length where an image shows
        // Type.
        assertEquals("Path: " + mp4 + "\nSize: 2K\nResolution: 640 × 360\nLength: 1:15\n", text(R.id.tv_content));

        // The provider answers by last path segment: 4 gives an empty cursor, 3 a row of nulls,
        // and any other a row of 4096 bytes, two dimensions and image/png.
        ShadowContentResolver.registerProviderInternal("test.media", new ContentProvider() {
            public boolean onCreate() { return true; }

            public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(cols);
                if (!"4".equals(u.getLastPathSegment())) {
                    c.addRow("3".equals(u.getLastPathSegment()) ? new Object[4] : new Object[]{"4096", "20", "30", "image/png"});
                }
                return c;
            }

            public String getType(Uri u) { return null; }

            public Uri insert(Uri u, ContentValues v) { return null; }

            public int delete(Uri u, String s, String[] a) { return 0; }

            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // 4096 bytes show as 4K.
        app.showDetailDialog(act, "content://test.media/1", 1);
        assertEquals("Path: content://test.media/1\nSize: 4K\nResolution: 30 × 20\nType: image/png\n", text(R.id.tv_content));
        video(DataSource.toDataSource(act, Uri.parse("content://test.media/2")));
        // A content video takes its size from the provider and its resolution and length from the
        // registered metadata.
        app.showDetailDialog(act, "content://test.media/2", 2);
        assertEquals("Path: content://test.media/2\nSize: 4K\nResolution: 640 × 360\nLength: 1:15\n", text(R.id.tv_content));
        // A row of nulls shows as 0K, 0 × 0 and a null type.
        app.showDetailDialog(act, "content://test.media/3", 1);
        assertEquals("Path: content://test.media/3\nSize: 0K\nResolution: 0 × 0\nType: null\n", text(R.id.tv_content));
        // An empty cursor shows no new dialog, so the latest dialog is still the one for item 3.
        app.showDetailDialog(act, "content://test.media/4", 1);
        assertTrue(text(R.id.tv_content).startsWith("Path: content://test.media/3"));
    }

    @Test
    public void confirmDialogBuilder() {
        float[] rating = new float[1];
        boolean[] checked = new boolean[1];
        // The builder sets the title from a resource, the content, a hidden cancel button,
        // checkbox text from a resource, and the checkbox, rating and confirm listeners.
        ConfirmDialog dialog = new ConfirmDialog.Builder().setContext(act).setTitle(R.string.str_rate).setContent("Body")
                .setCancelVisible(false).setCheckBoxText(R.string.str_known).setCheckedListener(c -> checked[0] = c)
                .setRatingListener(r -> rating[0] = r).setConfirmListener(listener).build();
        dialog.show();
        assertEquals("Rate Body Got it", text(R.id.tv_title) + " " + text(R.id.tv_content) + " " + text(R.id.cb_box));
        assertFalse(shown(R.id.btn_cancel));
        // The rating bar is shown for this dialog, and setting it to 2 reaches the rating listener
        // at once.
        assertTrue(shown(R.id.rating_bar));
        ((RatingBar) d().findViewById(R.id.rating_bar)).setRating(2);
        assertEquals(2f, rating[0], 0);
        press(R.id.cb_box);
        assertTrue(checked[0]);
        // A second dialog is opened, then the activity is finished before either dialog is
        // pressed.
        app.showConfirmDialog(act, "x", listener);
        Dialog other = d();
        act.finish();
        // Pressing cancel on the second dialog after the activity finished still dismisses it.
        press(R.id.btn_cancel);
        assertFalse(other.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Neither press reached the shared listener once the activity was finishing, so log is
        // still empty.
        assertEquals("", log.toString());
    }
}
