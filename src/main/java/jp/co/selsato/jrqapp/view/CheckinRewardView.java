/*
 * Fills one check-in campaign reward card. The card has a condition banner whose background,
 * layout and texts depend on the reward type, lists of stamps, subscriptions and coupons under
 * image headings, and an achieved badge. setReward dereferences detailContainer, detailList,
 * primaryText, secondaryText, conditionBackground and achievedBadge, so they must be set before it
 * runs. It only appends rows to detailList, so call clearDetails before reusing the view for
 * another reward. The interactive flag and the listener are passed unchanged to every subscription
 * row.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinCampaignSubscription;
import jp.co.selsato.jrqapp.data.CheckinReward;
import jp.co.selsato.jrqapp.data.CouponData;
import jp.co.selsato.jrqapp.data.StampData;

public class CheckinRewardView extends RelativeLayout {

    LinearLayout detailContainer;
    LinearLayout detailList;
    TextView primaryText;
    TextView secondaryText;
    FrameLayout conditionBackground;
    ImageView achievedBadge;

    /**
     * Badge offset in the units toPixels takes: 20 for the short banner types and 40 for the tall
     * ones.
     */
    private int labelHeight;

    private SubscriptionRowView.OnSubscriptionSelectedListener callback;

    private boolean interactive;

    public CheckinRewardView(Context context, boolean interactive, SubscriptionRowView.OnSubscriptionSelectedListener listener) {
        super(context);

        this.interactive = interactive;

        callback = listener;
    }

    public void setReward(CheckinReward reward) {

        // A type that matches no case leaves the banner as it was and keeps the previous
        // labelHeight, which is 0 on a new view.
        switch (reward.type) {

            // Count-based rewards use the short background, with a large number (42) and a smaller
            // label (26) beside it.
            case CheckinReward.CHECKIN_REWARD_TYPE_SEVERAL_PLACES: // Score
                Bitmap scoreBackgroundBitmap = BitmapUtils.loadAssetFit(getContext(),
                        "checkin/campaign_detail/condition_bg_short.png", 0);
                conditionBackground.setBackground(new BitmapDrawable(getResources(), scoreBackgroundBitmap));

                // Only the two count cases set the orientation; the three tall-banner cases keep
                // whatever orientation the container already has.
                detailContainer.setOrientation(LinearLayout.HORIZONTAL);
                primaryText.setText(String.valueOf(reward.score));
                // Text sizes are in raw pixels, so the values pass through scaleSize first.
                primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(42));
                secondaryText.setText("カ所チェックイン");
                secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

                LayoutUtil.setTextOffset(secondaryText, 10, 0);

                labelHeight = 20;

                break;

            case CheckinReward.CHECKIN_REWARD_TYPE_COUNT: // RepeatScore
                Bitmap repeatBackgroundBitmap = BitmapUtils.loadAssetFit(getContext(),
                        "checkin/campaign_detail/condition_bg_short.png", 0);
                conditionBackground.setBackground(new BitmapDrawable(getResources(), repeatBackgroundBitmap));

                detailContainer.setOrientation(LinearLayout.HORIZONTAL);
                primaryText.setText(String.valueOf(reward.repeatScore));
                primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(42));
                secondaryText.setText("回チェックイン");
                secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

                LayoutUtil.setTextOffset(secondaryText, 10, 0);

                labelHeight = 20;

                break;

            // Place and date rewards use the tall background, with smaller primary text (26)
            // because it holds a name or date rather than a number.
            case CheckinReward.CHECKIN_REWARD_TYPE_THAT_PLACE: // Place
                Bitmap placeBackgroundBitmap = BitmapUtils.loadAssetFit(getContext(),
                        "checkin/campaign_detail/condition_bg_tall.png", 0);
                conditionBackground.setBackground(new BitmapDrawable(getResources(), placeBackgroundBitmap));

                primaryText.setText(reward.place);
                primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

                secondaryText.setText("チェックイン");
                secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(24));

                labelHeight = 40;

                break;

            case CheckinReward.CHECKIN_REWARD_TYPE_THAT_DAY: // Date
                Bitmap dateBackgroundBitmap = BitmapUtils.loadAssetFit(getContext(),
                        "checkin/campaign_detail/condition_bg_tall.png", 0);
                conditionBackground.setBackground(new BitmapDrawable(getResources(), dateBackgroundBitmap));

                primaryText.setText(reward.startDate);
                primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

                secondaryText.setText("にチェックイン");
                secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(24));

                labelHeight = 40;
                break;

            case CheckinReward.CHECKIN_REWARD_TYPE_PERIOD: // Date between
                Bitmap betweenBackgroundBitmap = BitmapUtils.loadAssetFit(getContext(),
                        "checkin/campaign_detail/condition_bg_tall.png", 0);
                conditionBackground.setBackground(new BitmapDrawable(getResources(), betweenBackgroundBitmap));

                // The start and end values are joined by a wave dash (U+301C) into one range
                // string.
                primaryText.setText(reward.startDate + "\u301c" + reward.endDate);
                primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

                secondaryText.setText("の期間にチェックイン");
                secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(24));

                labelHeight = 40;
                break;
        }

        // Every list follows the same pattern: a heading image sized to its bitmap's pixel width
        // and height, then one row per item. An empty list adds nothing, not even its heading.
        if (reward.stamp.size() > 0) {
            ImageView titleLabel = new ImageView(getContext());
            Bitmap titleLabelImage = BitmapUtils.loadAssetFit(getContext(),
                    "checkin/campaign_detail/titlelabel_stamp.png", 0);
            titleLabel.setImageBitmap(titleLabelImage);

            detailList.addView(titleLabel);
            LayoutUtil.setSize(titleLabel, titleLabelImage.getWidth(), titleLabelImage.getHeight());

            for (int i = 0; i < reward.stamp.size(); i++) {
                StampData data = reward.stamp.get(i);

                TextView stampView = new TextView(getContext());
                stampView.setText(data.name);
                stampView.setTextColor(getResources().getColor(R.color.defaultTextColor));
                stampView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

                detailList.addView(stampView);
            }
        }

        if (reward.subscription.size() > 0) {
            ImageView titleLabel = new ImageView(getContext());
            Bitmap titleLabelImage = BitmapUtils.loadAssetFit(getContext(),
                    "checkin/campaign_detail/titlelabel_precent.png", 0);
            titleLabel.setImageBitmap(titleLabelImage);

            detailList.addView(titleLabel);
            LayoutUtil.setSize(titleLabel, titleLabelImage.getWidth(), titleLabelImage.getHeight());

            for (int i = 0; i < reward.subscription.size(); i++) {
                CheckinCampaignSubscription data = reward.subscription.get(i);

                // A row is shown as acquired only when reward.acquired is exactly 1; any other
                // value counts as not acquired.
                SubscriptionRowView subscriptionView = InflatedSubscriptionRowView.create(
                        getContext(), data, this.interactive, reward.acquired == 1, callback);

                detailList.addView(subscriptionView);
            }
        }

        if (reward.coupons.size() > 0) {
            ImageView titleLabel = new ImageView(getContext());
            Bitmap titleLabelImage = BitmapUtils.loadAssetFit(getContext(),
                    "checkin/campaign_detail/titlelabel_coupon.png", 0);
            titleLabel.setImageBitmap(titleLabelImage);

            detailList.addView(titleLabel);
            LayoutUtil.setSize(titleLabel, titleLabelImage.getWidth(), titleLabelImage.getHeight());

            for (int i = 0; i < reward.coupons.size(); i++) {
                CouponData data = reward.coupons.get(i);

                TextView couponView = new TextView(getContext());
                couponView.setText(data.name);
                couponView.setTextColor(getResources().getColor(R.color.defaultTextColor));
                couponView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

                detailList.addView(couponView);
            }
        }

        // Acquired badge
        if (reward.acquired == 1) {
            achievedBadge.setVisibility(VISIBLE);
            Bitmap achievedBitmap = BitmapUtils.loadAssetFit(getContext(),
                    "checkin/campaign_detail/batch_achieved.png", 0);
            achievedBadge.setImageBitmap(achievedBitmap);
            // The padding values come from labelHeight and 20, both converted through toPixels
            // with the screen density, so the badge's position follows the banner type chosen
            // above.
            LayoutUtil.setPadding(achievedBadge, 0, (LayoutUtil.toPixels(labelHeight, LayoutUtil.density)),
                    LayoutUtil.toPixels(20f, LayoutUtil.density), 0);
        } else {
            // GONE rather than INVISIBLE, so an unearned badge takes no layout space.
            achievedBadge.setVisibility(GONE);
        }
    }

    public void clearDetails() {
        // Removes only the appended rows; the banner texts, backgrounds and badge stay until the
        // next setReward.
        detailList.removeAllViews();
    }
}
