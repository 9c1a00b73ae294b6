/*
 * Configures Glide for this app. Uncaught errors on its disk-cache and source threads go to the
 * crash reporter, logging is set to DEBUG, and URL image fetches go through OkHttp instead of the
 * default loader.
 */
package com.mt.downloader;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import core.CrashReporter;

import java.io.InputStream;

@GlideModule
public class AppModule extends AppGlideModule {
    /**
     * Static so the executor strategy lambda in applyOptions can forward to it without holding a
     * module instance.
     */
    public static void handleError(Throwable throwable) {
        CrashReporter.getInstance().report(throwable);
    }

    /**
     * Returning false stops Glide from scanning the manifest for older module entries, so this
     * annotated module is the only configuration applied.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        GlideExecutor.UncaughtThrowableStrategy errorConsumer = throwable -> handleError(throwable);

        // The same error consumer is handed to both executors, so any failure on either goes to
        // CrashReporter.report.
        builder.setDiskCacheExecutor(GlideExecutor.newDiskCacheExecutor(errorConsumer))
                .setSourceExecutor(GlideExecutor.newSourceExecutor(errorConsumer))
                .setLogLevel(Log.DEBUG);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace removes the existing GlideUrl-to-InputStream loaders, so every URL-based image
        // request is fetched through OkHttp.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
