/*
 * Shows one promotion's message and an underlined 詳細 link, both forwarding taps to a
 * PromotionPagerAdapter.OnReserveInfoListener. It does not look up its own children: messageView
 * and detailView must be assigned, as UrgentInformationView does, before setPromotion is called.
 * The listener must be set before the first tap, since both handlers call it without a null check.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.PromotionPagerAdapter;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.data.PromotionData;

public class PromotionInfoView extends RelativeLayout {

    private Context context;

    PromotionData promotion;

    TextView messageView;
    TextView detailView;

    RelativeLayout rootLayout;

    PromotionPagerAdapter.OnReserveInfoListener listener;

    public PromotionInfoView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * isFirstItem adds a 90 px first margin to the message through setMarginsPx, otherwise 0.
     */
    public void setPromotion(PromotionData promotion, boolean isFirstItem) {
        this.promotion = promotion;

        // The underline span covers the whole string, from 0 to its length.
        SpannableString content = new SpannableString("詳細");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        detailView.setText(content);
        LayoutUtil.setMarginsPx(detailView, 0, 100, 0, 0);

        detailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read at tap time, so a later setPromotion changes what the next tap
                // sends.
                String url = promotion.url;
                String notification_id = promotion.notification_id;

                // A null, empty or literal "null" url sends notification_id to onReserveHold; any
                // other url goes to onReserveTap. The message handler below applies the same rule.
                if (url == null || url.length() <= 0 || url.equals("null")) {
                    listener.onReserveHold(notification_id);
                } else {
                    listener.onReserveTap(url);
                }

            }
        });

        messageView.setText(promotion.message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledSize(24));

        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = promotion.url;
                String notification_id = promotion.notification_id;

                if (url == null || url.length() <= 0 || url.equals("null")) {
                    listener.onReserveHold(notification_id);
                } else {
                    listener.onReserveTap(url);
                }

            }
        });

        LayoutUtil.setMarginsPx(messageView, isFirstItem ? 90 : 0, 0,0,0);

    }

    public void setOnReserveInfoAdapterListener(PromotionPagerAdapter.OnReserveInfoListener listener) {
        this.listener = listener;
    }
}
