/*
 * Wraps a root view in a popup that fills the screen and takes focus, keeping the content's own
 * look over a transparent background.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Full-screen, focusable popup with a transparent background around a given root view. */
public class BasePopupWindow extends PopupWindow {

    public Context context;

    public View mRootView;

    public BasePopupWindow(Context context, View rootView) {
        super(context);
        this.context = context;
        this.mRootView = rootView;
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key events such as back, and outside touches may
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
