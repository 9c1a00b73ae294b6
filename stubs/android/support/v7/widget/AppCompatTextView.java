/* Stand-in for the old Android support library, which no registry here serves: ExFilePicker 2.1 is built on it. Each class hands on to its androidx counterpart. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatTextView extends androidx.appcompat.widget.AppCompatTextView {
    /**
     * The library also has one- and three-argument constructors.
     */
    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
