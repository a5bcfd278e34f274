/*
 * Shows one reward row: an optional reward image, its name, and an apply control whose look and
 * tap handling follow the achieved and applicable flags. The image, name and apply fields are not
 * assigned here. A subclass such as InflatedSubscriptionRowView must set them before calling
 * populate.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinCampaignSubscription;

import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

public class SubscriptionRowView extends RelativeLayout {
    private CheckinCampaignSubscription subscription;
    ImageView imageView;
    TextView nameView;
    ImageView applyView;
    private OnSubscriptionSelectedListener listener;
    private boolean achieved;
    private boolean applicable;

    public SubscriptionRowView(Context context, CheckinCampaignSubscription subscription, boolean achieved, boolean applicable, OnSubscriptionSelectedListener listener) {
        super(context);
        this.subscription = subscription;
        this.achieved = achieved;
        this.applicable = applicable;
        this.listener = listener;
    }

    void populate() {
        Bitmap itemBitmap = null;
        // Any load error is swallowed and treated like a missing image.
        try {
            itemBitmap = BitmapUtils.loadFileFit(getContext(), "checkin_reward/" + subscription.imageFile, 0);
        } catch (Exception e) {
        }

        // Without an image, the image view is taken out of the layout and the apply view is placed
        // below the name instead.
        if ((itemBitmap == null)) {
            imageView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)applyView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.subscription_name_tv);

        } else {
            imageView.setImageBitmap(itemBitmap);
            // The image is shown as a square with a scaled 225 on each side, framed by the border
            // drawable.
            LayoutUtil.setSize(imageView, LayoutUtil.scale(225f, LayoutUtil.widthRatio), LayoutUtil.scale(225f, LayoutUtil.widthRatio));
            imageView.setBackgroundResource(R.drawable.border_around);
        }

        nameView.setText(subscription.name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(26));
        // Not achieved but applicable gets btn_oubo_on as the image with no tap handler. Not
        // applicable gets btn_notachieved_2 whatever achieved is. Achieved and applicable gets
        // btn_oubo as the background, with a handler that passes the subscription to the listener.
        if (!achieved && applicable) {
            applyView.setImageBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/campaign_detail/btn_oubo_on.png", 0));

        } else if (!applicable) {
            applyView.setImageBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/campaign_detail/btn_notachieved_2.png", 0));

        } else if (applicable) {
            applyView.setBackground(new BitmapDrawable(getResources() , BitmapUtils.loadAssetFit(getContext(), "checkin/campaign_detail/btn_oubo.png", 0)));
            applyView.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    // With a null listener, taps on the apply button do nothing.
                    if (listener != null) {
                        listener.onSubscriptionSelected(subscription);
                    }
                }
            }, "checkin/campaign_detail/btn_oubo.png", "checkin/campaign_detail/btn_oubo_on.png", 0));
        }
    }


    /**
     * 申込対象特典選択コールバック
     *
     */
    public interface OnSubscriptionSelectedListener {
        void onSubscriptionSelected(CheckinCampaignSubscription subscription);
    }




}
