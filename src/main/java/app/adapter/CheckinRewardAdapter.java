/*
 * Feeds CheckinReward items to a RecyclerView as one of two row kinds, chosen by getItemViewType.
 * onCreateViewHolder builds a CheckinCampaignDetailRewardItemView for ordinary rewards, configured
 * with showBonus and the subscription listener, or builds a footer in code from an icon and the
 * rewardText label. onBindViewHolder then dispatches on the holder class: reward rows are reset
 * and filled from the item at that position, and footer rows get no binding.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.data.CheckinReward;
import jp.co.selsato.jrqapp.view.CheckinCampaignDetailRewardItemView;
import jp.co.selsato.jrqapp.view.CheckinRewardView;
import jp.co.selsato.jrqapp.view.SubscriptionRowView.OnSubscriptionSelectedListener;

/**
 * Reward list with two row kinds. Items of type CHECKIN_REWARD_TYPE_CompleteReward render as a
 * centred footer showing rewardText, and all other items render as reward item views.
 */
public class CheckinRewardAdapter extends BaseRecyclerAdapter<CheckinReward,RecyclerView.ViewHolder> {
    /**
     * Passed to the reward item views; the footer views are built with getContext() from the base
     * class instead.
     */
    Context context;
    boolean showBonus;
    OnSubscriptionSelectedListener listener;
    String rewardText;

    public CheckinRewardAdapter(@NonNull Context context,@NonNull List<CheckinReward> items, @NonNull boolean showBonus, @NonNull OnSubscriptionSelectedListener listener, @NonNull String rewardText) {
        super(context, items);
        this.context = context;
        this.showBonus = showBonus;
        this.listener = listener;
        this.rewardText = rewardText;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the footer and 0 a reward row; onCreateViewHolder treats any type
        // other than 0 as the footer.
        CheckinReward data = items.get(position);
        // Complete-reward items are shown as the footer row
        if (data.type == CheckinReward.CHECKIN_REWARD_TYPE_CompleteReward) {
            return 1;
        } else {
            return 0;
        }
    }

    private void bindRewardHolder(RewardHolder holder, int position) {
        // Holders are recycled across positions, so clearDetails runs before setReward on each
        // bind.
        holder.rewardView.clearDetails();
        holder.rewardView.setReward(items.get(position));
    }

    /**
     * The footer's only content, rewardText, is set when the view is created, so there is nothing
     * to rebind here.
     */
    private void bindFooterHolder(FooterHolder holder) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RewardHolder) {
            bindRewardHolder((RewardHolder)holder, position);
        } else if (holder instanceof FooterHolder) {
            bindFooterHolder((FooterHolder)holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new RewardHolder(CheckinCampaignDetailRewardItemView.create(context, showBonus, listener));
        } else {
            // A full-width frame with 25-unit side margins; the inner row is centred horizontally
            // inside it.
            FrameLayout convertView = new FrameLayout(getContext());
            convertView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            LayoutUtil.setMargins(convertView, 25, 0, 25, 0);
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            {
                ImageView icon = new ImageView(getContext());
                icon.setImageBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/campaign_detail/icon_precent.png", 0));
                layout.addView(icon);
                // Two of the icon's margins are 5 units scaled by the width ratio, spacing it from
                // the label.
                LayoutUtil.setMarginsScaled(icon, 0, LayoutUtil.scaleDimension(5.0F, LayoutUtil.widthRatio), LayoutUtil.scaleDimension(5.0F, LayoutUtil.widthRatio), 0);
                TextView percent = new TextView(getContext());
                percent.setText(rewardText);
                // The label is drawn in red.
                percent.setTextColor(Color.rgb(0xdd, 0x33, 0x33));
                percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextPx(26));
                layout.addView(percent);

            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            convertView.addView(layout, layoutParams);

            return new FooterHolder(convertView);
        }
    }

    private class RewardHolder extends RecyclerView.ViewHolder {
        CheckinRewardView rewardView;
        public RewardHolder(CheckinRewardView itemView) {
            super(itemView);
            rewardView = itemView;
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
