/*
 * Drops repeat clicks on the same view within 1500 ms, for plain views or adapter items, before
 * passing them to the callback given at construction. Both entry points share lastView and
 * lastClickTime.
 */
package app.checkin.touch;

import android.view.View;
import android.widget.AdapterView;

public class DebouncedClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

    final int delayMs = 1500;

    ClickCallback clickCallback;
    ItemClickCallback itemClickCallback;

    View lastView;
    long lastClickTime = System.currentTimeMillis();

    @Override
    public void onClick(View view) {

        long time = System.currentTimeMillis();

        // lastView starts null, so the first click always passes. A click on a different view
        // passes at once and becomes the new reference.
        if (((time - lastClickTime) < delayMs) && lastView == view) {
            // 多重実行防止
        } else {
            this.lastView = view;
            lastClickTime = time;
            clickCallback.onDebouncedClick(view);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long time = System.currentTimeMillis();

        if (((time - lastClickTime) < delayMs) && lastView == view) {
            // 多重実行防止
        } else {
            this.lastView = view;
            lastClickTime = time;
            itemClickCallback.onDebouncedItemClick(parent, view, position, id);
        }
    }


    /**
     * Each constructor sets only one callback and leaves the other null, so register an instance
     * only for the matching kind of click.
     */
    public DebouncedClickListener(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public DebouncedClickListener(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public interface ClickCallback {
        void onDebouncedClick(View view);
    }

    public interface ItemClickCallback {
        void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
