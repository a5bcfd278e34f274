/*
 * A StampCountView that builds its children in code. The constructor registers the view with its
 * own OnViewChangedNotifier. create then calls onFinishInflate, which inflates the
 * duplicate-progress layout into the view once and fires the notifier, and onViewChanged binds
 * countText, leftIcon and rightIcon and resets the text size.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.selsato.jrqapp.R;

/**
 * 重複スタンプのプログレス表示を行う
 */
public final class DuplicatePointView extends StampCountView implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    /**
     * Ensures the layout is inflated and bound only once, even if onFinishInflate is called again.
     */
    private boolean inflated = false;

    public static StampCountView create(Context context) {
        DuplicatePointView view = new DuplicatePointView(context);
        // A view built in code is not inflated from XML, so the system never calls
        // onFinishInflate; without this call the child views would stay unbound.
        view.onFinishInflate();
        return view;
    }

    public DuplicatePointView(Context context) {
        super(context);
        injectViews();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        countText = finder.internalFindViewById(R.id.duplicate_point_tv);
        leftIcon = finder.internalFindViewById(R.id.duplicate_point_iv);
        rightIcon = finder.internalFindViewById(R.id.duplicate_point_line_iv);
        resetTextSize();
    }

    @Override
    public <T extends View> T internalFindViewById(int resourceId) {
        return findViewById(resourceId);
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.view_reward_duplicate_progress_point, this);
            injector.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs after the children are bound, so it sees the bound
        // views.
        super.onFinishInflate();
    }

    private void injectViews() {
        // Swaps in this view's notifier just long enough to register, then restores the previous
        // one, so registration lands on this view and any outer injection carries on unaffected.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }
}
