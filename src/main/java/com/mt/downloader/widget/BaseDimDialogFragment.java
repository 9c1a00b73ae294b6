/*
 * Base for dialogs that inflate a subclass layout into a centered window with a transparent
 * background that closes on an outside tap. onCreate applies the dim style. onCreateView sets up
 * the window, inflates getLayoutId into rootView and then calls initView, so subclasses can use
 * findView there. onResume widens rootView to the screen width.
 */
package com.mt.downloader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dytake.downloader.R;

public abstract class BaseDimDialogFragment extends DialogFragment {

    public View rootView;
    public BaseDialogFragment.ConfirmListener listener;

    public abstract void initView();

    public abstract int getLayoutId();

    /**
     * context must be a FragmentActivity, since it is cast without a check. Nothing is shown if
     * the activity is finishing, and commitAllowingStateLoss lets the add go through even after
     * the activity has saved its state.
     */
    public static void showDialog(Context context, DialogFragment dialog, String tag) {
        if (context != null && !((Activity) context).isFinishing() && dialog != null) {
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            ft.add(dialog, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public void setupWindow() {
        requireDialog().setCanceledOnTouchOutside(true);
        requireDialog().getWindow().setGravity(Gravity.CENTER);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(BaseDialogFragment.ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DimDialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // requireDialog works here because DialogFragment has already created the dialog by the
        // time onCreateView runs.
        setupWindow();
        rootView = inflater.inflate(getLayoutId(), null);
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView gets layout params only once it is attached to the dialog window, which has
        // happened by onResume.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        rootView.setLayoutParams(params);
    }

}
