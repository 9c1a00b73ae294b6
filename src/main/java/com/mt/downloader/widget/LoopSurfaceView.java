/*
 * Plays a video path in a loop on a SurfaceView hosted inside this FrameLayout, scaled to fit the
 * screen. play() makes a new MediaPlayer and registers a surface callback. When the surface is
 * created while the view is attached, that callback attaches the display and calls setPlayVideo.
 * setPlayVideo resets the player, sets the source with looping, prepares it asynchronously, and
 * starts it once prepared. Window visibility changes resume or pause the player, and detaching
 * from the window releases the player and removes the surface view.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.promo.ScreenUtils;
import app.image.DensityUtils;

/**
 * Description: 循环播放视频
 */
public class LoopSurfaceView extends FrameLayout {
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    private String mVideoPath;
    /**
     * The callback is kept so that the next play() can remove it before adding a new one;
     * otherwise older callbacks would keep firing on the same holder.
     */
    private SurfaceHolder.Callback mSurfaceCallback;

    public LoopSurfaceView(Context context) {
        super(context);
        initView();
    }

    public LoopSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoopSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mSurfaceView = new SurfaceView(getContext());
        addView(mSurfaceView);
    }

    @Override
    public void onDetachedFromWindow() {
        // Releasing also removes the SurfaceView child, so after detaching this view no longer
        // holds a surface.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            start();
        } else {
            pause();
        }
    }

    /**
     * 开始
     */
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        // The player is stopped only if it is playing, then released and nulled so that start and
        // pause become no-ops.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurfaceView != null) {
            removeView(mSurfaceView);
        }
    }

    /**
     * 视频播放大小适配
     */
    private void changeVideoSize() {
        // The video is fitted, keeping its aspect ratio, into the screen width and the screen
        // height minus 162dp. Example: on a 1080x2340 screen at density 3 the area is 1080x1854; a
        // 1920x1080 video gets scale min(1854/1080, 1080/1920) = 0.5625 and becomes 1080x607.
        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();

        int surfaceWidth = getResources().getDisplayMetrics().widthPixels;
        int surfaceHeight = ScreenUtils.getScreenHeight() - DensityUtils.dp2px(162f);

        double scale = Math.min(1.0 * surfaceHeight / videoHeight, 1.0 * surfaceWidth / videoWidth);

        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = (int) (videoWidth * scale);
        ((LayoutParams) layoutParams).gravity = Gravity.CENTER;
        layoutParams.height = (int) (videoHeight * scale);
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * 视频文件播放
     */
    private void setPlayVideo() {
        try {
            // An empty path or no player skips playback; reset returns a reused player to its idle
            // state so that setDataSource is accepted.
            if (!TextUtils.isEmpty(mVideoPath) && mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepareAsync();
                // Once prepared, the player starts; if it is somehow already playing, it is
                // stopped and reset instead. Failures from setDataSource or prepare are caught
                // below and only printed.
                mMediaPlayer.setOnPreparedListener((mediaPlayer) -> {
                    /* 如果正在播放则停止并重置，否则开始播放 */
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    } else {
                        mediaPlayer.start();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放视频
     */
    public void play(String mediaPath) {
        this.mVideoPath = mediaPath;
        // Each call releases the previous player and replaces its surface callback with a new
        // one; the video size listener resizes the surface when dimensions are known.
        if (mMediaPlayer != null) {
            // The previous player is released before it is replaced, so only one MediaPlayer is
            // held at a time.
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
        mSurfaceView.getHolder().addCallback(mSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //设置视频播放器的显示界面
                if (mMediaPlayer != null) {
                    // isAttachedToWindow exists only from KITKAT on, so the check that skips a
                    // detached view applies on those versions only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow()) {
                        return;
                    }
                    mMediaPlayer.setDisplay(holder);
                    setPlayVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // The surface is resized whenever the player reports new video dimensions.
        mMediaPlayer.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
            changeVideoSize();
        });
    }
}
