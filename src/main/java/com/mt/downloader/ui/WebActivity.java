package com.mt.downloader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import web.WebSettingsHelper;

/**
 * A full-screen WebView page for one address; back walks the page history before closing.
 */
public class WebActivity extends AppActivity {

    private static final String KEY_URL = "key_url";

    private WebView mWebView;

    /**
     * Opens the page; a non-activity context (e.g. the application) gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void launch(Context ctx, String url) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        // Starting an activity from a non-activity context without NEW_TASK fails. An Activity
        // context keeps the page in the caller's task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        WebSettingsHelper.applyDefaults(mWebView.getSettings());
        // Links open inside this page instead of leaving for a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(KEY_URL);
        // A missing or empty url leaves the page blank instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the screen closes only when none is left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Null only if onCreate never reached the assignment. After destroy() the WebView must not
        // be used.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
