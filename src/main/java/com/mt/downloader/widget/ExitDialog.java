/*
 * A bottom dialog that asks the user whether to leave. show puts the type into the arguments,
 * attaches the listener and adds the fragment with the exit_confirm tag. Type 1 shows a back
 * button with white text, page-close strings and a different background, while other types keep
 * the layout defaults. Both buttons notify the listener and then dismiss, and the back key acts as
 * one of them. An ad is loaded into the layout's ad container when the view is set up.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dytake.downloader.R;

import app.promo.AdUtils;
import app.promo.ResUtils;

/**
 * Description: 退出App弹框
 */
public class ExitDialog extends BaseDialogFragment {

    private final static String EXIT_CONFIRM = "exit_confirm";
    private final static String KEY_TYPE = "key_type";

    private TextView mBackTv;
    private TextView mExitTv;
    private ViewGroup mRootLayout;
    private int mType = 0;

    /**
     * Returns the dialog even when dialogShow skipped it because the context was finishing.
     */
    public static ExitDialog show(Context context, int type, ConfirmListener listener) {
        ExitDialog dialog = new ExitDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        dialog.setArguments(bundle);
        dialog.setConfirmListener(listener);
        dialogShow(context, dialog, EXIT_CONFIRM);
        return dialog;
    }

    @Override
    public int getInflateResource() {
        return R.layout.exit_dialog;
    }


    @Override
    public void initView() {
        // Reads the type from the arguments set in show.
        mType = getArguments().getInt(KEY_TYPE);

        mRootLayout = findView(R.id.ll_root);
        mBackTv = findView(R.id.tv_back);
        mExitTv = findView(R.id.tv_exit);

        mBackTv.setOnClickListener((view) -> {
            if (mConfirmListener != null) {
                mConfirmListener.onCancel();
            }
            dismissAllowingStateLoss();
        });

        mExitTv.setOnClickListener((view) -> {
            if (mConfirmListener != null) {
                mConfirmListener.onConfirm(null);
            }
            dismissAllowingStateLoss();
        });

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only the first key-down fires, so a press (down, repeats, up) acts once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // For type 1 the back key cancels, and for any other type it confirms the exit.
                if (mType == 1){
                    mBackTv.performClick();
                }else {
                    mExitTv.performClick();
                }
            }
            // Returning true consumes every key, so the dialog's own back-key cancel never runs
            // and only the button handlers react.
            return true;
        });

        if (mType == 1){
            mBackTv.setVisibility(View.VISIBLE);
            mBackTv.setTextColor(getResources().getColor(android.R.color.white));
            mExitTv.setTextColor(getResources().getColor(android.R.color.white));
            mBackTv.setText(R.string.text_back_page);
            mExitTv.setText(R.string.text_close_page);
            mRootLayout.setBackgroundResource(R.drawable.bg_shape_top_game_window);
        }
        initAd();
    }

    private void initAd() {
        // The ad is loaded into the ad_view container, using the screen width.
        ViewGroup adContainer = findView(R.id.ad_view);
        AdUtils.loadAd(adContainer, 270, ResUtils.getScreenWidth(), null);
    }
}
