package adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

/** BaseQuickAdapter over one row layout, starting with an empty mutable data list. */
public abstract class QuickAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * Each adapter gets its own new list, so adding rows never touches another adapter's data.
     */
    public QuickAdapter(int layoutResId) {
        super(layoutResId, new ArrayList<T>());
    }
}
