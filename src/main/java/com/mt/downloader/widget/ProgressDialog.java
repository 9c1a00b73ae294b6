/*
 * Creates a non-cancelable progress dialog that is centered on a transparent window background.
 * Its message is a string resource ID that can be set either before or after onCreate.
 */
package com.mt.downloader.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.dytake.downloader.R;

/**
 * <p>
 * Description: ProgressDialog <p>
 *
 */
public class ProgressDialog extends Dialog {

    /**
     * This holds a string resource ID, and 0 means no text has been set.
     */
    private int mContent;//内容

    private TextView mContentTv;//显示内容的控件

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;//设置对话框的位置在中间
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置window背景
        this.setCanceledOnTouchOutside(false); //触摸屏幕是否可以使对话框消失

        mContentTv = findViewById(R.id.tv_content);

        // A call to setContent made before the dialog was created is applied here, once the text
        // view exists.
        if (mContent != 0) {
            mContentTv.setText(mContent);
        }
    }

    //设置内容
    public ProgressDialog setContent(int content) {
        mContent = content;
        // Before onCreate runs, the view is still null, so the ID is only stored; setContent
        // returns this so calls can be chained.
        if (mContentTv != null) {
            mContentTv.setText(mContent);
        }
        return this;
    }
}
