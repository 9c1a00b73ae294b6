/*
 * Builds and starts Android intents for two jobs: opening a social platform's app on a profile or
 * shared link, and sharing one or more local files through the system chooser. openAppByType picks
 * a URI for the SocialPlatform and passes the intent to startIntent. startIntent reports success
 * and, when no activity matches and the package is missing, offers a market-download dialog
 * instead. For TAOBAO and LOFTER the link is stored on the platform object with setSharedLink
 * before launchAppOrTip reads it back. shareFiles sends a single path to shareFile, and both turn
 * files into URIs through getFileUri.
 */
package com.mt.downloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dytake.downloader.R;
import com.mt.downloader.InsApplication;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.framework.view.widget.ToastManager;

import app.promo.ResUtils;
import social.SocialPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 发送APP分享.
 */
public class ShareIntents {


    /**
     * Function    根据文件创建Uri
     *
     * @param intent 意图对象
     * @param file   有效的文件
     * @return Uri
     */
    public static Uri getFileUri(Intent intent, File file) {

        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the receiving app read access to the content URI carried by this intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a provider declared in the manifest, and the file must lie
            // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
            fileUri = FileProvider.getUriForFile(
                    InsApplication.getInsApplication(),
                    "com.dytake.downloader.fileProvider",
                    file);

        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;

    }

    public static StringBuilder createBuilder(String fileName, String title) {
        StringBuilder builder = new StringBuilder();
        return builder;
    }

    public static boolean openAppByType(Context context, int platformId, String url, String url2) {

        SocialPlatform platform = SocialPlatform.fromId(platformId);
        if (platform == null) {
            return false;
        }
        if (platform == SocialPlatform.TAOBAO && !TextUtils.isEmpty(url)) {
            platform.setSharedLink(url);
        }
        else if (platform == SocialPlatform.LOFTER && !TextUtils.isEmpty(url)) {
            platform.setSharedLink("lofter://" + url + ".lofter.com");
        } else {
            // These two platforms build their profile URI from url2, so an empty url2 ends the
            // call even when url is set.
            if (platform == SocialPlatform.INSTAGRAM || platform == SocialPlatform.CHINGRI) {
                if (TextUtils.isEmpty(url2)) {
                    return false;
                }
                url = url2;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = SocialPlatform.userProfileUri(platform, url);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setPackage limits resolution to the platform's own app; INSTAGRAM is further
                // pinned to its URL handler activity.
                intent.setPackage(platform.getPackageName());
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // NEW_TASK lets a non-Activity context start the activity, which matters because
                // requestCode 0 takes the plain startActivity path.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (platform == SocialPlatform.INSTAGRAM) {
                    intent.setComponent(new ComponentName(platform.getPackageName(), platform.getUrlHandlerActivity()));
                }
                return startIntent(context, intent, platform, 0);
            }
        }
        // Reached only for TAOBAO or LOFTER with a non-empty url. The cast means context must be
        // an Activity here.
        if (platform == SocialPlatform.TAOBAO) {
            launchAppOrTip(platform, (Activity) context, 1001);
            return true;
        }

        if (platform == SocialPlatform.LOFTER) {
            launchAppOrTip(platform, (Activity) context, 1001);
            return true;
        }

        return false;
    }

    /**
     * Opens the platform's URL handler activity directly, using the link stored by setSharedLink.
     * The tip toast appears only when startIntent returns false, which means the activity was
     * missing but the package is installed.
     */
    public static void launchAppOrTip(SocialPlatform platform, Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(platform.getSharedLink()));
        intent.setComponent(new ComponentName(platform.getPackageName(), platform.getUrlHandlerActivity()));
        boolean startSuccess = startIntent(activity, intent, platform, requestCode);
        if (!startSuccess) {
            ToastManager.getInstance().show(ResUtils.getString(activity, R.string.tip_use_latest, platform.getName()));
        }
    }

    /**
     * A requestCode above zero uses startActivityForResult, so context must then be an Activity.
     * Only ActivityNotFoundException is caught, and any other exception from starting the activity
     * reaches the caller.
     */
    public static boolean startIntent(Context context, Intent intent, SocialPlatform platform, int requestCode) {
        boolean success = false;
        try {
            if (requestCode > 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            success = true;
            ToastManager.getInstance().show(ResUtils.getString(context, R.string.tip_is_transferring, platform.getName()));
        } catch (ActivityNotFoundException e) {
            // On failure the platform's own app is checked, and the market dialog names it.
            if (!AppUtils.isInstalled(context, platform.getPackageName())) {
                String message = ResUtils.getString(context, R.string.text_confirm_go_market, platform.getName());
                InsApplication.getInsApplication().showConfirmDialog(context, message, new BaseDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm(Object object) {
                        InsApplication.getInsApplication().downloadApp(context, platform);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Offering the market download counts as success, so callers such as
                // launchAppOrTip show no extra tip.
                success = true;
            }
        }
        return success;
    }

    public static void shareFile(Activity context, int requestCode, String path) {

        int type = FileTypeUtils.FileTypeChecker.fromPath(path).getType();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (TextUtils.isEmpty(path)) {
            ToastManager.getInstance().show("path is null !");
            return;
        }
        File file = new File(path);
        intent.setAction(Intent.ACTION_SEND);
        if (file.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(intent, file));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, path);
            type = 4;
        }
        if (type == 1) {
            intent.setType("image/*");
        } else if (type == 2) {
            intent.setType("video/*");
        } else if (type == 4) {
            intent.setType("text/plain");
        } else {
            intent.setType("*/*");
        }
        Intent chooseIntent = Intent.createChooser(intent, ResUtils.getString(context, R.string.str_share_client));
        context.startActivityForResult(chooseIntent, requestCode);

    }

    public static void shareFiles(Activity context, int requestCode, List<String> images) {
        // A single path goes through shareFile so it is sent with ACTION_SEND; a null list goes
        // there as a null path.
        if (images == null || images.size() == 1) {
            String path = images == null ? null : images.get(0);
            shareFile(context, requestCode, path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int type = 0;
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : images) {
            File file = new File(path);
            // Paths that are not existing files are skipped, so they add neither a URI nor a type.
            if (file.exists()) {
                uris.add(getFileUri(intent, file));
                int tmpType = FileTypeUtils.FileTypeChecker.fromPath(path).getType();
                if (type != 0 && type != tmpType) {
                    type = -1;
                    continue;
                }
                type = tmpType;
            }
        }
        if (type == 1) {
            intent.setType("image/*");
        } else if (type == 2) {
            intent.setType("video/*");
        } else if (type == 4) {
            intent.setType("text/plain");
        } else {
            intent.setType("*/*");
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Intent chooseIntent = Intent.createChooser(intent, ResUtils.getString(context, R.string.str_share_client));
        context.startActivityForResult(chooseIntent, requestCode);

    }
}
