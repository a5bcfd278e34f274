/*
 * Builds one row of the checkin reward list as a view that fills itself from a layout. The
 * constructor registers this view with a private notifier. onFinishInflate then inflates the item
 * layout into this view once and has the notifier call onViewChanged, which binds the layout's
 * children into the fields inherited from CheckinRewardView. create() calls onFinishInflate
 * itself, so building through create is what makes those fields usable.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.selsato.jrqapp.R;

public final class CheckinCampaignDetailRewardItemView extends CheckinRewardView implements HasViews, OnViewChangedListener {

    /**
     * Lets onFinishInflate inflate and bind the layout at most once per instance, however often it
     * is called.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public CheckinCampaignDetailRewardItemView(Context context, boolean isCompleted, SubscriptionRowView.OnSubscriptionSelectedListener listener) {
        super(context, isCompleted, listener);
        inject();
    }

    public static CheckinRewardView create(Context context, boolean isCompleted, SubscriptionRowView.OnSubscriptionSelectedListener listener) {
        final CheckinCampaignDetailRewardItemView v = new CheckinCampaignDetailRewardItemView(context, isCompleted, listener);
        // A view built with new gets no inflate callback, so without this call the inherited
        // fields would stay null.
        v.onFinishInflate();
        return v;
    }

    private void inject() {
        // Swaps in this view's notifier so the registration lands on it, then restores the
        // previous notifier so views built elsewhere are unaffected.
        final OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(CheckinCampaignDetailRewardItemView.this);
        OnViewChangedNotifier.replaceNotifier(old);
    }

    @Override public void onViewChanged(HasViews finder) {

        conditionBackground = finder.internalFindViewById(R.id.checkin_campaign_detail_reward_list_item_title_fl);
        detailContainer = finder.internalFindViewById(R.id.checkin_campaign_detail_reward_list_item_title_ll);
        primaryText = finder.internalFindViewById(R.id.checkin_campaign_detail_reward_list_item_title_conditions_tv);
        secondaryText = finder.internalFindViewById(R.id.checkin_campaign_detail_reward_list_item_title_conditions_sub_tv);
        detailList = finder.internalFindViewById(R.id.checkin_campaign_detail_reward_list_item_ll);
        achievedBadge = finder.internalFindViewById(R.id.checkin_campaign_detail_reward_complete_iv);
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends View> T internalFindViewById(int id) {
        return (T) this.findViewById(id);
    }

    @Override public void onFinishInflate() {
        if(!inflated) {
            inflated = true;

            inflate(getContext(), R.layout.view_checkin_campaign_detail_reward_list_item, this);

            // The children now exist; this view is the finder, and internalFindViewById delegates
            // to findViewById.
            viewInjector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
