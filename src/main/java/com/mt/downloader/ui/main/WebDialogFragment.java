/*
 * Shows a non-cancelable dialog whose WebView loads a given URL, then pulls the rendered page's
 * HTML out through a JavaScript bridge and passes it to a listener. initView sets up the WebView,
 * its clients and the bridge, then loads the URL. onPageFinished decides from the URL whether to
 * call getWholeHtml, which waits mIntervalTime ms and injects script that calls Bridge.getSource
 * with the html element's markup. getSource either asks for the HTML again when expected markers
 * are absent, or hands it to the listener once and closes the dialog. The back key and touches
 * outside the content ask for confirmation before closing.
 */
package com.mt.downloader.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dytake.downloader.R;
import com.mt.downloader.InsApplication;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.framework.view.widget.ToastManager;

import java.util.Map;
import java.util.Set;

import web.WebSettingsHelper;

import org.jsoup.nodes.Element;

import social.SocialPlatform;

import logging.Logger;

import html.HtmlParser;

public class WebDialogFragment extends BaseDialogFragment {

    private static final String WEB_DIALOG = "web_dialog";
    /**
     * Arguments key for the URL; show writes it and initView reads it back into mWebUrl.
     */
    private static final String KEY_INTENT_URL = "key_intent_url";

    private ViewGroup mLoadingLayout;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private String mWebUrl;
    /**
     * Set once the retry toast has been shown, so a dialog shows it at most once.
     */
    private boolean mRetryToast = false;
    private int mErrorReloads = 0;

    /**
     * Delay in ms before extracting HTML. It is static, so the 1000 set for a TikTok URL stays in
     * effect for dialogs opened later.
     */
    public static long mIntervalTime = 500;

    private IHtmlListener mHtmlListener;

