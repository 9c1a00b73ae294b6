/*
 * Backs a RecyclerView with its own list of items and a single row layout. setItems replaces that
 * list and redraws every row. onCreateViewHolder inflates the row and builds the holder by
 * reflection, taking the holder class from the second type argument that a subclass gives
 * BaseListAdapter. onBindViewHolder then passes each item to the holder's bind. A subclass must
 * name a concrete holder class with a View constructor, or, for a non-static inner holder declared
 * in the adapter, an (adapter, View) constructor.
 */
package app.net;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** RecyclerView adapter over one row layout whose holder class is taken from the subclass's type arguments. */
public abstract class BaseListAdapter<T, VH extends BaseListAdapter.AdapterViewHolder<T>> extends RecyclerView.Adapter<VH> {

    /**
     * One layout resource serves every row, so the adapter has a single view type.
     */
    private final int mLayoutId;

    /**
     * The entries are copied in by setItems, so later changes to the caller's list do not show
     * until setItems is called again.
     */
    private final List<T> mItems = new ArrayList<>();

    public BaseListAdapter(int layoutId) {
        mLayoutId = layoutId;
    }

    public void setItems(List<T> items) {
        // Clearing first makes a null argument mean "no rows": getItemCount becomes 0.
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(mItems.get(position));
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return createHolder(itemView);
    }

    @SuppressWarnings("unchecked")
    private VH createHolder(View itemView) {
        // The holder class is looked up again for every holder created; nothing is cached.
        Class<?> holderClass = findHolderClass();
        try {
            // A non-static inner holder (such as FolderAdapter.FolderHolder) takes its enclosing
            // instance first; this adapter is that instance when the holder is declared inside it.
            Class<?> outer = holderClass.getEnclosingClass();
            // outer.isInstance(this) matters: an inner holder nested in some other class cannot
            // take this adapter as its outer instance, so it goes to the View-only constructor.
            if (outer != null && !Modifier.isStatic(holderClass.getModifiers()) && outer.isInstance(this)) {
                Constructor<?> constructor = holderClass.getDeclaredConstructor(outer, View.class);
                constructor.setAccessible(true);
                return (VH) constructor.newInstance(this, itemView);
            }
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (VH) constructor.newInstance(itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create view holder " + holderClass.getName(), e);
        }
    }

    /** The class given for VH where a subclass extends BaseListAdapter. */
    private Class<?> findHolderClass() {
        Class<?> cls = getClass();
        // Walks up from the runtime class, so a subclass of a subclass still finds the type
        // arguments where BaseListAdapter is extended directly.
        while (cls != null && cls != BaseListAdapter.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == BaseListAdapter.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[1];
                // A generic holder such as Holder<String> is reduced to its raw class Holder.
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                // Any other argument, such as a type variable when the direct subclass is itself
                // generic in VH, cannot name a class, so the search stops and the method throws.
                break;
            }
            cls = cls.getSuperclass();
        }
        throw new IllegalStateException(getClass().getName() + " must name its holder class as BaseListAdapter's second type argument");
    }

    /** View holder that binds one item and looks up views in its row. */
    public abstract static class AdapterViewHolder<T> extends RecyclerView.ViewHolder {

        public AdapterViewHolder(View itemView) {
            super(itemView);
        }

        public <V extends View> V findView(int id) {
            return itemView.findViewById(id);
        }

        public abstract void bind(T item);
    }
}
