package com.mt.downloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/** FrameLayout that inflates the layout named by getLayoutResource() into itself. */
public abstract class BaseFrameLayout extends FrameLayout {

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this view and getView
        // finds them after construction.
        LayoutInflater.from(context).inflate(getLayoutResource(), this, true);
    }

    /** The layout inflated into this view; called from the constructor, so it must not use fields. */
    public abstract int getLayoutResource();

    /**
     * Returns null when no child has the id. The cast to T is unchecked, so a wrong type fails at
     * the caller.
     */
    public <T extends View> T getView(int id) {
        return findViewById(id);
    }
}
