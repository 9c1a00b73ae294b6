/*
 * Shows a prompt dialog with two buttons: tv_login calls the listener's onConfirm and dismisses,
 * while tv_later only dismisses. A touch-down on the decor view that falls outside the root view's
 * bounds calls onCancel and then dismisses. show() creates the dialog, sets the listener, and
 * shows it under a fixed tag.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dytake.downloader.R;

/**
 * description：Oops 提示 dialog
 */
public class OopsDialog extends BaseDialogFragment {

    private static final String OOPS_DIALOG = "oops_dialog";

    @Override
    public int getInflateResource() {
        return R.layout.fragment_dialog_oops;
    }

    @Override
    public void initView() {
        findView(R.id.tv_login).setOnClickListener(v -> {
            if (mConfirmListener != null) {
                // The confirm action carries no data, so null is passed.
                mConfirmListener.onConfirm(null);
            }
            dismiss();
        });
        findView(R.id.tv_later).setOnClickListener(v -> dismiss());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getDialog().getWindow().getDecorView().setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch counts as inside if it lands up to 10px past the left, top or right
                // edge, or up to 20px below the bottom edge; anything beyond that cancels.
                if (!((event.getX() >= -10 && event.getY() >= -10) && (event.getX() < (mRootView.getWidth() + 10) && (event.getY() < (mRootView.getHeight() + 20))))) {
                    if (mConfirmListener != null) {
                        mConfirmListener.onCancel();
                    }
                    dismiss();
                }
            }
            // Returning true consumes every touch the decor view receives, whether it lands inside
            // or outside.
            return true;
        });
        return view;
    }

    /**
     * 显示 dialog
     */
    public static void show(Context context, ConfirmListener confirmListener) {
        OopsDialog dialog = new OopsDialog();
        dialog.setConfirmListener(confirmListener);
        dialogShow(context, dialog, OOPS_DIALOG);
    }
}
