/*
 * Lists the campaigns of one check-in spot as rows with a check mark and a title, filtered by the
 * checked flag. The constructor filters the spot's campaigns and loads the red and gray mark
 * bitmaps once. getView reuses rows through a PointDetailHolder kept in the view tag and gives
 * every row the same mark, chosen by that one flag.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinCampaign;
import jp.co.selsato.jrqapp.data.CheckinCampaignData;
import jp.co.selsato.jrqapp.data.CheckinSpot;
import jp.co.selsato.jrqapp.view.CheckAnimationView;

public class PointDetailAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<CheckinCampaign> items;
        Context context;
        Bitmap checkedBitmap;
        Bitmap uncheckedBitmap;
        /**
         * One flag for the whole list: it filters the campaigns and also picks the mark shown on
         * every row.
         */
        boolean checked;

        public PointDetailAdapter(Context context, CheckinSpot point, boolean checked) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = point.filterCampaigns(checked);
            // Both bitmaps are loaded once and shared by all rows; each bind wraps them in a new
            // BitmapDrawable.
            checkedBitmap = BitmapUtils.loadAssetFit(context, "checkin/map/check/check_mark_red_0008.png", 0);
            uncheckedBitmap = BitmapUtils.loadAssetFit(context, "checkin/map/check_mark_gray.png", 0);
            this.context = context;
            this.checked = checked;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CheckinCampaign getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class PointDetailHolder {
            CheckAnimationView checkView;
            TextView titleView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Assigned as CheckinCampaignData, which compiles only because CheckinCampaign is
            // assignable to it; only its name is used.
            final CheckinCampaignData campaign = getItem(position);
            View view;
            PointDetailHolder holder;
            // The offset, margins and text size are set only on inflation, so recycled rows keep
            // them.
            if (convertView == null) {
                view = inflater.inflate(R.layout.listview_checkin_point_detail_campaign_item, parent, false);
                holder = new PointDetailHolder();
                holder.checkView = (CheckAnimationView) view.findViewById(R.id.check_iv);
                LayoutUtil.setOffset(holder.checkView, 10, 0);

                holder.titleView = (TextView) view.findViewById(R.id.campaign_title_tv);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextPx(28));
                LayoutUtil.setMargins(holder.titleView, 10, 0, 10, 0);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PointDetailHolder) view.getTag();
            }
            if (checked) {
                holder.checkView.setBackground(new BitmapDrawable(context.getResources(),checkedBitmap));
            } else {
                holder.checkView.setBackground(new BitmapDrawable(context.getResources(),uncheckedBitmap));
            }
            holder.titleView.setText(campaign.name);
            return view;
        }
    }
