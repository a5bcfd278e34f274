/*
 * Looks up a view by id, typed to the caller's target.
 */
package app.view;

import android.view.View;

public interface ViewFinder {
    <T extends View> T findViewById2(int id);
}
