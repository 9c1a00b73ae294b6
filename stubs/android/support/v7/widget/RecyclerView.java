/* Stand-in for the old Android support library, which no registry here serves: ExFilePicker 2.1 is built on it. Each class hands on to its androidx counterpart. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<?> adapter) {
        super.setAdapter(adapter);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // The cast needs an androidx manager; in the support library LayoutManager is an abstract
        // class.
        super.setLayoutManager((androidx.recyclerview.widget.RecyclerView.LayoutManager) layoutManager);
    }

    /** Marks the layout managers above, which are androidx ones. */
    public interface LayoutManager {
    }

    public abstract static class Adapter<VH extends ViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {
        @Override
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        @Override
        public abstract void onBindViewHolder(VH holder, int position);
    }

    public abstract static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
