/*
 * Wraps a VideoView with a MediaController, looping playback, fit-to-screen sizing and a playback
 * speed toggle. setVideoPath sets up the controller and the error and prepared listeners. When
 * playback is prepared, the MediaPlayer is captured, a resize listener is installed, looping is
 * turned on, and playback starts. The speed label cycles through 1, 1.25, 1.5, 2 and 0.75 and
 * applies each value to the captured player. onPause and onResume pause or resume the video and
 * also turn the error toast off or on.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dytake.downloader.R;
import com.mt.framework.view.widget.ToastManager;

import app.promo.ScreenUtils;

/**
 * Description: 自定义VideoView
 */
public class SpecialVideoView extends BaseFrameLayout {

    private VideoView mVideoView;

    private MediaController mMediaController;

    private MediaPlayer mMediaPlayer;

    /**
     * This flag is true only after onResume and before onPause, and it is cleared after the first
     * error so that the toast shows once per resume.
     */
    private boolean mShowError;

    @Override
    public int getLayoutResource() {
        return R.layout.special_video_view;
    }

    /**
     * 自定义VideoView
     *
     * @param context the context.
     * @param attrs   the attributeSet.
     */
    public SpecialVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = getView(R.id.video_view);
        TextView ratioView = getView(R.id.tv_ratio);
        ratioView.setOnClickListener((v) -> {
            String ratioStr = ratioView.getText().toString();
            // The label's number is parsed by dropping the "X", so "1.25X" gives 1.25; any value
            // outside the cycle, 0.75 included, goes back to 1.
            float value = Float.valueOf(ratioStr.replace("X", ""));
            if (value == 1f) {
                value = 1.25f;
            } else if (value == 1.25f) {
                value = 1.5f;
            } else if (value == 1.5f) {
                value = 2f;
            } else if (value == 2f) {
                value = 0.75f;
            } else {
                value = 1f;
            }
            // Whole numbers drop their decimals, so 2f shows as "2X", while 1.25 shows as "1.25X".
            ratioView.setText((value == (int) value ? String.valueOf((int) value) : String.valueOf(value)) + "X");
            if (mMediaPlayer != null) {
                // The speed is applied only after onPrepared has captured the player; before that,
                // only the label changes.
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(value));
            }
        });
    }

    private void changeVideoSize() {
        // This method does not resize right away; it installs a listener that fits the video to
        // the full screen whenever its size is reported. Example: on a 1080x2340 screen, a
        // 1280x720 video gets scale min(2340/720, 1080/1280) = 0.84375 and becomes 1080x607,
        // centered.
        mMediaPlayer.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
            int videoWidth = mMediaPlayer.getVideoWidth();
            int videoHeight = mMediaPlayer.getVideoHeight();

            int surfaceWidth = getResources().getDisplayMetrics().widthPixels;
            int surfaceHeight = ScreenUtils.getScreenHeight();

            double scale = Math.min(1.0 * surfaceHeight / videoHeight, 1.0 * surfaceWidth / videoWidth);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            layoutParams.width = (int) (videoWidth * scale);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.height = (int) (videoHeight * scale);
            mVideoView.setLayoutParams(layoutParams);
        });
    }

    public void onDestroy() {
        try {
            // Errors thrown by suspend are caught and only printed.
            mVideoView.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        super.onDetachedFromWindow();
    }

    public void onPause() {
        mVideoView.pause();
        mShowError = false;
    }

    public void onResume() {
        mVideoView.resume();
        mShowError = true;
    }

    public void setVideoPath(String videoPath) {
        mVideoView.setVideoPath(videoPath);
        mVideoView.setOnCompletionListener((mediaPlayer) -> {
        });
        mMediaController = new MediaController(getContext());
        mVideoView.setMediaController(mMediaController);
        // 当加载失败时，执行这里回调
        mVideoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (mShowError) {
                // The flag is cleared before releasing the player and showing the toast, so
                // further errors stay silent until the next onResume.
                mShowError = false;
                try {
                    // 释放播放器
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastManager.getInstance().show(R.string.tip_video_play_fail);
            }
            // 返回true，不弹出失败提示框
            return true;
        });
        // 准备好了，执行这里回调
        mVideoView.setOnPreparedListener((mediaPlayer) -> {
            // The player is captured here so that the speed toggle and the resize listener can use
            // it.
            mMediaPlayer = mediaPlayer;
            changeVideoSize();
            //设置循环播放
            mediaPlayer.setLooping(true);
            mVideoView.start();
        });
    }
}