    /**
     * The URL travels in the arguments bundle, while the listener is held only in a field.
     */
    public static WebDialogFragment show(Context context, String webUrl, IHtmlListener htmlListener) {
        WebDialogFragment dialogFragment = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INTENT_URL, webUrl);
        dialogFragment.setArguments(bundle);
        dialogFragment.setHtmlListener(htmlListener);
        BaseDialogFragment.dialogShow(context, dialogFragment, WEB_DIALOG);
        return dialogFragment;
    }

    @Override
    public int getInflateResource() {
        return R.layout.web_fragment;
    }

    @Override
    public void initView() {
        // Resets the shared static counter so a previous dialog's retries don't count against this
        // one.
        mRetryCount = 0;
        mProgressBar = findView(R.id.pb_progress);
        mWebView = findView(R.id.web_view);
        mWebView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoadingLayout = findView(R.id.fl_loading);
        WebSettingsHelper.applyDefaults(mWebView.getSettings());
        // Exposes Bridge to page script as window.java_obj, the name the injected script in
        // getWholeHtml calls.
        mWebView.addJavascriptInterface(new Bridge(), "java_obj");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay is shown in onPageStarted and hidden here; the back key checks its
                // visibility to decide whether to ask before exiting.
                mLoadingLayout.setVisibility(View.GONE);
                SocialPlatform socialPlatform = SocialPlatform.fromUrl(url);
                if (url.equals(mWebUrl) ||
                        (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mWebUrl)
                                && url.contains(".") && mWebUrl.contains(".")
                                && url.substring(url.lastIndexOf(".")).equals(mWebUrl.substring(mWebUrl.lastIndexOf(".")))
                        )
                ) {
                    getWholeHtml();
                } else if (SocialPlatform.DOUYIN == socialPlatform) {
                    if (url.contains("share/video")) {
                        getWholeHtml();
                    }
                } else if (SocialPlatform.TIKTOK == socialPlatform) {
                    getWholeHtml();
                }
                Logger.tag("MtDownload").debug("WebDialogFragment onPageFinished:" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.tag("MtDownload").debug("WebDialogFragment onPageStarted:" + url);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.tag("MtDownload").debug("onReceivedError errorCode" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
                // Negative codes are WebViewClient ERROR_* values. The check excludes
                // ERROR_UNKNOWN (-1) and retries on all others, up to three reloads per dialog, and
                // the toast is shown at most once per dialog.
                if (errorCode < -1 && mErrorReloads++ < 3) {//reload on a specific loading error, not ERROR_UNKNOWN
                    view.loadUrl(mWebUrl);
                    if (!mRetryToast) {
                        mRetryToast = true;
                        ToastManager.getInstance().show(R.string.tip_query_fail);
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                StringBuilder sb = new StringBuilder("onReceivedHttpError code:" + errorResponse.getStatusCode());
                sb.append(" ReasonPhrase:" + errorResponse.getReasonPhrase());
                appendEntries(sb, errorResponse.getResponseHeaders());
                Logger.tag("MtDownload").debug("onReceivedHttpError" + sb.toString());
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load, so a page with a certificate error is
                // not shown; the error is only logged.
                super.onReceivedSslError(view, handler, error);
                Logger.tag("MtDownload").debug("onReceivedSslError errorCode" + error.getPrimaryError() + error.getUrl());
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                StringBuilder stringBuilder = new StringBuilder("WebDialogFragment shouldOverrideUrlLoading:");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri uri = request.getUrl();
                    stringBuilder.append(uri).append("\n");
                    stringBuilder.append(request.getMethod()).append("\n");
                    appendEntries(stringBuilder, request.getRequestHeaders());
                }
                Logger.tag("MtDownload").debug(stringBuilder.toString());
                // When there is no hit-test result, the current page is reloaded and true is
                // returned, so the requested navigation is not followed.
                if (view.getHitTestResult() == null) {
                    view.reload();
                    Logger.tag("MtDownload").debug("WebDialogFragment shouldOverrideUrlLoading:reload");
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // Read after both clients are set, so the first load already reports to them.
        mWebUrl = getArguments().getString(KEY_INTENT_URL);
        SocialPlatform socialPlatform = SocialPlatform.fromUrl(mWebUrl);
        if (null != socialPlatform) {
            if (socialPlatform == SocialPlatform.TIKTOK) {
                // TikTok pages get a longer wait before extraction, plus their own WebView
                // settings.
                mIntervalTime = 1000;
                WebSettingsHelper.applyTiktokSettings(mWebView.getSettings());
            }
        }

        mWebView.loadUrl(mWebUrl);
        Logger.tag("MtDownload").debug("mWebUrl:" + mWebUrl);

        initDialog();
    }

    private static int mRetryCount = 0;

    /**
     * Does nothing if the view is not set up yet; the null check on mWebView inside the runnable
     * covers the case where it is gone when the delay ends.
     */
    private void getWholeHtml() {
        if (mLoadingLayout != null) {
            mLoadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Called after the load is complete
                    if (null != mWebView) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // evaluateJavascript exists from KitKat; older versions run the same
                            // script as a javascript: URL. Both make the page pass its html markup
                            // to Bridge.getSource.
                            mWebView.evaluateJavascript("javascript:window.java_obj.getSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');", null);
                        } else {
                            mWebView.loadUrl(
                                    "javascript:window.java_obj.getSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                        }
                    }
                }
            }, mIntervalTime);
        }
    }

    /**
     * getSource is called from page script on a WebView background thread, so work on the WebView
     * is posted to it.
     */
    public final class Bridge {

        @JavascriptInterface
        public void getSource(String html) {
            Element root = HtmlParser.parse(html).body();
            // A ttdownloader page without its results list, or a Douyin page without a footer div,
            // is treated as not yet rendered.
            if ((mWebUrl.contains("ttdownloader") && null == root.selectFirst("div[id=results-list]"))
                    ||
                    (SocialPlatform.DOUYIN == SocialPlatform.fromUrl(mWebUrl) && null == root.selectFirst("div[class^=footer]"))) {
                // Up to three more delayed extractions; after that the page reloads and the
                // counter resets, so onPageFinished starts the cycle again.
                if (mRetryCount < 3) {//retry up to 3 times, then reload the page
                    mRetryCount++;
                    getWholeHtml();
                } else {
                    // WebView calls belong on the UI thread, so the reload is posted like loadUrl below.
                    mWebView.post(mWebView::reload);
                    mRetryCount = 0;
                }
                return;
            }
            if (null != mHtmlListener) {
                // The listener is kept in this case, so a later extraction can still deliver.
                if (!TextUtils.isEmpty(mWebUrl) && mWebUrl.contains(SocialPlatform.FACEBOOK.getDomain()) && html.contains("div class=\"_7nyo\"")) { //ignore Facebook pages containing this block
                    return;
                }
                mHtmlListener.receiveData(html);
                // Cleared so receiveData runs at most once, and a later exit confirmation does not
                // also call dismiss.
                mHtmlListener = null;
                mWebView.post(() -> {
                    // Swapping in a blank page stops the loaded page and its scripts before the
                    // dialog closes.
                    mWebView.loadUrl("about:blank");
                });
                dismissAllowingStateLoss();
            }
        }
    }



    private void initDialog() {
        // The fragment's own flag: DialogFragment copies it onto the dialog once the activity is created.
        setCancelable(false);
        // Without this, a touch outside would close the dialog without the confirmation step.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only key release counts, so one press acts once. While loading, back asks to exit;
            // otherwise it goes back in page history; with no history it returns false and the
            // non-cancelable dialog stays open.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (mLoadingLayout.getVisibility() == View.VISIBLE) {
                    showExit();
                    return true;
                }
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
            }
            return false;
        });

        // Touches on the decor view that fall outside the content bounds, allowing 10 px on each
        // side and 20 px below, ask to exit. For example, with a 600 px wide root, a touch at x =
        // 615 is outside. Every touch here is consumed.
        getDialog().getWindow().getDecorView().setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!(event.getX() >= -10.0F && event.getY() >= -10.0F
                        && event.getX() < (mRootView.getWidth() + 10) && event.getY() < (mRootView.getHeight() + 20)))
                    showExit();
            }
            return true;
        });

    }

    /**
     * Writes each map entry on its own line for the debug logs; a null map adds nothing.
     */
    private void appendEntries(StringBuilder stringBuilder, Map<String, String> map) {
        if (null != map) {
            Set<String> keys = map.keySet();
            for (String k : keys) {
                stringBuilder.append(k).append("：").append(map.get(k)).append("\n");
            }
        }
    }

    private void showExit() {
        // Confirming tells the listener that no HTML is coming and closes the dialog; cancelling
        // leaves everything as it is.
        InsApplication.getInsApplication().showConfirmDialog(getActivity(), R.string.text_confirm_stop_download, new ConfirmListener() {
            @Override
            public void onConfirm(Object object) {
                if (null != mHtmlListener) {
                    mHtmlListener.dismiss();
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void setHtmlListener(IHtmlListener htmlListener) {
        this.mHtmlListener = htmlListener;
    }

    /**
     * receiveData gets the extracted page markup at most once; dismiss is called when the user
     * confirms leaving before any markup is delivered.
     */
    public interface IHtmlListener {
        void receiveData(String html);

        void dismiss();
    }

}
