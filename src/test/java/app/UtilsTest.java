package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.work.*;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.dytake.downloader.R;
import com.mt.downloader.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import app.image.ImageUtils;
import app.net.InsecureHttp;
import app.work.WorkRequest;
import download.DownloadInfo;
import okhttp3.*;
import testutil.LocalServer;

/** ImageUtils, InsecureHttp, WorkRequest.Builder, AppModule with ImageLoader, DownloadInfo.clone. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A worker a caller would schedule. */
    public static class Job extends Worker {
        /**
         * WorkManager creates workers through this (Context, WorkerParameters) constructor.
         */
        public Job(Context context, WorkerParameters params) { super(context, params); }
        public Result doWork() { return Result.success(); }
    }

    /** A request builder a caller would write. */
    static class JobRequest extends WorkRequest.Builder<JobRequest, WorkRequest> {
        JobRequest() { super(Job.class); }
        public JobRequest getThis() { return this; }
        /**
         * Builds from the builder's current id, workSpec and tags.
         */
        public WorkRequest buildInternal() { return new WorkRequest(id, workSpec, tags) { }; }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s in all. Each round drains the main looper so that
        // posted work runs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checked again after the loop, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** compressBitmap gets under the size, saveBitmapToFile picks the format by name, scanMediaFile broadcasts. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageUtils() throws IOException {
        int[] noise = new int[400 * 400];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // Seed 1 makes the noise the same on every run; opaque random pixels barely compress,
            // so the first size is far above the target.
            noise[i] = random.nextInt() | 0xFF000000;
        }
        Bitmap big = Bitmap.createBitmap(noise, 400, 400, Bitmap.Config.ARGB_8888);
        ImageUtils.compressBitmap(big, 60);
        List<ShadowLog.LogItem> sizes = ShadowLog.getLogsForTag("test");
        // Non-digits are stripped to get the number. The first size logged under "test" must
        // exceed 60*1024, and the second must be at most 60.
        assertTrue(Integer.parseInt(sizes.get(0).msg.replaceAll("\\D", "")) > 60 * 1024);
        assertTrue(Integer.parseInt(sizes.get(1).msg.replaceAll("\\D", "")) <= 60);

        StringBuilder types = new StringBuilder();
        // The format follows the extension: jpg and jpeg give JPEG, webp gives WebP, and anything
        // else gives PNG.
        for (String name : new String[]{"a.jpg", "a.jpeg", "a.webp", "a.png", "a.bin"}) {
            File file = ImageUtils.saveBitmapToFile(new File(app.getCacheDir(), name).getPath(), big);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, which is enough to fill outMimeType.
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            types.append(options.outMimeType).append(' ');
        }
        assertEquals("image/jpeg image/jpeg image/webp image/png image/png ", types.toString());

        ImageUtils.scanMediaFile("/sdcard/a.png");
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The plain path is broadcast as a file: URI.
        assertEquals("file:///sdcard/a.png", scan.getDataString());
    }

    /** The client fetches from a local server with 20 s timeouts and the platform's trust manager. */
    @Test
    public void insecureHttpClient() throws Exception {
        OkHttpClient client = InsecureHttp.createInsecureHttpClient();
        try (LocalServer server = new LocalServer();
             Response response = client.newCall(new Request.Builder().url(server.serve("/a", "hi".getBytes())).build()).execute()) {
            assertEquals("hi", response.body().string());
        }
        // Connect, read and write timeouts are each 20 s.
        assertEquals("20000 20000 20000", client.connectTimeoutMillis() + " " + client.readTimeoutMillis() + " " + client.writeTimeoutMillis());
        // The trust manager must report at least one accepted issuer.
        assertTrue(client.x509TrustManager().getAcceptedIssuers().length > 0);
    }

    /** Builds get fresh ids and keep tags; expedited work refuses a delay and other than network or storage constraints. */
    @Test
    public void workRequestBuilder() {
        JobRequest builder = new JobRequest().addTag("a");
        WorkRequest first = builder.build();
        WorkRequest second = builder.addTag("b").build();
        // Each build() draws a new id, and the workSpec carries that same id.
        assertNotEquals(first.getId(), second.getId());
        assertEquals(second.getId(), second.getWorkSpec().id);
        // The worker's class name is added as a tag; tags added before and after the first build
        // both remain.
        assertTrue(second.getTags().containsAll(Arrays.asList(Job.class.getName(), "a", "b")));

        // With expedited set, each of these four constraints must make build() throw.
        builder.workSpec.expedited = true;
        Constraints[] refused = {new Constraints.Builder().setRequiresCharging(true).build(),
                new Constraints.Builder().setRequiresBatteryNotLow(true).build(),
                new Constraints.Builder().setRequiresDeviceIdle(true).build(),
                new Constraints.Builder().addContentUriTrigger(Uri.parse("content://media"), false).build()};
        for (Constraints constraints : refused) {
            builder.setConstraints(constraints);
            assertThrows(IllegalArgumentException.class, builder::build);
        }
        // Network and storage-not-low are the constraints expedited work accepts.
        builder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresStorageNotLow(true).build());
        assertTrue(builder.build().getWorkSpec().expedited);
        // Any initial delay on expedited work is refused as well.
        builder.workSpec.initialDelay = 1000;
        assertThrows(IllegalArgumentException.class, builder::build);
    }

    /** Glide applies AppModule (executor errors reported, OkHttp loads); ImageLoader shows the placeholder, then the file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glideModuleAndImageLoader() throws Exception {
        Glide glide = Glide.get(app);
        // Glide's internal executors are read by field name, so renamed fields in Glide break this
        // test.
        Object jobs = ReflectionHelpers.getField(ReflectionHelpers.getField(glide, "engine"), "engineJobFactory");
        for (String name : new String[]{"diskCacheExecutor", "sourceExecutor"}) {
            ((Executor) ReflectionHelpers.getField(jobs, name)).execute(() -> {
                // Each throw must be reported once under CrashReporter, giving 2 entries.
                throw new IllegalStateException(name);
            });
        }
        await(() -> ShadowLog.getLogsForTag("CrashReporter").size() == 2);
        // OkHttp's loader comes first for a GlideUrl, so AppModule's registration took effect.
        assertTrue(glide.getRegistry().getModelLoaders(new GlideUrl("http://127.0.0.1/a")).get(0) instanceof OkHttpUrlLoader);

        File file = new File(app.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadInfo info = new DownloadInfo();
        info.setCover(file.getPath());
        activity.showMedia(info);
        ImageView preview = activity.findViewById(R.id.iv_preview);
        // The placeholder colour is shown before the file has loaded.
        assertEquals(0xFF3F51B5, centre(preview));
        await(() -> centre(preview) == Color.RED);
    }

    private static int centre(ImageView view) {
        // Samples the centre pixel; the drawable must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** clone gives a separate copy with the same values. */
    @Test
    public void downloadInfoClone() {
        DownloadInfo info = new DownloadInfo(5L, 2, "f", "/s", "t", "a", "u", "m", 1, "v", 9, "c", "l", "d", 7L, "src");
        DownloadInfo copy = info.clone();
        copy.setTitle("t2");
        // Changing the copy's title leaves the original's title as it was; the source link and
        // task id 5 carry over to the copy.
        assertEquals("t src t2 src 5", info.getTitle() + " " + info.getSourceLink() + " " + copy.getTitle() + " " + copy.getSourceLink() + " " + copy.getTaskId());
    }
}
