/*
 * Base for RecyclerView adapters that keeps a context and a list of T items, and reports the item
 * count straight from that list; subclasses must create and bind the V holders.
 */
package app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private final Context context;
    /**
     * Protected and not final, so a subclass may swap in another list, and getItemCount reads
     * whichever list is current.
     */
    protected List<T> items;

    protected BaseRecyclerAdapter(@NonNull final Context context, @NonNull final List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
