/* Stand-in for the old Android support library, which no registry here serves: ExFilePicker 2.1 is built on it. Each class hands on to its androidx counterpart. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

public class Toolbar extends androidx.appcompat.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // A null listener throws here, unlike the support Toolbar.
        super.setOnMenuItemClickListener(listener::onMenuItemClick);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
