/*
 * Completes SubscriptionRowView by inflating its row layout into itself, looking up the image,
 * name and apply views, and then calling populate. Construction registers the instance with its
 * own OnViewChangedNotifier. onFinishInflate later inflates the layout and fires that notifier,
 * which runs onViewChanged. create makes both calls in order, so the row it returns is already
 * filled.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinCampaignSubscription;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedSubscriptionRowView extends SubscriptionRowView implements HasViews, OnViewChangedListener {

    private boolean injected = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public InflatedSubscriptionRowView(Context context, CheckinCampaignSubscription subscription, boolean achieved, boolean applicable, SubscriptionRowView.OnSubscriptionSelectedListener listener) {
        super(context, subscription, achieved, applicable, listener);
        bindViews();
    }

    public static SubscriptionRowView create(Context context, CheckinCampaignSubscription subscription, boolean achieved, boolean applicable, SubscriptionRowView.OnSubscriptionSelectedListener listener) {
        InflatedSubscriptionRowView instance = new InflatedSubscriptionRowView(context, subscription, achieved, applicable, listener);
        instance.onFinishInflate();
        return instance;
    }

    private void bindViews() {
        // Swapping in this instance's notifier makes the static register call attach this view to
        // its own injector. Restoring the previous one leaves any outer registration untouched.
        OnViewChangedNotifier oldInjector = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(oldInjector);
    }


    @Override
    public void onViewChanged(HasViews finder) {
        imageView = finder.internalFindViewById(R.id.subscription_iv);
        nameView = finder.internalFindViewById(R.id.subscription_name_tv);
        applyView = finder.internalFindViewById(R.id.subscription_apply_iv);
        populate();
    }
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
    @Override
    public void onFinishInflate() {
        // The injected flag stops a second onFinishInflate from inflating the layout again and
        // re-running populate.
        if (!injected) {
            injected = true;
            RelativeLayout.inflate(getContext(), R.layout.view_checkin_campaign_detail_reward_list_subscription_item, this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }


}
