package com.mt.downloader.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dytake.downloader.R;
import com.mt.downloader.widget.ProgressDialog;

/**
 * Base screen: a click hook for subclasses and a loading dialog that may be shown or dismissed from any thread.
 */
public class AppActivity extends AppCompatActivity {

    private ProgressDialog mLoadingDialog;

    /**
     * Click hook; subclasses handle their views and call super first.
     */
    public void onClick(View v) {
    }

    /**
     * Runs on the UI thread and skips a finishing or destroyed screen. The dialog is built once
     * and then reused, and a call while it is showing does nothing.
     */
    public void showLoading() {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(this).setContent(R.string.text_loading);
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        });
    }

    /**
     * Does nothing when no dialog was ever built, it is not showing, or the screen is already
     * destroyed.
     */
    public void dismissLoading() {
        runOnUiThread(() -> {
            if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isDestroyed()) {
                mLoadingDialog.dismiss();
            }
        });
    }
}
