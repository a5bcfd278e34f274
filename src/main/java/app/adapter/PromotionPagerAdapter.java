/*
 * Supplies pager pages in two runs: one page per train reservation first, then one per promotion.
 * Pages below reserveItems.size() are reservations, and later pages map to promotions by
 * subtracting that size. instantiateItem builds a page's view tree in code the first time a
 * position is seen. It keeps that tree in viewCache with a holder as its tag and rebinds the data
 * on every instantiation. destroyItem only detaches the view, so a cached page is re-added rather
 * than rebuilt. The listener reaches promotion views only when they are built, so set it before
 * those pages are first created.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.PromotionData;
import jp.co.selsato.jrqapp.data.TrainReservation;
import jp.co.selsato.jrqapp.view.PromotionInfoView;
import jp.co.selsato.jrqapp.view.UrgentInformationView;

public class PromotionPagerAdapter extends PagerAdapter {

    Context context;
    List<TrainReservation> reserveItems;
    List<PromotionData> promotions;
    /**
     * Keyed by page position; this class never removes entries, so each position's view is built
     * at most once and then reused.
     */
    HashMap<Integer, View> viewCache;
    OnReserveInfoListener listener;
    /**
     * Pixel top margin placed above the departure time on reservation pages.
     */
    int topMargin;

    public PromotionPagerAdapter(Context context, List<TrainReservation> items, List<PromotionData> promotions, int topMargin) {
        this.context = context;
        reserveItems = items;
        viewCache = new HashMap<>();
        this.promotions = promotions;

        this.topMargin = topMargin;
    }

    /**
     *  予約情報の後ろに並ぶプロモーションのポジションかどうか
     */
    private boolean isPromotionPosition(int position) {
        // Example: with 2 reservations and 3 promotions, positions 2, 3 and 4 are promotions; with
        // no promotions every position counts as a reservation.
        return promotions.size() > 0 && position >= reserveItems.size();
    }

    public PromotionData getPromotion(int position) {
        // Position must be at least reserveItems.size(); with 2 reservations, position 4 gives
        // promotions.get(2), while position 1 gives index -1 and throws.
        return promotions.get(position - reserveItems.size());
    }

    public void setListener(OnReserveInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page only; its view stays in viewCache for the next instantiation of this
        // position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return reserveItems.size() + promotions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        PromotionViewHolder holder;

        // A cached page skips building and reuses its holder, but the data binding below still
        // runs.
        if (viewCache.containsKey(position)) {
            holder = (PromotionViewHolder) viewCache.get(position).getTag();
        } else {
            holder = new PromotionViewHolder();
            RelativeLayout root = new RelativeLayout(context);

            // The page kind is fixed when its view is first built and stays with that position in
            // the cache.
            if (isPromotionPosition(position)) {
                holder.promotionView = UrgentInformationView.create(context);
                // The listener is handed over only here, so a later setListener call does not
                // reach promotion views that are already built.
                holder.promotionView.setOnReserveInfoAdapterListener(listener);
                root.addView(holder.promotionView);
                // addView without params gives the child RelativeLayout params, which is why the
                // rule is added after adding the view.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.promotionView.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                holder.departureText = new TextView(context);
                holder.departureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleText(54));
                holder.departureText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                holder.departureText.setId(R.id.departure_id);
                // Negative top and bottom padding, -10 scaled by widthRatio, shrinks the vertical
                // space the large departure text takes.
                holder.departureText.setPadding(0, LayoutUtil.scale(-10.0F, LayoutUtil.widthRatio), 0, LayoutUtil.scale(-10.0F, LayoutUtil.widthRatio));
                root.addView(holder.departureText);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.departureText.getLayoutParams();
                // Read after addView for the same reason as above; topMargin pushes the departure
                // time down from the page top.
                lp.setMargins(0, topMargin, 0, 0);

                RelativeLayout stationLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams stationLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The station row is placed below the departure text through its id, so setId must
                // come before this rule is resolved.
                stationLp.addRule(RelativeLayout.BELOW, R.id.departure_id);
                root.addView(stationLayout, stationLp);

                holder.fromText = new TextView(context);
                holder.fromText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleText(26));
                holder.fromText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                holder.fromText.setId(R.id.from_id);
                stationLayout.addView(holder.fromText);

                ImageView arrow = new ImageView(context);
                arrow.setImageBitmap(BitmapUtils.loadAssetFit(context, "home/yoyaku_arrow.png", 1));
                arrow.setId(R.id.arrow_id);
                RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // From, arrow, to and train name are chained left to right by RIGHT_OF rules on
                // the ids set just before each one.
                arrowLp.addRule(RelativeLayout.RIGHT_OF, R.id.from_id);
                arrowLp.addRule(RelativeLayout.CENTER_VERTICAL);
                stationLayout.addView(arrow, arrowLp);
                LayoutUtil.setMargins(arrow, 10, 0, 10, 0);

                holder.toText = new TextView(context);
                holder.toText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleText(26));
                holder.toText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                holder.toText.setId(R.id.to_id);
                RelativeLayout.LayoutParams toLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                toLp.addRule(RelativeLayout.RIGHT_OF, R.id.arrow_id);
                stationLayout.addView(holder.toText, toLp);

                holder.trainNameText = new TextView(context);
                holder.trainNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleText(26));
                holder.trainNameText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                holder.trainNameText.setId(R.id.train_name_id);
                holder.trainNameText.setSingleLine(true);
                // Kept to one line and cut with an ellipsis at the end when the name is too long.
                holder.trainNameText.setEllipsize(TextUtils.TruncateAt.END);
                RelativeLayout.LayoutParams trainLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                trainLp.addRule(RelativeLayout.RIGHT_OF, R.id.to_id);
                stationLayout.addView(holder.trainNameText, trainLp);
                LayoutUtil.setOffset(holder.trainNameText, 20, 0);
            }

            root.setTag(holder);

            viewCache.put(position, root);
        }

        // Binding runs on every instantiation, so a re-added cached page shows the lists' current
        // contents at its position.
        if (isPromotionPosition(position)) {
            // The second argument says whether any reservation pages come before the promotions.
            holder.promotionView.setPromotion(getPromotion(position), reserveItems.size() > 0);
        } else {
            TrainReservation data = reserveItems.get(position);

            holder.departureText.setText(data.departureTime);
            holder.fromText.setText(data.fromStation);
            holder.toText.setText(data.toStation);
            holder.trainNameText.setText(data.trainName);
        }

        // A view can have only one parent, so destroyItem must have detached this cached view
        // before the same position is instantiated again.
        container.addView(viewCache.get(position));
        return viewCache.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by the view itself, which instantiateItem returns as the page
        // object.
        return view == object;
    }

    /**
     * Reservation pages fill the four text views and leave promotionView null; promotion pages
     * fill only promotionView.
     */
    class PromotionViewHolder {
        TextView departureText; // 発車時刻
        TextView fromText;
        TextView toText;
        TextView trainNameText; // 列車名
        PromotionInfoView promotionView;
    }

    public interface OnReserveInfoListener {
        void onReserveTap(String url);
        void onReserveHold(String url);
    }
}
