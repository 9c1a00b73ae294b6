package com.mt.downloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import crash.CrashHandler;

import java.io.InputStream;

/**
 * Glide module; every hook below runs once when Glide builds its singleton.
 */
public class AppModule extends z2.a_2 {
    public static void handleError(Throwable throwable) {
        CrashHandler.report();
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(Context context, GlideBuilder builder) {
        o2.a_2.c_2 errorConsumer = throwable -> handleError(throwable);

        // The same error consumer is handed to both executors, so any failure on either goes to
        // CrashHandler.report.
        builder.b(o2.a_2.h(errorConsumer))
                .e(o2.a_2.k(errorConsumer))
                .c(3);
    }

    @Override
    public void b(Context context, Glide glide, Registry registry) {
        // Routes image loads through OkHttpUrlLoader.Factory.
        registry.u(p2.g_2.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
