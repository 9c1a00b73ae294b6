package app.image;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Sets up a RecyclerView's layout manager and item spacing. */
public class RecyclerHelper {

    /** Layout kinds; RECYCLE_LV is a vertical list. */
    public enum RecyclerLayoutType {
        RECYCLE_LV
    }

    /**
     * Gives recyclerView a layout manager for type and, when dividerDp is above 0, a transparent
     * gap of that many dp between rows (0 means no gap).
     */
    public static void initRecyclerView(Context context, RecyclerView recyclerView, RecyclerLayoutType type, int dividerDp) {
        // A null context falls back to the RecyclerView's own, which is then used for both the
        // layout manager and the density.
        Context ctx = context != null ? context : recyclerView.getContext();
        switch (type) {
            case RECYCLE_LV:
            // Any type other than RECYCLE_LV also gets a vertical list.
            default:
                recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
                break;
        }
        if (dividerDp > 0) {
            // Rounded to the nearest pixel: 5 dp at density 2.75 gives 14.
            final int gap = Math.round(dividerDp * ctx.getResources().getDisplayMetrics().density);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                           @NonNull RecyclerView.State state) {
                    // A view being removed can report NO_POSITION (-1). It then gets the gap,
                    // unless the adapter is empty.
                    int position = parent.getChildAdapterPosition(view);
                    RecyclerView.Adapter<?> adapter = parent.getAdapter();
                    boolean last = adapter != null && position == adapter.getItemCount() - 1;
                    // Only the bottom edge is offset and the last row gets none, so gaps sit only
                    // between rows.
                    outRect.set(0, 0, 0, last ? 0 : gap);
                }
            });
        }
    }
}
