/*
 * Shows an options dialog for one list item and sends each action back with that item's position.
 * show() puts the type and position into the fragment arguments and attaches a
 * MultiAdapter.OnItemClickListener. initView reads both values back, shows or hides rows depending
 * on the type, and wires each row to the matching listener method. Every row closes the dialog
 * with dismissAllowingStateLoss, whether or not a listener is set.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dytake.downloader.R;
import com.mt.downloader.ui.adapter.MultiAdapter;
import com.mt.downloader.utils.FileTypeUtils;

/**
 * description：条目操作选项 dialog
 */
public class OptionDialog extends BaseDialogFragment {

    /**
     * This listener is set through setItemClickListener from show(); every row checks it for null,
     * so without a listener a tap only closes the dialog.
     */
    private MultiAdapter.OnItemClickListener mItemClickListener;

    private static final String EXIT_CONFIRM = "exit_confirm";

    private static final String KEY_TYPE = "key_type";

    private int mType = 0;

    private int mPosition = 0;

    @Override
    public int getInflateResource() {
        return R.layout.more_post_window;
    }

    @Override
    public void initView() {
        // The type and position come from the Bundle built in show(); KEY_POSITION is a key
        // declared outside this class.
        mType = getArguments().getInt(KEY_TYPE);
        mPosition = getArguments().getInt(KEY_POSITION);
        // The detail and rename rows, and their dividers, are visible only for types that
        // isDetailType accepts; for all other types they are hidden.
        findView(R.id.tv_detail).setVisibility(FileTypeUtils.FileTypeChecker.isDetailType(mType) ? View.VISIBLE : View.GONE);
        findView(R.id.tv_rename).setVisibility(FileTypeUtils.FileTypeChecker.isDetailType(mType) ? View.VISIBLE : View.GONE);
        findView(R.id.divider_detail).setVisibility(FileTypeUtils.FileTypeChecker.isDetailType(mType) ? View.VISIBLE : View.GONE);
        findView(R.id.divider_rename).setVisibility(FileTypeUtils.FileTypeChecker.isDetailType(mType) ? View.VISIBLE : View.GONE);
        // The origin row is hidden only for type 5 and shown for every other type.
        findView(R.id.tv_origin).setVisibility(mType != 5 ? View.VISIBLE : View.GONE);
        // The extract row and its divider are made visible only for type 2 on JELLY_BEAN_MR2 or
        // later; otherwise they keep the layout's own visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mType == 2) {
            findView(R.id.tv_extract).setVisibility(View.VISIBLE);
            findView(R.id.divider_extract).setVisibility(View.VISIBLE);
        }

        findView(R.id.tv_origin).setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onOrigin(mPosition);
            }
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        });

        findView(R.id.tv_copy).setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onCopy(mPosition);
            }
            dismissAllowingStateLoss();
        });

        findView(R.id.tv_repost).setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onRepost(mPosition);
            }
            dismissAllowingStateLoss();
        });

        findView(R.id.tv_share).setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onShare(mPosition);
            }
            dismissAllowingStateLoss();
        });

        findView(R.id.tv_delete).setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onDelete(mPosition);
            }
            dismissAllowingStateLoss();
        });

        findView(R.id.tv_detail).setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onDetail(mPosition);
            }
            dismissAllowingStateLoss();
        });
        findView(R.id.tv_rename).setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onRename(mPosition);
            }
            dismissAllowingStateLoss();
        });
        findView(R.id.tv_extract).setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onExtract(mPosition);
            }
            dismissAllowingStateLoss();
        });
    }

    public void setItemClickListener(MultiAdapter.OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * 显示 dialog
     */
    public static OptionDialog show(Context context, int type, int position, MultiAdapter.OnItemClickListener itemClickListener) {
        OptionDialog dialog = new OptionDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_POSITION, position);
        dialog.setArguments(bundle);
        dialog.setItemClickListener(itemClickListener);
        // The dialog is shown under the EXIT_CONFIRM tag and also returned, so the caller can keep
        // a reference to it.
        dialogShow(context, dialog, EXIT_CONFIRM);
        return dialog;
    }
}
