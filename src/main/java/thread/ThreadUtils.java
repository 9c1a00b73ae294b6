package thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background pool and its main-thread executor.
 */
public class ThreadUtils {
    /**
     * A cached pool reuses idle threads and starts a new one when none is free, with no upper
     * limit.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /**
     * Type 1 runs on the main thread; any other type on the background pool.
     */
    public static Executor getExecutor(int type) {
        // MAIN::post adapts Handler.post to Executor, so tasks queue on the main looper.
        return type == 1 ? MAIN::post : BACKGROUND;
    }
}
