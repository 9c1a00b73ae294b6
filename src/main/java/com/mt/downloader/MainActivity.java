/*
 * Main screen: LinkChecker checks the link from the text field, and a DownloadTask runs with this
 * activity as its callback. The DownloadCallback methods may run on any thread, so each UI change
 * is posted with runOnUiThread, while the volatile flags are written directly. A CountDownTimer
 * moves the progress bar forward while real progress is unknown; it is created, cancelled and
 * cleared only on the main thread. Every ending path (failure, media, done) goes through
 * hideProgressBar, which stops that timer. showMedia previews the first saved file from the cover
 * as an image or a video.
 */
package com.mt.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dytake.downloader.R;
import com.mt.downloader.ui.SettingActivity;
import com.mt.downloader.ui.UpdateActivity;
import com.mt.downloader.utils.FileTypeUtils;
import com.mt.downloader.utils.ImageLoader;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.downloader.widget.ExitDialog;
import com.mt.downloader.widget.SpecialVideoView;
import com.mt.framework.view.widget.ToastManager;

import app.download.DownloadTask;
import app.download.LinkChecker;
import app.promo.QualityAdState;
import core.AppContext;
import download.DownloadInfo;
import helpers.LanguageUtils;
import social.Language;
import social.SocialPlatform;

/**
 * The launcher: takes a share link (typed or from the clipboard), runs its download and previews the saved file.
 * It runs the automatic update check on create and the resume check on resume.
 */
public class MainActivity extends UpdateActivity implements DownloadTask.DownloadCallback {

