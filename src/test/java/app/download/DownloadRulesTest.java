/*
 * Robolectric tests for the download rules. They cover the quality-ad time mark and purchase state
 * kept in the shared PreferenceStore, the even/odd split of a cover string on the BreakChar
 * separator, and parsing share text into content and tags. They also cover the order of
 * LinkChecker's listener calls, per-segment progress and merging in DownloadTask, and platform
 * lookup by address. QualityAdState is driven by writing its preference keys directly through
 * prefs(), so each assertion reads the state those writes leave behind. onSegmentResult needs a
 * live MainActivity because its progress bar and toast run on the main looper.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;

import com.dytake.downloader.R;
import com.mt.downloader.InsApplication;
import com.mt.downloader.MainActivity;
import com.mt.downloader.bean.InsBeanDao;
import com.mt.downloader.utils.ShareLinkParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.promo.ClipboardUtil;
import app.promo.QualityAdState;
import core.AppContext;
import download.DownloadInfo;
import prefs.PreferenceStore;
import social.SocialPlatform;

/** The rules the download jobs rest on: quality ads, segments, tags, link checks and platforms. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    /** The quality-ad time mark: +60 s after a download within 30 min, +4 min after a reward, and its use by isHighQuality. */
    @Test
    public void qualityAdTime() {
        // The clock is read before the first update so the mark can be bounded from both sides: at
        // least now + 60000 and at most the later clock reading + 60000.
        long now = System.currentTimeMillis();
        QualityAdState.updateQualityAdTime(true);
        long mark = prefs().get("show_quality_ad_time", 0L);
        assertTrue(mark >= now + 60000 && mark <= System.currentTimeMillis() + 60000);
        // With the mark about a minute ahead, well inside the 30-minute window, a second download
        // call adds exactly 60000 to it.
        QualityAdState.updateQualityAdTime(true);
        assertEquals(mark + 60000, prefs().get("show_quality_ad_time", 0L));
        // A reward call while the mark is still ahead of the clock is expected to leave it
        // unchanged.
        QualityAdState.updateQualityAdTime(false);
        assertEquals(mark + 60000, prefs().get("show_quality_ad_time", 0L));
        // A mark 40 minutes ahead lies past the 30-minute window, so a download call must not move
        // it.
        prefs().put("show_quality_ad_time", now + 40 * 60000);
        QualityAdState.updateQualityAdTime(true);
        assertEquals(now + 40 * 60000, prefs().get("show_quality_ad_time", 0L));
        // isHighQuality needs both the high_quality flag and a mark still in the future; moving
        // the mark to 1, long past, turns it false.
        prefs().put("high_quality", true);
        assertTrue(QualityAdState.isHighQuality());
        prefs().put("show_quality_ad_time", 1L);
        assertFalse(QualityAdState.isHighQuality());
        // From a past mark, a reward call moves the mark to at least now + 4 × 60000 = 240000 ms
        // ahead.
        QualityAdState.updateQualityAdTime(false);
        assertTrue(prefs().get("show_quality_ad_time", 0L) >= now + 4 * 60000);
    }

    /** First download, purchase and ad-due rules, and the rotating download reward. */
    @Test
    public void purchaseAndFirstDownload() {
        // With no first_download_time stored the user counts as on a first download, so no ad is
        // due and quality is usable.
        assertTrue(QualityAdState.isFirstDownload());
        assertFalse(QualityAdState.shouldShowQualityAd());
        assertTrue(QualityAdState.canUseQuality());
        // Any stored first download time, here 5, makes an ad due and blocks quality until the
        // mark is set in the future or the item is bought.
        prefs().put("first_download_time", 5L);
        assertTrue(QualityAdState.shouldShowQualityAd());
        assertFalse(QualityAdState.canUseQuality());
        prefs().put("show_quality_ad_time", System.currentTimeMillis() + 60000);
        assertFalse(QualityAdState.shouldShowQualityAd());
        prefs().put("show_quality_ad_time", 1L);
        // The purchase flag overrides the mark: with the mark at 1 (past) and high_quality never
        // set, quality is still on and no ad is due.
        prefs().put("android.test.purchased", true);
        assertFalse(QualityAdState.isNotPurchased());
        assertFalse(QualityAdState.shouldShowQualityAd());
        assertTrue(QualityAdState.isHighQuality());
        assertTrue(QualityAdState.canUseQuality());
        // Successive calls alternate the reward between 3 and 2, starting at 3.
        assertEquals(Arrays.asList(3, 2, 3), Arrays.asList(QualityAdState.rotateDownReward(),
                QualityAdState.rotateDownReward(), QualityAdState.rotateDownReward()));
    }

    /** filterSegments keeps the even or odd half, drops empty segments and falls back to the other half. */
    @Test
    public void filterSegments() {
        // The cover splits on BreakChar into a, b, c, d; true keeps indices 0 and 2, false keeps 1
        // and 3, and the kept parts are joined again with the separator.
        assertEquals("aBreakCharc", filter(true, "aBreakCharbBreakCharcBreakChard"));
        assertEquals("bBreakChard", filter(false, "aBreakCharbBreakCharcBreakChard"));
        // A single segment has no odd half, so the even half, a, is kept instead.
        assertEquals("a", filter(false, "a"));
        // Splitting gives an empty segment at index 0 and b at index 1; the empty one is dropped,
        // leaving the even half empty, so the odd half b is used.
        assertEquals("b", filter(true, "BreakCharb"));
        // With only empty segments the cover is expected to stay exactly as it was.
        assertEquals("BreakChar", filter(true, "BreakChar"));
    }

    /** parseTextAndTags splits content and tags; text without tags is all content. */
    @Test
    public void parseTextAndTags() {
        DownloadInfo info = new DownloadInfo();
        // Content goes to url and tags to mimeType; each removed tag leaves the spaces around it,
        // hence the two spaces in "hi  cute", and the tags are joined with one space.
        ShareLinkParser.parseTextAndTags(info, "hi #cat cute #dog");
        assertEquals("hi  cute", info.getUrl());
        assertEquals("#cat #dog", info.getMimeType());
        // The same info is reused: text without any tag replaces url entirely.
        ShareLinkParser.parseTextAndTags(info, "plain");
        assertEquals("plain", info.getUrl());
    }

    /** LinkChecker: a typed share text leaves the clipboard alone; text without a link ends in afterCheck. */
    @Test
    public void linkChecker() {
        // The listener records every callback in order, so the final list shows the sequence
        // across both checks.
        List<String> calls = new ArrayList<>();
        LinkChecker.CheckListener listener = new LinkChecker.CheckListener() {
            @Override
            public void beforeCheck() {
                calls.add("before");
            }

            @Override
            public void afterCheck() {
                calls.add("after");
            }

            @Override
            public void executeNext(String url) {
                calls.add(url);
            }
        };
        // The clipboard is seeded so the test can show check works on the passed text and leaves
        // the clipboard as it was.
        ClipboardUtil.copy("kept");
        // Text holding a link returns false after beforeCheck and executeNext with only the
        // extracted link, and without afterCheck.
        assertFalse(new LinkChecker().check("see https://www.tiktok.com/@a/video/1 wow", listener));
        // Text with no link returns true and runs beforeCheck then afterCheck.
        assertTrue(new LinkChecker().check("no link here", listener));
        assertEquals(Arrays.asList("before", "https://www.tiktok.com/@a/video/1", "before", "after"), calls);
        assertEquals("kept", ClipboardUtil.getText());
        assertFalse(new LinkChecker().isRestricted(null));
    }

    /** onSegmentResult: progress is the share of finished segments; the fourth try keeps the raw address, fails, and a last one still merges. */
    @Test
    public void onSegmentResult() {
        // DownloadTask reports progress and errors to this activity, whose progress bar is read
        // below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InsBeanDao dao = InsApplication.getInsApplication().getDaoSession().getInsBeanDao();
        DownloadTask task = new DownloadTask("https://v.douyin.com/s/", SocialPlatform.DOUYIN, dao, false, activity);
        DownloadInfo info = new DownloadInfo();
        // State 2 and a two-part cover of raw addresses describe a two-segment download; segment
        // results replace parts of the cover by index.
        info.setState(2);
        info.setCover("u0BreakCharu1");
        Map<Integer, String> map = new TreeMap<>();
        // Segment 0 succeeds with the counter at 1 and a total of 2, so progress is 1 × 100 / 2 =
        // 50.
        task.onSegmentResult(true, map, 0, "/p0", info, 2, dao, new AtomicInteger(1), "u0", null);
        // UI updates are posted to the main looper; idling it runs them before the bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar bar = activity.findViewById(R.id.pb_download);
        assertEquals(50, bar.getProgress());
        // A try counter already at 3 makes this failure the fourth try. It stops retrying: segment
        // 1 keeps its raw address u1, the error message shows as a toast, the bar reaches 100 and
        // the merged cover is saved.
        AtomicInteger tries = new AtomicInteger(3);
        task.onSegmentResult(false, map, 1, null, info, 2, dao, tries, "u1", new IOException("gone"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, tries.get());
        assertEquals(100, bar.getProgress());
        assertTrue(ShadowToast.showedToast("gone"));
        // The stored cover joins the local path of segment 0 with the raw address of segment 1.
        assertEquals("/p0BreakCharu1", dao.loadAll().get(0).getCover());
    }

    /** fromUrl finds a platform by any of its hosts; matchUrl stores the link, LOFTER's under its scheme. */
    @Test
    public void socialPlatform() {
        // gifshow is a second host of KUAISHOU, so lookup is not limited to a platform's main
        // host.
        assertEquals(SocialPlatform.DOUYIN, SocialPlatform.fromUrl("https://v.douyin.com/x/"));
        assertEquals(SocialPlatform.KUAISHOU, SocialPlatform.fromUrl("https://v.gifshow.com/x"));
        // Both empty text and an unknown host give null.
        assertNull(SocialPlatform.fromUrl(""));
        assertNull(SocialPlatform.fromUrl("https://example.org/"));
        // matchUrl stores the matched link on the enum constant itself: for LOFTER with the lofter
        // scheme in place of https, for HUOSHAN as given.
        assertEquals(SocialPlatform.LOFTER, SocialPlatform.matchUrl("https://a.lofter.com/post/1"));
        assertEquals("lofter://a.lofter.com/post/1", SocialPlatform.LOFTER.getSharedLink());
        assertEquals(SocialPlatform.HUOSHAN, SocialPlatform.matchUrl("https://share.huoshan.com/s/1"));
        assertEquals("https://share.huoshan.com/s/1", SocialPlatform.HUOSHAN.getSharedLink());
        assertNull(SocialPlatform.matchUrl("https://example.org/"));
    }

    /**
     * Runs filterSegments on a DownloadTask built entirely from nulls and returns the resulting
     * cover; the test relies on filtering not touching the context, DAO or platform.
     */
    private static String filter(boolean quality, String cover) {
        DownloadInfo info = new DownloadInfo();
        info.setCover(cover);
        new DownloadTask(null, null, null, false, null).filterSegments(quality, info);
        return info.getCover();
    }

    /**
     * The shared preference store that QualityAdState reads, written directly by the tests to set
     * up each case.
     */
    private static PreferenceStore prefs() {
        return AppContext.getInstance().getPreferences();
    }
}
