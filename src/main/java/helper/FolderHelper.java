/*
 * Scans MediaStore's external images newest first and groups each file under its parent directory,
 * building ImageFolder objects that hold ImageItem entries and a running count. A LinkedHashMap
 * keyed by directory path keeps folders in first-seen order, which under the DESC query is the
 * order of each folder's newest image. One instance holding the application context is shared
 * through the synchronized getInstance.
 */
package helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.ImageFolder;
import model.ImageItem;

/** Reads the device's images from MediaStore and groups them into folders by parent directory. */
public class FolderHelper {

    /**
     * Created on first use; the synchronized getInstance keeps two threads from creating two
     * instances.
     */
    private static FolderHelper sInstance;

    private final Context mContext;

    private FolderHelper(Context context) {
        mContext = context;
    }

    public static synchronized FolderHelper getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            // The application context is kept so the shared instance holds no activity; the passed
            // context is used only when that is null.
            sInstance = new FolderHelper(app != null ? app : context);
        }
        return sInstance;
    }

    /**
     * Returns a new, mutable list of image folders, each with its images newest first. With
     * sortByCount the folders with the most images come first; otherwise folders keep the order
     * of their newest image. No images gives an empty list.
     */
    public List<ImageFolder> getImageFolders(boolean sortByCount) {
        Map<String, ImageFolder> folders = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // Newest first by DATE_ADDED; a null cursor skips the loop and yields an empty list.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    // getColumnIndex gives -1 for a missing column, and then every row is skipped.
                    String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                    if (path == null || path.isEmpty()) {
                        continue;
                    }
                    File file = new File(path);
                    File dir = file.getParentFile();
                    // A path without a parent is filed under the key "".
                    String dirPath = dir != null ? dir.getAbsolutePath() : "";
                    ImageFolder folder = folders.get(dirPath);
                    if (folder == null) {
                        folder = new ImageFolder();
                        String bucket = bucketIndex >= 0 ? cursor.getString(bucketIndex) : null;
                        // The name comes from the folder's first row, which is its newest image:
                        // the bucket name, else the directory name, else "".
                        folder.name = bucket != null ? bucket : (dir != null ? dir.getName() : "");
                        folder.path = dirPath;
                        folders.put(dirPath, folder);
                    }
                    ImageItem item = new ImageItem();
                    item.path = path;
                    item.name = file.getName();
                    folder.images.add(item);
                    // The count is raised together with each add, so it always equals
                    // images.size().
                    folder.count++;
                }
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        List<ImageFolder> result = new ArrayList<>(folders.values());
        if (sortByCount) {
            // Collections.sort is stable, so folders with equal counts keep newest-image order:
            // counts 3, 5, 3 become 5, 3, 3, with the two 3s in their earlier order.
            Collections.sort(result, (a, b) -> Integer.compare(b.count, a.count));
        }
        return result;
    }
}
