/*
 * Binds check-in campaign records to list rows for an AdapterView. getView inflates the row layout
 * once per recycled view, loads its fixed asset images and sizes, and keeps the found child views
 * in a CampaignViewHolder stored as the view's tag. Each call then rebinds texts, visibility,
 * touch listeners and an image loader for the current position. Taps on the detail and apply
 * buttons go through ButtonTouchListener to the CampaignActionListener set with setListener. That
 * listener is read at tap time, so it can be set or replaced after rows are bound.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinCampaignData;
import jp.co.selsato.jrqapp.view.AsyncLoaderImageView;

public class CheckinCampaignAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getItem read it directly on every call.
     */
    List<CheckinCampaignData> items;
    LayoutInflater inflater;
    /**
     * Set to true in the constructor; when false, getView returns a bare row with no campaign data
     * bound.
     */
    boolean showApplyButton;
    Activity activity;
    CampaignActionListener listener;
    /**
     * When true, a cleared campaign gets a tappable apply button; when false, a cleared campaign
     * shows the pressed apply image instead.
     */
    boolean isClearFlag = false;

    public interface CampaignActionListener {
        void onDetailClick(CheckinCampaignData data);
        void onApplyClick(CheckinCampaignData data);
    }

    public CheckinCampaignAdapter(Activity activity, List<CheckinCampaignData> items, boolean isClearFlag) {
        this.activity = activity;
        // The inflater comes from the activity, so inflated rows pick up the activity's theme.
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.showApplyButton = true;
        this.isClearFlag = isClearFlag;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CheckinCampaignData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay with an item when the list changes.
        return position;
    }

    public void setListener(CampaignActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches a row's child views so a recycled row can be rebound without calling findViewById
     * again.
     */
    private class CampaignViewHolder {
        FrameLayout root;
        AsyncLoaderImageView background;
        TextView conditionText;
        TextView titleText;
        TextView countText;
        TextView maxText;
        ImageView detailButton;
        ImageView applyButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns a new row on each call with the black-out overlay hidden, ignoring convertView
        // and binding nothing from the campaign.
        if (showApplyButton == false) {
            View view = inflater.inflate(R.layout.listview_checkin_campaign_item, parent, false);
            view.findViewById(R.id.black_out_view).setVisibility(View.GONE);
            return view;
        }
        final CheckinCampaignData campaign = getItem(position);
        View view;
        final CampaignViewHolder holder;
        // Only a newly inflated row gets the one-time setup of asset backgrounds, scaled text
        // sizes, margins and offsets; none of it depends on the campaign, so recycled rows keep
        // it.
        if (convertView == null) {
            view = inflater.inflate(R.layout.listview_checkin_campaign_item, parent, false);
            holder = new CampaignViewHolder();
            holder.root = (FrameLayout)view.findViewById(R.id.root);
            holder.background = (AsyncLoaderImageView) view.findViewById(R.id.background);
            holder.conditionText = (TextView) view.findViewById(R.id.item_condition_tv);
            holder.titleText = (TextView) view.findViewById(R.id.item_title_tv);
            holder.countText = (TextView) view.findViewById(R.id.campaign_count_tv);
            holder.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextPx(28));
            holder.maxText = (TextView) view.findViewById(R.id.campaign_max_tv);
            holder.maxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextPx(17));
            holder.detailButton = (ImageView)view.findViewById(R.id.campaign_detail_btn_iv);
            holder.applyButton = (ImageView)view.findViewById(R.id.campaign_apply_btn_iv);

            view.findViewById(R.id.black_out_view).setVisibility(View.VISIBLE);

            // The gradation image fixes the row size: the root takes its width and height, and the
            // background image takes its height at full width.
            Bitmap bitmap = BitmapUtils.loadAssetFit(activity, "checkin/list/gpslist_gradation.png", 0);
            view.findViewById(R.id.gradation_view).setBackground(new BitmapDrawable(activity.getResources(), bitmap));

            LayoutUtil.setSize(holder.background, FrameLayout.LayoutParams.MATCH_PARENT, bitmap.getHeight());

            LayoutUtil.setSize(view.findViewById(R.id.root), bitmap.getWidth(), bitmap.getHeight());
            LayoutUtil.setMargins(view.findViewById(R.id.bottom_items), 0, 0, 0, 40);
            LayoutUtil.setOffset(view.findViewById(R.id.campaign_button_ll), 20, 0);

            holder.detailButton.setBackground(new BitmapDrawable(activity.getResources(), BitmapUtils.loadAssetFit(activity, "checkin/list/btn_details.png", 0)));
            holder.applyButton.setBackground(new BitmapDrawable(activity.getResources(), BitmapUtils.loadAssetFit(activity, "checkin/list/btn_apply.png", 0)));
            LayoutUtil.setOffset(holder.applyButton, 15, 0);

            view.findViewById(R.id.item_condition_left).setBackground(new BitmapDrawable(activity.getResources(), BitmapUtils.loadAssetFit(activity, "checkin/list/period_label_left.png", 0)));
            view.findViewById(R.id.item_condition_right).setBackground(new BitmapDrawable(activity.getResources(), BitmapUtils.loadAssetFit(activity, "checkin/list/period_label_right.png", 0)));
            holder.conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextPx(24));

            LayoutUtil.setMargins(view.findViewById(R.id.item_condition_frame), 20, 0, 0, 10);

            view.findViewById(R.id.campaign_pin_icon_iv).setBackground(new BitmapDrawable(activity.getResources(), BitmapUtils.loadAssetFit(activity, "checkin/list/pin_red_s.png", 0)));
            LayoutUtil.setMargins(view.findViewById(R.id.campaign_pin_icon_iv), 0, 0, 10, 0);
            view.findViewById(R.id.campaign_arrow_iv).setBackground(new BitmapDrawable(activity.getResources(), BitmapUtils.loadAssetFit(activity, "checkin/list/gpsList_arrow.png", 0)));

            LayoutUtil.setMargins(holder.titleText, 20, 0, 20, 10);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextPx(28));
            view.setTag(holder);
        } else {
            // Here we get the previously saved (in a tag) holder
            view = convertView;
            holder = (CampaignViewHolder)view.getTag();
        }
        // As you see, we always initialize those views since we will reuse the
        // same view.
        if (campaign.type == 4) {
            // Type 4 rows hide the maximum count, and the complete badge further down is also
            // skipped for type 4.
            holder.maxText.setVisibility(View.GONE);
        } else {
            holder.maxText.setVisibility(View.VISIBLE);
        }
        // The callback captures this row's campaign, and a new touch listener replaces the old one
        // on every bind, so a recycled row never reports the campaign it showed before.
        ButtonTouchListener.TouchClickCallback callback = new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                CampaignActionListener l = listener;
                if (l != null) {
                    l.onDetailClick(campaign);
                }
            }
        };
        holder.detailButton.setOnTouchListener(new ButtonTouchListener(callback, "checkin/list/btn_details.png", "checkin/list/btn_details_on.png", 0));
        holder.background.setImagePath("checkin_campaign/" + campaign.imageFileName);
        // Tags the image with the zero-padded position, for example position 7 gives "0007".
        holder.background.setTag(String.format("%04d", position));
        // Each position gets its own loader id, offset by IMAGE_LOADER_ID_BASE. restartLoader
        // replaces any earlier load under that id when the row is rebound, and forceLoad starts
        // the new load at once.
        activity.getLoaderManager().restartLoader(WebUrls.IMAGE_LOADER_ID_BASE + position, null, holder.background).forceLoad();
        holder.titleText.setText(campaign.name);
        holder.conditionText.setText(campaign.checkinPeriod);
        // For checkinNumber 3 and pointNumber 10 the row reads "3" and "/10".
        holder.countText.setText(String.format("%d", campaign.checkinNumber));
        holder.maxText.setText(String.format("/%d", campaign.pointNumber));
        // Without subscription the apply button is hidden; with it the button stays visible, and
        // its image and listener depend on isClear and isClearFlag.
        if (campaign.subscriptionEnabled) {
            holder.applyButton.setVisibility(View.VISIBLE);
            // A campaign that is not cleared always shows the not-achieved image and takes no tap,
            // even in a row recycled from a cleared one. A cleared campaign is clickable only when
            // isClearFlag is set.
            if (isClearFlag || !campaign.isClear) {
                boolean isClear = campaign.isClear;
                if (isClear == false) {
                    holder.applyButton.setOnTouchListener(null);
                    Bitmap bitmap = BitmapUtils.loadAssetFit(activity, "checkin/list/btn_notachieved.png", 0);
                    holder.applyButton.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                } else {
                    if (isClear == true) {
                        final Bitmap bitmap = BitmapUtils.loadAssetFit(activity, "checkin/list/btn_apply.png", 0);
                        holder.applyButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                            @Override
                            public void onClick(View v) {
                                CampaignActionListener l = listener;
                                if (l != null) {
                                    // Looks the item up again by position at tap time instead of
                                    // using the captured campaign, and reads the listener at tap
                                    // time as well.
                                    l.onApplyClick(getItem(position));
                                }
                            }
                        }, "checkin/list/btn_apply.png", "checkin/list/btn_apply_on.png", 0));
                        holder.applyButton.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                    }
                }
            } else {
                holder.applyButton.setVisibility(View.VISIBLE);
                // Reached for a cleared campaign while isClearFlag is false, which shows the
                // pressed apply image.
                Bitmap bitmap = BitmapUtils.loadAssetFit(activity, "checkin/list/btn_apply_on.png", 0);
                holder.applyButton.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
            }
        } else {
            holder.applyButton.setVisibility(View.GONE);
        }
        // The complete badge shows when check-ins equal the point count, for example 10 of 10,
        // except for type 4; its image is loaded again on each bind.
        if (campaign.pointNumber == campaign.checkinNumber && campaign.type != 4) {
            view.findViewById(R.id.complete_iv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.complete_iv).setBackground(new BitmapDrawable(activity.getResources(), BitmapUtils.loadAssetFit(activity, "checkin/list/complete_checkin.png", 0)));
        } else {
            view.findViewById(R.id.complete_iv).setVisibility(View.GONE);
        }
        return view;
    }

}
