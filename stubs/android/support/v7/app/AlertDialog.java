/* Stand-in for the old Android support library, which no registry here serves: ExFilePicker 2.1 is built on it. Each class hands on to its androidx counterpart. */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Unlike the support library's AlertDialog, which is itself a Dialog, this stub only wraps an
 * androidx dialog and offers findViewById alone.
 */
public class AlertDialog {
    private final androidx.appcompat.app.AlertDialog mDialog;

    AlertDialog(androidx.appcompat.app.AlertDialog dialog) {
        mDialog = dialog;
    }

    public View findViewById(int id) {
        return mDialog.findViewById(id);
    }

    public static class Builder {
        private final androidx.appcompat.app.AlertDialog.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mBuilder.setItems(items, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setTitle(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        public Builder setView(View view) {
            mBuilder.setView(view);
            return this;
        }

        public AlertDialog show() {
            return new AlertDialog(mBuilder.show());
        }
    }
}
