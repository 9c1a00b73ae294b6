/* Stand-in for the old Android support library, which no registry here serves: ExFilePicker 2.1 is built on it. Each class hands on to its androidx counterpart. */
package android.support.v7.widget;

import android.content.Context;

/**
 * Unlike the library, this is no subclass of LinearLayoutManager here.
 */
public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager implements RecyclerView.LayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
