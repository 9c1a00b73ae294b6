/*
 * Downloads a URL to a file on a background thread through one shared OkHttpClient and posts every
 * listener callback to the main thread through one Handler. download runs fetch, which streams the
 * body to disk while posting progress, then has ImageUtils scan the file and reports success. Any
 * exception deletes the file and reports failure. buildPath builds file names from the time, the
 * URL's hash and a process-wide counter.
 */
package com.mt.downloader.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import app.image.ImageUtils;
import app.net.InsecureHttp;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import thread.ThreadUtils;

/** Downloads one URL to a file in the background and reports to a listener on the main thread. */
public final class FileDownloader {

    private static final OkHttpClient CLIENT = InsecureHttp.createInsecureHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The counter keeps two names apart when the same url is built twice within one millisecond.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private FileDownloader() {
    }

    /**
     * Fetches url into path; type is the FileTypeUtils type of the file (the path already carries
     * its suffix). A failed download deletes the partly written file.
     */
    public static void download(int type, final String url, final String path,
                                final DownloadEvents.Listener listener) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    // fetch throws on both HTTP and I/O failure, so this single catch covers both
                    // cases the same way.
                    fetch(url, file, listener);
                    ImageUtils.scanMediaFile(path);
                    MAIN.post(() -> listener.onDownloadStatus(true, path, null));
                } catch (final Exception e) {
                    // The delete result is ignored; on failure the listener gets a null path and
                    // the exception.
                    file.delete();
                    MAIN.post(() -> listener.onDownloadStatus(false, null, e));
                }
            }
        });
    }

    private static void fetch(String url, File file, final DownloadEvents.Listener listener) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("No body for " + url);
            }
            long total = body.contentLength();
            // contentLength is -1 when the length is unknown; onFakeDownload is then posted, and
            // the loop below posts no progress because it reports only when total > 0.
            if (total == -1) {
                MAIN.post(listener::onFakeDownload);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; if the folder still cannot be made,
                // FileOutputStream throws and the download fails.
                parent.mkdirs();
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Long arithmetic, multiplying before dividing: 2,500,000 of 10,000,000
                        // bytes gives 250,000,000 / 10,000,000 = 25.
                        final int percent = (int) (done * 100 / total);
                        // A post is sent only when the whole percent changes, so one download
                        // makes at most 101 progress posts.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            MAIN.post(() -> listener.onDownloadProgress(percent));
                        }
                    }
                }
            }
        }
    }

    /** A new unique file path under the save folder (created if missing); suffix includes the dot. */
    public static String buildPath(String url, int type, String suffix) {
        File dir = new File(DownloadEvents.getSavePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // String.valueOf turns a null url into "null"; with suffix ".mp4" a name looks like
        // "<millis>_<hex hash>_3.mp4".
        String name = System.currentTimeMillis() + "_" + Integer.toHexString(String.valueOf(url).hashCode())
                + "_" + SEQUENCE.incrementAndGet() + suffix;
        return new File(dir, name).getAbsolutePath();
    }
}
