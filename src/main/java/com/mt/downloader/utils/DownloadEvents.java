package com.mt.downloader.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import core.AppContext;

/** Download listener contract and the folder downloads are saved to. */
public final class DownloadEvents {

    private DownloadEvents() {
    }

    /** Callbacks of one file download, all delivered on the main thread. */
    public interface Listener {
        /**
         * From FileDownloader, result true comes with the saved path and a null e. False comes
         * with a null pathOut and the cause.
         */
        void onDownloadStatus(boolean result, String pathOut, Exception e);

        void onDownloadProgress(int progress);

        /**
         * Sent once when the response length is unknown, and no progress calls follow for that
         * download.
         */
        void onFakeDownload();
    }

    /** The "save_path" setting, or Download/DyTake when none is set. */
    public static String getSavePath() {
        // An empty saved value counts as unset and falls through to the default folder.
        String path = AppContext.getInstance().getPreferences().get("save_path", "");
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, "DyTake").getAbsolutePath();
    }
}
