package listener;

/** Callback for a click on one item of a list. */
public interface OnChildClickListener<T> {

    /**
     * Called with the item that was clicked.
     */
    void onChildClickListener(T item);
}
