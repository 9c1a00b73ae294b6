/*
 * A Dialog plus a Builder that assembles a confirm/cancel dialog, from R.layout.confirm_dialog
 * unless layoutRes is changed. Title, content, checkbox and button texts take an Integer string
 * resource id or a String, and any other type is ignored. The checkbox and rating bar are shown
 * only when their text or listener is set, and an editable text field replaces the content text
 * after setEditable. Button clicks call the listener only while the context is still valid and
 * always dismiss the dialog.
 */
package com.mt.downloader.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dytake.downloader.R;

import app.promo.ActivityUtil;

/**
 * Description: 公共弹框
 */
public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int theme){
        super(context, theme);
        // requestWindowFeature has to run before any content is set, and build sets the content
        // only after this constructor returns.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    public interface CheckedListener {
        void onChecked(boolean checked);
    }

    public interface RatingListener {
        void onRating(float rating);
    }

    public static class Builder {
        public Context context;
        public Object cancelText;
        public Object confirmText;
        public Object checkBoxText;
        public Object contentValue;
        public Object titleValue;
        public BaseDialogFragment.ConfirmListener confirmListener;
        public CheckedListener checkedListener;
        public RatingListener ratingListener;
        public boolean titleVisible = true;
        public boolean contentVisible = true;
        public boolean cancelVisible = true;
        /**
         * With the default of false, the back key does not cancel the dialog, so it closes only
         * through its buttons.
         */
        public boolean cancelable = false;
        public int layoutRes = R.layout.confirm_dialog;
        public boolean contentEditable = false;
        public View view;

        public Builder setContext(Context context){
            this.context = context;
            return this;
        }

        public Builder setCheckBoxText(Object csText){
            this.checkBoxText = csText;
            return this;
        }

        public Builder setCheckedListener(CheckedListener checkedListener) {
            this.checkedListener = checkedListener;
            return this;
        }

        public Builder setCancelText(Object cancelText){
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelVisible(boolean visible){
            this.cancelVisible = visible;
            return this;
        }

        public Builder setConfirmText(Object confirmText){
            this.confirmText = confirmText;
            return this;
        }

        public Builder setContent(Object content){
            this.contentValue = content;
            return this;
        }

        public Builder setConfirmListener(BaseDialogFragment.ConfirmListener confirmListener){
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setTitle(Object titleText){
            this.titleValue = titleText;
            return this;
        }

        public Builder setRatingListener(RatingListener ratingListener) {
            this.ratingListener = ratingListener;
            return this;
        }

        /**
         * Sets contentVisible to false whatever value is passed, so the read-only content view is
         * hidden from then on.
         */
        public Builder setEditable(boolean editable){
            this.contentEditable = editable;
            this.contentVisible = false;
            return this;
        }

        private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
            if (ratingListener != null) {
                ratingListener.onRating(rating);
            }
        }

        private void onCheckedChanged(CompoundButton button, boolean checked){
            if (checkedListener != null) {
                checkedListener.onChecked(checked);
            }
        }

        /**
         * Sends contentValue, or the field's Editable (not a String) when the dialog is editable.
         * The dismiss runs even when the listener is skipped.
         */
        private void onConfirmClicked(EditText editText, ConfirmDialog dialog, View view){
            if (confirmListener != null){
                Object object = contentValue;
                if (contentEditable){
                    object = editText.getText();
                }
                if (ActivityUtil.isContextValid(context)) {
                    confirmListener.onConfirm(object);
                }
            }
            dialog.dismiss();
        }

        private void onCancelClicked(ConfirmDialog dialog, View view){
            if (confirmListener != null){
                if (ActivityUtil.isContextValid(context)) {
                    confirmListener.onCancel();
                }
            }
            dialog.dismiss();
        }

        /**
         * context must be set before build because it is used for the theme, inflation and the
         * screen width.
         */
        public ConfirmDialog build(){
            ConfirmDialog dialog = new ConfirmDialog(context, R.style.CommonDialogStyle);
            view = LayoutInflater.from(context).inflate(layoutRes, null);

            TextView title = view.findViewById(R.id.tv_title);
            TextView content = view.findViewById(R.id.tv_content);
            TextView confirm = view.findViewById(R.id.btn_confirm);
            TextView cancel = view.findViewById(R.id.btn_cancel);
            EditText editText = view.findViewById(R.id.et_content);

            title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
            cancel.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
            if (titleValue != null) {
                if (titleValue instanceof Integer){
                    title.setText(((Integer) titleValue).intValue());
                } else if (titleValue instanceof String) {
                    title.setText((String) titleValue);
                }
            }
            if (contentValue != null){
                if (this.contentEditable){
                    // In editable mode contentValue is cast to String, so an Integer resource id
                    // there throws ClassCastException.
                    editText.setText((String) contentValue);
                } else {
                    if (contentValue instanceof Integer){
                        content.setText(((Integer) contentValue).intValue());
                    } else if (contentValue instanceof String) {
                        content.setText((String) contentValue);
                    }
                }
            }
            content.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
            editText.setVisibility(contentEditable ? View.VISIBLE : View.GONE);
            // ScrollingMovementMethod lets long content scroll inside the TextView.
            content.setMovementMethod(new ScrollingMovementMethod());
            content.setScrollbarFadingEnabled(true);

            RatingBar ratingBar = view.findViewById(R.id.rating_bar);
            // Without a listener the rating bar keeps the visibility from the layout. The change
            // callback is attached anyway and does nothing when ratingListener is null.
            if (ratingListener != null) {
                ratingBar.setVisibility(View.VISIBLE);
            }
            ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);

            CheckBox checkBox = view.findViewById(R.id.cb_box);
            if (checkBoxText != null) {
                checkBox.setVisibility(View.VISIBLE);
                if (checkBoxText instanceof Integer){
                    checkBox.setText(((Integer) checkBoxText).intValue());
                } else if (checkBoxText instanceof String) {
                    checkBox.setText((String) checkBoxText);
                }
            }
            checkBox.setOnCheckedChangeListener(this::onCheckedChanged);

            if (confirmText != null) {
                if (confirmText instanceof Integer){
                    confirm.setText(((Integer) confirmText).intValue());
                } else if (confirmText instanceof String) {
                    confirm.setText((String) confirmText);
                }
            }
            confirm.setOnClickListener((view) ->
                    onConfirmClicked(editText, dialog, view));

            if (cancelText != null) {
                if (cancelText instanceof Integer){
                    cancel.setText(((Integer) cancelText).intValue());
                } else if (cancelText instanceof String) {
                    cancel.setText((String) cancelText);
                }
            }
            cancel.setOnClickListener((view) ->
                    onCancelClicked(dialog, view));

            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The window is 80% of the screen width, for example 864 px on a 1080 px screen.
            attributes.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8D);
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(view);
            // Applied last, after the content and window settings, using the Builder's cancelable
            // value.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
