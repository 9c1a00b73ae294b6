package helpers;

import android.content.Context;

import com.mt.downloader.utils.FileUtils;

import java.io.File;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class CacheUtils {
    /**
     * Either folder may be null, for example when external storage is unavailable; sizeOf counts a
     * null folder as 0.
     */
    public static String getCacheSize(Context context) {
        return FileUtils.formatSize(sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir()));
    }

    public static void clearCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file lists as null, so its own length is counted; a folder's size is the sum of
        // its children.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Empties the folder, keeping the folder itself.
     */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            delete(child);
            // The child is emptied first, because File.delete fails on a folder that still has
            // entries.
            child.delete();
        }
    }
}
