package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dytake.downloader.R;
import com.mt.downloader.InsApplication;
import com.mt.downloader.MainActivity;
import com.mt.downloader.bean.InsBeanDao;
import com.mt.downloader.ui.main.WebDialogFragment;
import com.mt.downloader.utils.DownloadEvents;
import com.mt.downloader.widget.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.promo.ClipboardUtil;
import core.AppContext;
import download.DownloadInfo;
import prefs.PreferenceStore;
import social.SocialPlatform;
import testutil.LocalServer;

/** Share links downloaded from MainActivity's Download button through the real pipeline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;
    private MainActivity activity;
    private InsBeanDao dao;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Set before the activity is built, so downloads land in the temporary folder.
        prefs().put("save_path", tmp.newFolder().getPath());
        dao = InsApplication.getInsApplication().getDaoSession().getInsBeanDao();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A Douyin video keeps the no-watermark address, is saved, stored and previewed. */
    @Test
    public void douyinVideo() throws Exception {
        server.serve("/play/v.mp4", "clean".getBytes());
        // Both addresses are served, but the page names only the marked one, so reading "clean"
        // shows the address was switched.
        server.serve("/playwm/v.mp4", "marked".getBytes());
        tap("https://v.douyin.com/a1/");
        feed(douyin(server.url("/playwm/v.mp4"), ""));
        DownloadInfo r = saved("https://v.douyin.com/a1/");
        assertEquals("clean", read(r.getCover()));
        assertTrue(r.getCover().startsWith(DownloadEvents.getSavePath() + File.separator));
        // Fields are reused: "@Ann" is stored as title "Ann", the avatar address as author, "hi
        // #cat cute" as url "hi  cute" (two spaces where the tag was), and the tag as mimeType
        // "#cat ".
        assertEquals("2", r.getDownloadUrl());
        assertEquals("Ann", r.getTitle());
        assertEquals("http://127.0.0.1/a.png", r.getAuthor());
        assertEquals("hi  cute", r.getUrl());
        assertEquals("#cat ", r.getMimeType());
        assertNotEquals(0L, prefs().get("first_download_time", 0L));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_preview).getVisibility());
    }

    /** A Douyin gallery page downloads every image and previews the first. */
    @Test
    public void douyinGallery() throws Exception {
        String a = server.serve("/g1.jpg", "one".getBytes());
        String b = server.serve("/g2.png", "two".getBytes());
        tap("https://v.douyin.com/g1/");
        feed(douyin(null, "<div class=\"slider-frame\"><img src=\"" + a + "\"><img src=\"" + b + "\"></div>"));
        // Gallery paths are joined by the literal "BreakChar"; splitting gives them back in page
        // order.
        String[] paths = saved("https://v.douyin.com/g1/").getCover().split("BreakChar");
        assertEquals(2, paths.length);
        assertEquals("one", read(paths[0]));
        assertEquals("two", read(paths[1]));
        // The saved file keeps the .png extension of its address.
        assertTrue(paths[1].endsWith(".png"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_preview).getVisibility());
    }

    /** A Huoshan link copied to the clipboard, field left empty, is downloaded and stored. */
    @Test
    public void huoshanFromClipboard() throws Exception {
        ClipboardUtil.copy("Look https://share.huoshan.com/hotsoon/s/h1/ now");
        // An empty field falls back to the clipboard, and the link is found inside the surrounding
        // text.
        tap("");
        feed(huoshan(server.serve("/h.mp4", "fire".getBytes())));
        DownloadInfo r = saved("https://share.huoshan.com/hotsoon/s/h1/");
        assertEquals("fire", read(r.getCover()));
        assertEquals(SocialPlatform.HUOSHAN.getId(), r.getType());
        // The clipboard is emptied once the link has been taken.
        assertNull(ClipboardUtil.getText());
    }

    /** A TikTok link is read through ttdownloader; the first of its two links is downloaded. */
    @Test
    public void tiktok() throws Exception {
        String a = server.serve("/t1.mp4", "nowm".getBytes());
        String b = server.serve("/t2.mp4", "wm".getBytes());
        tap("https://vm.tiktok.com/t1/");
        // The TikTok link is appended unencoded to the ttdownloader address.
        assertEquals("https://ttdownloader.com/?url=https://vm.tiktok.com/t1/", shadowOf(webView()).getLastLoadedUrl());
        // The results list holds two links; only the first is downloaded.
        feed("<html><body><div id=\"results-list\"><a href=\"" + a + "\">1</a><a href=\"" + b + "\">2</a></div></body></html>");
        DownloadInfo r = saved("https://vm.tiktok.com/t1/");
        assertEquals("nowm", read(r.getCover()));
        assertEquals("TikTok", r.getTitle());
    }

    /** The same link again ends in "already downloaded" without a second record. */
    @Test
    public void sameLinkTwice() throws Exception {
        String page = huoshan(server.serve("/h.mp4", "fire".getBytes()));
        tap("https://share.huoshan.com/s/2/");
        feed(page);
        saved("https://share.huoshan.com/s/2/");
        tap("https://share.huoshan.com/s/2/");
        feed(page);
        // The second attempt stops at the duplicate check on the stored link.
        waitFor(() -> "Already downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, dao.count());
        // The progress bar is hidden again after the duplicate.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_download).getVisibility());
    }

    /** The watermark dialog: cancel and skipped ad give the marked half, a watched ad the clean one. */
    @Test
    public void qualityAdDialog() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Set up before any download so that the watermark dialog is offered.
        shadowOf(activity.getPackageManager()).installPackage(gms);
        prefs().put("first_download_time", 1L);
        assertEquals("marked", quality("c", R.id.btn_cancel, null));
        // After cancel, the dialog with the ad view is still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ad));
        assertEquals("marked", quality("s", R.id.btn_confirm, "Skip"));
        // A skipped ad leaves high_quality false.
        assertFalse(prefs().get("high_quality", false));
        assertEquals("clean", quality("w", R.id.btn_confirm, "Watch to the end"));
        assertTrue(prefs().get("high_quality", false));
        // A watched ad sets high_quality and pushes show_quality_ad_time into the future.
        assertTrue(prefs().get("show_quality_ad_time", 0L) > System.currentTimeMillis());
    }

    /** An address failing three times ends in downloadFail and stores nothing. */
    @Test
    public void failingAddress() throws Exception {
        tap("https://share.huoshan.com/s/3/");
        feed(huoshan(server.url("/missing.mp4")));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("HTTP 404"));
        // Three attempts in all, each answered with 404.
        assertEquals(3, server.hits.get());
        assertEquals(0, dao.count());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_download).getVisibility());
    }

    /** A Douyin page without its footer is re-read three times, then reloaded. */
    @Test
    public void pageWithoutFooter() throws Exception {
        tap("https://v.douyin.com/f/");
        WebView web = webView();
        // Rounds 1 to 3 only re-read the page; the fourth page without a footer causes one reload.
        // Each round idles 2 s.
        for (int i = 1; i <= 4; i++) {
            feed("<html><body><p>wait</p></body></html>");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(i == 4 ? 1 : 0, shadowOf(web).getReloadInvocations());
        }
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("java_obj.getSource"));
        assertEquals(0, dao.count());
    }

    /** Confirming the web dialog's exit reports "cancel download". */
    @Test
    public void exitWebDialog() {
        tap("https://v.douyin.com/x/");
        WebDialogFragment web = webFragment();
        // Back on the web dialog opens an exit confirmation.
        web.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("cancel download", ShadowToast.getTextOfLatestToast());
        assertNull(webFragment());
    }

    /** Another platform's link and an empty field with an empty clipboard start no task. */
    @Test
    public void noTask() {
        tap("");
        assertNull(ShadowDialog.getLatestDialog());
        tap("https://www.instagram.com/p/x/");
        // The Instagram link leaves a dialog that is no longer showing, and no web fragment.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(webFragment());
        assertEquals(0, dao.count());
    }

    private String quality(String k, int button, String adChoice) throws Exception {
        server.serve("/play/" + k + ".mp4", "clean".getBytes());
        server.serve("/playwm/" + k + ".mp4", "marked".getBytes());
        tap("https://v.douyin.com/" + k + "/");
        feed(douyin(server.url("/playwm/" + k + ".mp4"), ""));
        // Waits until the quality ConfirmDialog is up before clicking.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        if (adChoice != null) {
            // The ad choice is found by its text in the dialog's view tree.
            waitFor(() -> click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), adChoice));
        }
        return read(saved("https://v.douyin.com/" + k + "/").getCover());
    }

    private static boolean click(View v, String text) {
        // Depth-first search for a TextView with exactly this text; its performClick result ends
        // the search.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String douyin(String wm, String extra) {
        return "<html><body><div class=\"footer-x\"><p class=\"author-name\">@Ann</p><p class=\"desc\">hi #cat cute</p></div>"
                + "<div class=\"right-x\"><img src=\"http://127.0.0.1/a.png\"></div>"
                + (wm == null ? "" : "<video class=\"video-player\" src=\"" + wm + "\"></video>") + extra + "</body></html>";
    }

    private static String huoshan(String src) {
        return "<html><body><video class=\"player\" src=\"" + src + "\" poster=\"p.jpg\"></video></body></html>";
    }

    private void tap(String link) {
        ((EditText) activity.findViewById(R.id.et_link)).setText(link);
        activity.findViewById(R.id.btn_download).performClick();
        idle();
    }

    private WebDialogFragment webFragment() {
        idle();
        // The main looper is idled first, so a pending fragment transaction has been committed.
        return (WebDialogFragment) activity.getFragmentManager().findFragmentByTag("web_dialog");
    }

    private WebView webView() {
        return webFragment().mRootView.findViewById(R.id.web_view);
    }

    private void feed(String html) throws InterruptedException {
        WebDialogFragment.Bridge bridge = (WebDialogFragment.Bridge) shadowOf(webView()).getJavascriptInterface("java_obj");
        // getSource runs on a thread of its own, as bridge calls from a WebView do not arrive on
        // the main thread; join waits for it to return.
        Thread page = new Thread(() -> bridge.getSource(html));
        page.start();
        page.join();
    }

    private DownloadInfo saved(String link) {
        DownloadInfo[] found = new DownloadInfo[1];
        waitFor(() -> {
            // Records are keyed by the share link in FileName; unique() expects at most one match.
            found[0] = dao.queryBuilder().where(InsBeanDao.Properties.FileName.eq(link)).unique();
            return found[0] != null;
        });
        return found[0];
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    private static PreferenceStore prefs() {
        return AppContext.getInstance().getPreferences();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 10 s deadline, with the main looper idled every 20 ms so posted work can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
