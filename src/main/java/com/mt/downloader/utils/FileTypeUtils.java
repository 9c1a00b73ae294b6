package com.mt.downloader.utils;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mt.framework.application.FrameworkApplication;

import java.io.File;
import java.util.Locale;

/** File kinds of downloads (1 image, 2 video, 4 text) and content URIs for sharing them. */
public final class FileTypeUtils {

    /**
     * Type 0 means unknown; see typeOf.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_TEXT = 4;

    private FileTypeUtils() {
    }

    /** A "content:" path as is, else a FileProvider URI for the file. */
    public static Uri getUri(String path) {
        // Anything without the "content:" prefix is taken as a file path. It must lie under a
        // folder the FileProvider declares, or getUriForFile throws IllegalArgumentException.
        if (path.startsWith("content:")) {
            return Uri.parse(path);
        }
        // This authority must equal the one declared for the FileProvider in the manifest.
        return FileProvider.getUriForFile(FrameworkApplication.getApplication(),
                "com.dytake.downloader.fileProvider", new File(path));
    }

    /** The lower-case extension of a url's or path's last segment, without query or fragment; "" if none. */
    private static String extensionOf(String urlOrPath) {
        if (urlOrPath == null) {
            return "";
        }
        String s = urlOrPath;
        // The query is cut before the fragment. For example, "a/b.MP4?x=1#y" becomes "b.MP4",
        // which gives "mp4".
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        // With no slash, lastIndexOf gives -1, so the +1 keeps the whole string.
        s = s.substring(s.lastIndexOf('/') + 1);
        int dot = s.lastIndexOf('.');
        // A trailing dot gives "", and ".hidden" gives "hidden". Locale.US keeps lower-casing
        // independent of the device language.
        return dot < 0 ? "" : s.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The type and file suffix of one download. */
    public static class FileTypeChecker {
        private final int type;
        private final String extension;

        private FileTypeChecker(int type, String extension) {
            this.type = type;
            this.extension = extension;
        }

        /** State 1 is an image, state 2 a video; any other state is judged from the url. */
        public static FileTypeChecker forState(int state, String url) {
            // The state fixes the type, but the extension still comes from the url, so getSuffix
            // can keep png, webp or gif.
            if (state == 1) {
                return new FileTypeChecker(TYPE_IMAGE, extensionOf(url));
            }
            if (state == 2) {
                return new FileTypeChecker(TYPE_VIDEO, extensionOf(url));
            }
            return forUrl(url);
        }

        /** Judged from the url's extension; an unknown one counts as a video. */
        public static FileTypeChecker forUrl(String url) {
            String ext = extensionOf(url);
            int type = typeOf(ext);
            // An unknown extension becomes a video, which getSuffix then saves as ".mp4".
            return new FileTypeChecker(type == 0 ? TYPE_VIDEO : type, ext);
        }

        /** Judged from the path's extension; an unknown one gives type 0. */
        public static FileTypeChecker fromPath(String path) {
            String ext = extensionOf(path);
            // Unlike forUrl, an unknown extension stays 0, and its suffix is "".
            return new FileTypeChecker(typeOf(ext), ext);
        }

        /** Whether detail and rename apply: images and videos. */
        public static boolean isDetailType(int type) {
            return type == TYPE_IMAGE || type == TYPE_VIDEO;
        }

        private static int typeOf(String ext) {
            // ext is never null, since extensionOf returns "" for null; a switch on a null String
            // would throw. Matches are exact on lower-case.
            switch (ext) {
                case "jpg":
                case "jpeg":
                case "png":
                case "webp":
                case "gif":
                case "bmp":
                    return TYPE_IMAGE;
                case "mp4":
                case "mov":
                case "3gp":
                case "webm":
                case "mkv":
                case "m3u8":
                    return TYPE_VIDEO;
                case "txt":
                    return TYPE_TEXT;
                default:
                    return 0;
            }
        }

        public int getType() {
            return type;
        }

        /** The suffix, dot included, to save this file with; "" for an unknown type. */
        public String getSuffix() {
            switch (type) {
                case TYPE_IMAGE:
                    // Only png, webp and gif keep their own suffix; jpeg, bmp and unknown image
                    // extensions are saved as ".jpg".
                    if ("png".equals(extension) || "webp".equals(extension) || "gif".equals(extension)) {
                        return "." + extension;
                    }
                    return ".jpg";
                case TYPE_VIDEO:
                    return ".mp4";
                case TYPE_TEXT:
                    return ".txt";
                default:
                    return "";
            }
        }
    }
}
