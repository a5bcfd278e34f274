/*
 * Binds PromotionInfoView's rootLayout, messageView and detailView from the
 * view_urgent_information layout, using the AndroidAnnotations notifier. Instances should come
 * from create(), which calls onFinishInflate; that inflates the layout into this view once and
 * makes the notifier call onViewChanged to assign the fields. A view built only with the
 * constructor keeps those fields null.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.selsato.jrqapp.R;

public final class UrgentInformationView extends PromotionInfoView implements HasViews, OnViewChangedListener {

    private boolean inflated = false;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public UrgentInformationView(Context context) {
        super(context);
        inject();
    }

    /**
     * Swaps in this instance's notifier so registration lands there, then restores the previous
     * global one.
     */
    private void inject() {
        OnViewChangedNotifier oldRegistry = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(oldRegistry);
    }

    public static PromotionInfoView create(Context context) {
        UrgentInformationView view = new UrgentInformationView(context);
        view.onFinishInflate();
        return  view;
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Each lookup goes through internalFindViewById, so it searches this view's children.
        rootLayout = viewFinder.internalFindViewById(R.id.root);
        messageView = viewFinder.internalFindViewById(R.id.pr_detail_info_tv);
        detailView = viewFinder.internalFindViewById(R.id.pr_detail_btn);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps repeat calls from inflating the layout twice.
        if(!this.inflated) {
            this.inflated = true;
            RelativeLayout.inflate(this.getContext(), R.layout.view_urgent_information, this);
            // Calls the registered onViewChanged, which fills the inherited view fields.
            viewInjector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