    private EditText mLinkEt;
    private ProgressBar mDownloadPb;
    private ImageView mPreviewIv;
    private SpecialVideoView mPreviewVideo;
    /** Created, started and cancelled on the main thread only. */
    private CountDownTimer mCountDownTimer;
    /** Written by the callbacks on any thread before they post, so isDownloadingStatus is right at once. */
    private volatile boolean mDownloading;
    /**
     * Chooses the tick length of the next timer: 300 ms when true, 100 ms when false.
     */
    private volatile boolean mSlowCountDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language saved in Settings (SettingActivity.changeLanguage), in force before the layout.
        String code = AppContext.getInstance().getPreferences().get("change_language", "");
        if (!TextUtils.isEmpty(code)) {
            LanguageUtils.applyLocale(this, Language.fromCode(code).getLocale());
        }
        setContentView(R.layout.activity_main);
        mLinkEt = findViewById(R.id.et_link);
        mDownloadPb = findViewById(R.id.pb_download);
        mPreviewIv = findViewById(R.id.iv_preview);
        mPreviewVideo = findViewById(R.id.video_preview);
        findViewById(R.id.btn_download).setOnClickListener(this::onClick);
        findViewById(R.id.btn_setting).setOnClickListener(this::onClick);
        checkUpdate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_download) {
            checkLink();
        } else if (id == R.id.btn_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    /**
     * An empty field falls back to the clipboard inside LinkChecker; supported links start a DownloadTask.
     */
    private void checkLink() {
        new LinkChecker().check(mLinkEt.getText().toString().trim(), new LinkChecker.CheckListener() {
            @Override
            public void beforeCheck() {
                showLoading();
            }

            @Override
            public void afterCheck() {
                dismissLoading();
            }

            @Override
            public void executeNext(String url) {
                // The quality flag is the negation of isNotPurchased, so it is true only when the
                // purchase is recorded.
                new DownloadTask(url, SocialPlatform.fromUrl(url),
                        InsApplication.getInsApplication().getDaoSession().getInsBeanDao(),
                        !QualityAdState.isNotPurchased(), MainActivity.this).run();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; only confirming the exit dialog does, and
        // cancelling leaves it open.
        ExitDialog.show(this, 0, new BaseDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm(Object object) {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video view resumes after the activity and is paused before super.onPause, so
        // playback follows the screen's visibility.
        mPreviewVideo.onResume();
        checkInstall();
    }

    @Override
    public void onPause() {
        mPreviewVideo.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer before teardown keeps ticks from touching the progress bar after
        // destroy.
        stopTimer();
        mPreviewVideo.onDestroy();
        super.onDestroy();
    }

    // DownloadTask.DownloadCallback: may be called off the main thread, so UI work is posted.

    @Override
    public void startCountDownTimer(DownloadInfo downloadInfo) {
        runOnUiThread(() -> {
            // Any earlier timer is cancelled first, so at most one runs at a time.
            stopTimer();
            // The interval is read when the timer is built, so a changeCountDownIntervalTime call
            // only affects timers started later.
            long interval = mSlowCountDown ? 300 : 100;
            // Moves the bar on by one per tick, up to 99, while the real progress is unknown.
            mCountDownTimer = new CountDownTimer(interval * 100, interval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int progress = mDownloadPb.getProgress();
                    // Stopping at 99 keeps the bar from looking complete before a callback ends
                    // the download.
                    if (progress < 99) {
                        mDownloadPb.setProgress(progress + 1);
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
        });
    }

    @Override
    public void cancelCountDownTimer(DownloadInfo downloadInfo) {
        runOnUiThread(this::stopTimer);
    }

    @Override
    public void changeCountDownIntervalTime(boolean shouldChange) {
        // Not posted, because it only stores a flag that the next startCountDownTimer reads.
        mSlowCountDown = shouldChange;
    }

    @Override
    public void showProgressBar(DownloadInfo downloadInfo) {
        // Set before posting, so isDownloadingStatus reports true at once, even before the bar is
        // shown.
        mDownloading = true;
        runOnUiThread(() -> {
            mDownloadPb.setProgress(0);
            mDownloadPb.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void hideProgressBar() {
        mDownloading = false;
        runOnUiThread(() -> {
            // Because downloadFail, showMedia and onDownloaded all call hideProgressBar, every
            // ending also stops the timer.
            stopTimer();
            mDownloadPb.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean isDownloadingStatus() {
        return mDownloading;
    }

    @Override
    public void resetProgressBar(DownloadInfo downloadInfo) {
        runOnUiThread(() -> mDownloadPb.setProgress(0));
    }

    @Override
    public void downloadFail(Exception e, DownloadInfo downloadInfo) {
        hideProgressBar();
        // A null exception, or one with no message, shows the generic failure text; otherwise the
        // message itself is shown as an error toast.
        String message = e == null ? null : e.getMessage();
        if (TextUtils.isEmpty(message)) {
            ToastManager.getInstance().show(R.string.str_fail);
        } else {
            ToastManager.getInstance().showError(message);
        }
    }

    @Override
    public void showMedia(DownloadInfo downloadInfo) {
        hideProgressBar();
        // The path is chosen on the calling thread; nothing is previewed when the cover has no
        // usable part.
        final String path = firstSavedFile(downloadInfo.getCover());
        if (TextUtils.isEmpty(path)) {
            return;
        }
        runOnUiThread(() -> {
            // The result can arrive after the activity has closed, and then the preview is
            // skipped.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Type 1 shows the path in the image view and type 2 in the video view; any other
            // value leaves the preview unchanged.
            int type = FileTypeUtils.FileTypeChecker.fromPath(path).getType();
            if (type == 1) {
                mPreviewVideo.setVisibility(View.GONE);
                mPreviewIv.setVisibility(View.VISIBLE);
                ImageLoader.load(path, mPreviewIv, R.mipmap.img_default);
            } else if (type == 2) {
                mPreviewIv.setVisibility(View.GONE);
                mPreviewVideo.setVisibility(View.VISIBLE);
                mPreviewVideo.setVideoPath(path);
            }
        });
    }

    @Override
    public void onDownloaded(DownloadInfo downloadInfo) {
        hideProgressBar();
    }

    @Override
    public void onDownloadProgressChanged(int progress, DownloadInfo downloadInfo) {
        // Posted because progress may be reported from a worker thread.
        runOnUiThread(() -> mDownloadPb.setProgress(progress));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** Main thread only. */
    private void stopTimer() {
        // Does nothing when no timer exists; clearing the field means a second call also does
        // nothing.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * The first part of a "BreakChar"-joined cover that is a saved file rather than a web address,
     * else the first non-empty part.
     */
    private static String firstSavedFile(String cover) {
        // A null or empty cover gives null.
        if (TextUtils.isEmpty(cover)) {
            return null;
        }
        String first = null;
        for (String part : cover.split("BreakChar")) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (!part.startsWith("http://") && !part.startsWith("https://")) {
                return part;
            }
            if (first == null) {
                first = part;
            }
        }
        return first;
    }
}
