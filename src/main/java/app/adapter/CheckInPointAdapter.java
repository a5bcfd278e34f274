/*
 * Binds campaign summaries to list rows that each show a campaign name next to a check-mark
 * animation view. getView inflates and styles a row only when there is no convertView to reuse. It
 * caches the row's child views in a holder kept as the row's tag. On every call it sets the title
 * and adds the row's check view to a shared set. resetCheckAnimations and startCheckAnimations
 * then stop or start the animation on each view in that set, so they reach only rows that getView
 * has already built.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CampaignSummary;
import jp.co.selsato.jrqapp.view.CheckAnimationView;

public class CheckInPointAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<CampaignSummary> items;

    Bitmap checkedBitmap;
    Bitmap grayBitmap;

    /**
     * Shared by all calls: getView overwrites it on every call, so it only refers to the most
     * recently bound row.
     */
    CampaignViewHolder holder;

    /**
     * A HashSet, so a recycled row whose check view is added again on each bind is stored once;
     * this class never removes views, so the set grows with each newly inflated row.
     */
    Set<CheckAnimationView> checkViews = new HashSet<>();

    public CheckInPointAdapter(Context context, List<CampaignSummary> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        checkedBitmap = BitmapUtils.loadAssetFit(context, "checkin/map/check/check_mark_red_0008.png", 0);
        grayBitmap = BitmapUtils.loadAssetFit(context, "checkin/map/check_mark_gray.png", 0);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CampaignSummary getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it does not stay with an item if the list changes.
        return i;
    }

    public void resetCheckAnimations() {
        for (CheckAnimationView checkView : checkViews) {
            checkView.stopTimer();
        }
    }

    public void startCheckAnimations() {
        for (CheckAnimationView checkView : checkViews) {
            // Runs on every collected view, including rows that have scrolled off but were bound
            // earlier.
            checkView.beginAnimation(1.0F);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {

        CampaignSummary data = getItem(position);

        // Only a newly inflated row gets its offset, text size and margins; a recycled row already
        // carries them and only needs its holder back from the tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_checkin_point_detail_campaign_item, group, false);

            holder = new CampaignViewHolder();
            holder.checkView = (CheckAnimationView) convertView.findViewById(R.id.check_iv);
            LayoutUtil.setOffset(holder.checkView, 10, 0);
            holder.titleText = (TextView) convertView.findViewById(R.id.campaign_title_tv);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleText(28));
            LayoutUtil.setMargins(holder.titleText, 10, 0, 10, 0);

            convertView.setTag(holder);

        } else {
            holder = (CampaignViewHolder) convertView.getTag();
        }

        holder.titleText.setText(data.campaignName);

        // アニメーション対象として登録
        checkViews.add(holder.checkView);

        return convertView;
    }

    private class CampaignViewHolder {
        CheckAnimationView checkView;
        TextView titleText;
    }
}
