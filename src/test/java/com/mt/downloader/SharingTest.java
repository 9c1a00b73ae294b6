/*
 * Robolectric tests of the sharing helpers, run from a started MainActivity. They cover ShareUtils
 * copying and sharing a DownloadInfo, ShareIntents opening apps by type, offering the store when
 * an app is missing and sharing files, and SocialPlatform's id lookup and profile links. Each test
 * reads the intent the activity recorded, unwrapping chooser intents where a chooser is shown,
 * together with the latest toast or dialog. Files are created empty in the cache directory so that
 * they resolve to FileProvider content URIs.
 */
package com.mt.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.dytake.downloader.R;
import com.mt.downloader.utils.ShareIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import app.promo.ClipboardUtil;
import app.promo.ShareUtils;
import download.DownloadInfo;
import social.SocialPlatform;

/** ShareUtils, ShareIntents and SocialPlatform's links, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    final Activity act = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Builds a DownloadInfo with the share link in fileName, the given state and cover, and fixed
     * url, mimeType and sourceLink values.
     */
    static DownloadInfo info(String link, int state, String cover) {
        DownloadInfo d = new DownloadInfo();
        d.fileName = link;
        d.state = state;
        d.cover = cover;
        d.url = "https://cdn.example/v.mp4";
        d.mimeType = "video/mp4";
        d.sourceLink = "https://m.weibo.cn/s/1";
        return d;
    }

    static void assertToast(String text) {
        assertEquals(text, getTextOfLatestToast());
    }

    Intent next() {
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * File shares start a chooser; the actual send intent is its EXTRA_INTENT.
     */
    Intent shared() {
        return next().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Creates an empty file in the cache directory and returns its path.
     */
    String file(String name) throws Exception {
        File f = new File(act.getCacheDir(), name);
        f.createNewFile();
        return f.getPath();
    }

    /**
     * Checks that the URI uses the app's FileProvider authority and ends with the cache directory
     * and the file name.
     */
    static void assertUri(Object uri, String name) {
        assertTrue(uri.toString().matches("content://com.dytake.downloader.fileProvider/.*cache/" + name));
    }

    @Test
    public void shareUtils() {
        // copyContent puts url followed directly by mimeType on the clipboard.
        ShareUtils.copyContent(info("https://www.tiktok.com/@a/video/1", 2, null));
        assertEquals("https://cdn.example/v.mp4video/mp4", ClipboardUtil.getText());
        assertToast("Copied to the clipboard");
        // For this host the intent targets a fixed scheme activity with sourceLink as data; for
        // the TikTok link below, the data is the share link itself.
        ShareUtils.shareViaSdk(info("https://weibo.com/u/1", 2, null), act);
        Intent i = next();
        assertEquals("com.weico.international.activity.SettingsSchemeActivity", i.getComponent().getClassName());
        assertEquals("https://m.weibo.cn/s/1", i.getDataString());
        assertToast("Opening WeiboIntl…");
        ShareUtils.shareViaSdk(info("https://www.tiktok.com/@a/video/1", 2, null), act);
        assertEquals("https://www.tiktok.com/@a/video/1", next().getDataString());

        String dir = act.getCacheDir() + "/";
        // State 1 with two image paths joined by BreakChar in cover sends both as image streams to
        // the platform app's system share activity.
        ShareUtils.shareIntent(info("https://www.tiktok.com/@a/video/1", 1, dir + "a.pngBreakChar" + dir + "b.png"), act, null);
        i = next();
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " image/*", i.getAction() + " " + i.getType());
        assertEquals("com.ss.android.ugc.aweme.share.SystemShareActivity", i.getComponent().getClassName());
        assertUri(i.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(1), "b.png");
        assertToast("Opening TikTok…");
        // State 2 with a video path passed in sends that path as a single video stream.
        ShareUtils.shareIntent(info("https://www.instagram.com/p/1", 2, dir + "a.pngBreakCharb"), act, dir + "v.mp4");
        i = next();
        assertEquals(Intent.ACTION_SEND + " video/*", i.getAction() + " " + i.getType());
        assertUri(i.getParcelableExtra(Intent.EXTRA_STREAM), "v.mp4");
        // State 4 with no file shares url as plain text to the platform's main activity.
        ShareUtils.shareIntent(info("https://www.douyin.com/v/1", 4, null), act, null);
        i = next();
        assertEquals("text/plain", i.getType());
        assertEquals("https://cdn.example/v.mp4", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.ss.android.ugc.aweme.main.MainActivity", i.getComponent().getClassName());
        // Once a start with no resolving activity throws, the same share ends in an install toast
        // and nothing is recorded.
        shadowOf(act.getApplication()).checkActivities(true);
        ShareUtils.shareIntent(info("https://www.douyin.com/v/1", 4, null), act, null);
        assertToast("Please install the latest version of 抖音");
        assertNull(next());
    }

    @Test
    public void openAppByType() {
        // Type 4 builds a profile deep link from the id and limits it to the platform package;
        // type 1 uses the name for a profile address; type 17 opens the id as an address; type 2
        // puts the id into a subdomain under the lofter scheme.
        assertTrue(ShareIntents.openAppByType(act, 4, "123", null));
        Intent i = next();
        assertEquals("snssdk1128://user/profile/123", i.getDataString());
        assertEquals("com.ss.android.ugc.aweme", i.getPackage());
        assertToast("Opening 抖音…");
        assertTrue(ShareIntents.openAppByType(act, 1, "x", "bob"));
        i = next();
        assertEquals("http://instagram.com/_u/bob", i.getDataString());
        assertEquals("com.instagram.url.UrlHandlerActivity", i.getComponent().getClassName());
        assertTrue(ShareIntents.openAppByType(act, 17, "https://item.taobao.com/1", null));
        assertEquals("https://item.taobao.com/1", next().getDataString());
        assertTrue(ShareIntents.openAppByType(act, 2, "alice", null));
        assertEquals("lofter://alice.lofter.com", next().getDataString());
        // Unknown type 99, an empty name for type 1, an empty id for type 4 and type 8 all return
        // false and start nothing.
        assertFalse(ShareIntents.openAppByType(act, 99, "1", "1"));
        assertFalse(ShareIntents.openAppByType(act, 1, "1", ""));
        assertFalse(ShareIntents.openAppByType(act, 4, "", null));
        assertFalse(ShareIntents.openAppByType(act, 8, "1", null));
        assertNull(next());
    }

    @Test
    public void missingAppOffersMarketOrTip() {
        // With activity checks on and no app installed, launching shows a dialog offering the
        // store.
        shadowOf(act.getApplication()).checkActivities(true);
        ShareIntents.launchAppOrTip(SocialPlatform.TIKTOK, act, 1);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("TikTok is not installed. Get it from Google Play?", content.getText().toString());
        // Checks are turned off so the store intent can be recorded on confirm; it targets the
        // store package with the app's details page.
        shadowOf(act.getApplication()).checkActivities(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent i = next();
        assertEquals("market://details?id=com.ss.android.ugc.trill", i.getDataString());
        assertEquals("com.android.vending", i.getPackage());

        // With the package installed but no activity resolving, the fallback is a toast asking for
        // the latest version.
        PackageInfo tiktok = new PackageInfo();
        tiktok.packageName = "com.ss.android.ugc.trill";
        shadowOf(act.getPackageManager()).installPackage(tiktok);
        shadowOf(act.getApplication()).checkActivities(true);
        ShareIntents.launchAppOrTip(SocialPlatform.TIKTOK, act, 1);
        assertToast("Please install the latest version of TikTok");
    }

    @Test
    public void shareFiles() throws Exception {
        String png = file("a.png");
        // A single file goes out as SEND with its FileProvider URI and a read grant, so the
        // receiving app can open it.
        ShareIntents.shareFiles(act, 3, Arrays.asList(png));
        Intent i = shared();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("image/*", i.getType());
        assertUri(i.getParcelableExtra(Intent.EXTRA_STREAM), "a.png");
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A path with no file behind it is shared as plain text instead of as a stream.
        ShareIntents.shareFile(act, 3, "/sdcard/gone.mp4");
        i = shared();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        assertEquals("/sdcard/gone.mp4", i.getStringExtra(Intent.EXTRA_TEXT));
        // A null path only shows a toast.
        ShareIntents.shareFile(act, 3, null);
        assertToast("path is null !");

        ShareIntents.shareFiles(act, 3, Arrays.asList(png, file("b.jpg")));
        i = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        assertEquals("image/*", i.getType());
        ShareIntents.shareFiles(act, 3, Arrays.asList(png, file("c.mp4"), "/gone.txt"));
        i = shared();
        assertEquals("*/*", i.getType());
        assertEquals(2, i.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void platformRules() {
        // Id 22 maps to TUMBLR and id 0 to none.
        assertEquals(SocialPlatform.TUMBLR, SocialPlatform.fromId(22));
        assertNull(SocialPlatform.fromId(0));
        assertEquals(SocialPlatform.LOFTER, SocialPlatform.matchUrl("https://bob.lofter.com/post/1"));
        assertEquals("lofter://bob.lofter.com/post/1", SocialPlatform.LOFTER.getSharedLink());
        // Profile URIs use each platform's own scheme with the id as a query parameter; TUMBLR has
        // no profile URI and gives null.
        assertEquals("sinaweibo://userinfo?uid=7", SocialPlatform.userProfileUri(SocialPlatform.WEIBO, "7").toString());
        assertEquals("bds://user/profile?user_id=7&page_index=1", SocialPlatform.userProfileUri(SocialPlatform.PPXIA, "7").toString());
        assertNull(SocialPlatform.userProfileUri(SocialPlatform.TUMBLR, "7"));
    }
}
