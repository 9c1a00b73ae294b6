/*
 * Base class for bottom-anchored dialogs that span the full width on a transparent window, built
 * on the android.app DialogFragment. onCreate sets the style. onCreateView applies the window
 * style, inflates getInflateResource into mRootView and then calls initView, so subclasses can use
 * findView inside initView. onResume stretches the root view to the screen width and hides the
 * navigation bar unless setHideNavigationBar(false) was called. mConfirmListener is shared with
 * subclasses, which decide when to call it.
 */
package com.mt.downloader.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dytake.downloader.R;

import app.promo.NavigationBarUtils;

/**
 * Description: 公共弹框根基类
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public static final String KEY_POSITION = "key_position";

    public View mRootView;

    private boolean mHideNavigationBar = true;

    public interface ConfirmListener {
        void onConfirm(Object object);

        void onCancel();
    }

    public ConfirmListener mConfirmListener;

    /**
     * context must be an Activity because of the cast. Nothing is shown for a null dialog or a
     * finishing Activity. commitAllowingStateLoss avoids the exception thrown after
     * onSaveInstanceState, but the dialog may then be missing after the state is restored.
     */
    public static void dialogShow(Context context, DialogFragment dialog, String tag) {
        if (context != null && !((Activity) context).isFinishing() && dialog != null) {
            FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
            transaction.add(dialog, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public void setHideNavigationBar(boolean hideNavigationBar) {
        mHideNavigationBar = hideNavigationBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DimDialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDialogStyle();

        // The layout is inflated without a parent, so the root's XML layout size is not applied at
        // this point, and onResume sets the width.
        mRootView = inflater.inflate(getInflateResource(), null);
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        mRootView.setLayoutParams(params);
        if (getDialog() != null && mHideNavigationBar) {
            NavigationBarUtils.hideNavigationBar(getDialog().getWindow());
        }
    }

    public void initDialogStyle() {
        getDialog().setCanceledOnTouchOutside(true); //点击边界，弹窗消失
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setConfirmListener(ConfirmListener listener) {
        mConfirmListener = listener;
    }

    public abstract int getInflateResource();

    public abstract void initView();

    /**
     * Works only after onCreateView has assigned mRootView.
     */
    public <T extends View> T findView(int id) {
        return mRootView.findViewById(id);
    }

}
