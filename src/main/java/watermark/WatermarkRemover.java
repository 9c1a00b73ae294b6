package watermark;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dytake.downloader.R;

import java.io.File;
import java.util.Locale;

import app.promo.ResUtils;
import download.DownloadInfo;

/** Watermark step of a download (none is needed: the address is already watermark-free) and video details. */
public final class WatermarkRemover {

    private WatermarkRemover() {
    }

    /** Result of the watermark step. */
    public interface Callback {
        void onFileReady(File file, String[] segmentParams, long watermarkType);

        void onSkip();
    }

    /** The downloaded address carries no watermark, so the step is always skipped. */
    public static void process(Activity activity, DownloadInfo info, Callback callback) {
        // Always calls onSkip at once, on the caller's thread; onFileReady is never called here.
        callback.onSkip();
    }

    /** Appends a video's width, height and m:ss duration; appends nothing if it cannot be read. */
    public static void appendDetail(Context context, StringBuilder sb, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A content: address needs the Context overload to resolve it; plain file paths go
            // straight to setDataSource.
            if (path.startsWith("content:")) {
                retriever.setDataSource(context, Uri.parse(path));
            } else {
                retriever.setDataSource(path);
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Both dimensions are required; a missing duration only shows as 0:00.
            if (width == null || height == null) {
                return;
            }
            // Duration is in milliseconds. For example, "125400" gives 125 s, shown as 2:05. A
            // non-numeric value throws and is caught below.
            long seconds = duration == null ? 0 : Long.parseLong(duration) / 1000;
            // Locale.US keeps the digits ASCII whatever the default locale is.
            String length = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
            sb.append(ResUtils.getString(context, R.string.text_format_file_video, width, height, length));
        } catch (Exception e) {
            // An unreadable file adds no line.
        } finally {
            try {
                // Runs on every path, including the early return, so the retriever is always
                // released.
                retriever.release();
            } catch (Exception ignored) {
                // release() declares IOException from API 29.
            }
        }
    }
}
