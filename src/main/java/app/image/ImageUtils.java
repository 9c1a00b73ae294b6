/*
 * Re-encodes bitmaps and writes them out. One method lowers JPEG quality until the encoded size
 * fits a KB limit and decodes the result back. Another writes a bitmap to a file in a format
 * picked from the file name. The last asks the media scanner, by a broadcast sent from the
 * framework application, to index a path. The methods share no state and can be called in any
 * order.
 */
package app.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.mt.framework.application.FrameworkApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import logging.Logger;

public class ImageUtils {
    /**
     * 质量压缩
     *
     * @param image 原图
     * @param size  目标大小(KB)
     */
    public static Bitmap compressBitmap(Bitmap image, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
        Log.i("test", "原始大小 =" + baos.toByteArray().length);
        // Size is compared in whole KB by integer division, so 200.9 KB counts as 200 and passes a
        // limit of 200. With a 500 KB first encode, quality steps 90, 80, and so on until the size
        // fits. At quality 0 the loop stops even if the data is still too large.
        while (baos.toByteArray().length / 1024 > size && options > 0) { // 循环判断如果压缩后图片是否大于size,大于继续压缩
            // Without the reset, each new encode would be appended after the previous bytes and
            // the size test would only grow.
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        Log.i("test", "压缩后大小 =" + baos.toByteArray().length / 1024 + "K");
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is a new bitmap decoded from the compressed bytes, so it carries the JPEG
        // loss; image itself is not replaced.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        try {
            baos.close();
            isBm.close();
        } catch (Exception e) {

        }
        return bitmap;
    }

    public static File saveBitmapToFile(String filename, Bitmap bitmap) {
        // 新建一个字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        // The extension is matched anywhere in the name, so "a.jpg.png" still gets JPEG; names
        // matching none of these get PNG, always at quality 100.
        if (filename.contains(".jpg") ||
                filename.contains(".jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (filename.contains(".webp")) {
            format = Bitmap.CompressFormat.WEBP;
        }

        // 压缩位图
        bitmap.compress(format, 100, baos);
        // 创建字节数组
        byte[] bytes = baos.toByteArray();
        File bmfile = new File(filename);
        try {
            if (bmfile.exists() == false) {
                bmfile.createNewFile();
            }
            // Any failure from here is only logged and the File is still returned, so the return
            // value does not show whether the bytes were written.
            FileOutputStream fos = new FileOutputStream(bmfile.getAbsolutePath());
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Logger.tag("ImageUtils").debug("getBitmap2File:" + e.getMessage());
        }
        return bmfile;
    }

    public static void scanMediaFile(String filepath) {
        // The URI is built by prefixing the raw path, so filepath should be absolute.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + filepath));
        FrameworkApplication.getApplication().sendBroadcast(scanIntent);
    }
}
