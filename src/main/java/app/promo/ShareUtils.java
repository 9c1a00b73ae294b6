/*
 * Shares a DownloadInfo in three ways: copying its text to the clipboard, launching the social
 * platform matched from its file name through ShareIntents, or building an explicit ACTION_SEND
 * intent aimed at that platform's app. The last picks MIME type and attachments from the item's
 * state. Launches use request codes 1001 and 1003, and failures show a toast naming the platform.
 */
package app.promo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dytake.downloader.R;

import com.mt.downloader.utils.FileTypeUtils;
import com.mt.downloader.utils.ShareIntents;
import com.mt.framework.view.widget.ToastManager;

import download.DownloadInfo;

import social.SocialPlatform;

import java.util.ArrayList;

/**
 * 分享逻辑
 */
public class ShareUtils {

    public static void copyContent(DownloadInfo downloadInfo) {
        // The URL and MIME type are appended directly, with no separator, and each is skipped when
        // null or empty.
        StringBuilder sb = ShareIntents.createBuilder(downloadInfo.getFileName(), downloadInfo.getTitle());

        if (!TextUtils.isEmpty(downloadInfo.getUrl()))
            sb.append(downloadInfo.getUrl());

        if (!TextUtils.isEmpty(downloadInfo.getMimeType()))
            sb.append(downloadInfo.getMimeType());

        ClipboardUtil.copy(sb.toString());
        ToastManager.getInstance().show(R.string.tip_copy_content_yet);
    }

    public static void shareViaSdk(DownloadInfo downloadInfo, Activity activity) {
        SocialPlatform platform = SocialPlatform.matchUrl(downloadInfo.getFileName());
        try {
            // Only these three platforms get the source link, and only when it is non-empty; it is
            // stored on the platform object before the launch.
            if (platform == SocialPlatform.WEICO || platform == SocialPlatform.PPXIA || platform == SocialPlatform.HUOSHAN) {
                if (!TextUtils.isEmpty(downloadInfo.getSourceLink())) {
                    platform.setSharedLink(downloadInfo.getSourceLink());
                }
            }
            ShareIntents.launchAppOrTip(platform, activity, 1001);
        } catch (Exception e) {
            ToastManager.getInstance().show(ResUtils.getString(activity, R.string.tip_use_latest, platform.getName()));
        }
    }

    /**
     * 使用intent分享,cover必须是多个以(BreakChar)分隔
     */
    public static void shareIntent(DownloadInfo downloadInfo, Activity activity, String content) {
        SocialPlatform platform = SocialPlatform.matchUrl(downloadInfo.getFileName());
        if (platform == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // setFlags replaces any existing flags, and the read-URI grant is then added so the target
        // app can open the attached content URIs.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Douyin is aimed at its main activity; every other platform is aimed at its share
        // activity.
        if (platform == SocialPlatform.DOUYIN)
            intent.setClassName(platform.getPackageName(), platform.getMainActivity());
        else
            intent.setClassName(platform.getPackageName(), platform.getShareActivity());


        //1: 图片, 2: 视频, 3/4: 文本
        if (downloadInfo.getState() == 1) {
            intent.setType("image/*");
        } else if (downloadInfo.getState() == 2) {
            intent.setType("video/*");
        } else if (downloadInfo.getState() == 3
                || downloadInfo.getState() == 4) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, downloadInfo.getUrl());
        } else {
            intent.setType("*/*");
        }

        //intent分享显示配图
        if ((downloadInfo.getState() == 1 || downloadInfo.getState() == 2)
                && !TextUtils.isEmpty(downloadInfo.getCover())) {
            // For example, a cover of "a.jpgBreakCharb.jpg" splits into two paths and goes out as
            // ACTION_SEND_MULTIPLE with two URIs.
            String[] files = downloadInfo.getCover().split("BreakChar");
            if (files != null && files.length > 0) {
                // With one cover entry, or for LOFTER and INSTAGRAM, only the URI built from
                // content is attached, not from the cover paths.
                if (platform == SocialPlatform.LOFTER || platform == SocialPlatform.INSTAGRAM || files.length == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileTypeUtils.getUri(content));
                } else {
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    for (String file : files) {
                        imageUris.add(FileTypeUtils.getUri(file));
                    }
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                }
            }
        }

        try {
            // The "transferring" toast follows a successful start; if no activity matches, for
            // example when the app is not installed, the "use latest" toast shows instead.
            activity.startActivityForResult(intent, 1003);
            ToastManager.getInstance().show(ResUtils.getString(activity, R.string.tip_is_transferring, platform.getName()));
        } catch (Exception e) {
            ToastManager.getInstance().show(ResUtils.getString(activity, R.string.tip_use_latest, platform.getName()));
        }
    }
}
