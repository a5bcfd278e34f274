/*
 * Builds a popup card for one check-in location. The constructor inflates the dialog layout and
 * skins the title and body with asset bitmaps. It then picks one of three check-in states from the
 * CheckinPoint flags and fills the campaign list. The title and body bitmap sizes are added into
 * width and height, which onMeasure reports as the view's own size. A tap on the check-in button
 * goes to the listener set through setOnCheckinPointDetailPopupViewListener. That field is read at
 * tap time, so the listener can be registered after construction.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.PointDetailAdapter;
import app.checkin.touch.ButtonTouchListener;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinPoint;
import jp.co.selsato.jrqapp.data.CheckinSpot;

public class CheckinPointDetailView extends RelativeLayout {
    /**
     * Null until set; every tap handler checks it first, so taps before registration do nothing.
     */
    CheckinPointDetailPopupViewListener listener;

    CheckinPoint detail;
    /**
     * Used only to build the campaign list adapter.
     */
    CheckinSpot point;
    /**
     * Together with detail.fromCampaign, decides whether the check-in button gets a working touch
     * handler or only the pressed-look image.
     */
    boolean canCheckin;

    /**
     * Fixed measured size applied in onMeasure: width comes from the title bitmap alone, height
     * from the title plus body bitmaps.
     */
    int width;
    int height;

    public interface CheckinPointDetailPopupViewListener {
        public void onCheckin(final CheckinPoint point);
    }

    public CheckinPointDetailView(final Context context, final CheckinSpot point, final CheckinPoint detail, final boolean canCheckin) {
        super(context);

        this.point = point;
        this.detail = detail;
        this.canCheckin = canCheckin;

        LayoutInflater.from(context).inflate(R.layout.dialog_checkin_point_detail, this);

        // Set to true only in the branch where the period is open but checkinOk is false; the
        // adapter receives it to mark the campaigns as already checked in.
        boolean isAlreadyCheckin = false;

        /*
         * Title
         */
        Bitmap bitmap = app.util.BitmapUtils.loadAssetFit(context, "checkin/popup/camdetail_title_back.png", 0);
        View v  = findViewById(R.id.dialog_checkin_point_detail_title_fl);
        v.setBackground(new BitmapDrawable(getResources(), bitmap));
        LayoutUtil.setViewSize(v, bitmap.getWidth(), bitmap.getHeight());
        // The body bitmap's width is never used, so the card is exactly as wide as the title
        // image.
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        TextView tv  = (TextView) findViewById(R.id.dialog_checkin_point_detail_title_tv);
        tv.setText(detail.name);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scale(32));
        LayoutUtil.setMargins(tv, 0, 0, 0, 27);
        // Replaces the 32-unit size set above with a size fitted to 70% of the title image width;
        // for example, a 600 px wide title leaves 420 px for the name.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.fitTextSize(tv, detail.name, (int)(bitmap.getWidth() * 0.7)));

        /*
         * Body
         */

        bitmap = app.util.BitmapUtils.loadAssetFit(context, "checkin/popup/camdetail_body_back.png", 0);
        v  = findViewById(R.id.dialog_checkin_point_detail_body_rl);
        v.setBackground(new BitmapDrawable(getResources(), bitmap));
        LayoutUtil.setViewSize(v, bitmap.getWidth(), bitmap.getHeight());
        // Card height is title height plus body height; the map image and list add nothing to it.
        height += bitmap.getHeight();

        bitmap = app.util.BitmapUtils.loadAssetFit(context, "checkin/map/map_illust.png", 0);
        v  = findViewById(R.id.dialog_checkin_point_detail_body_map_image_fl);
        v.setBackground(new BitmapDrawable(getResources(), bitmap));

        LayoutUtil.setMargins(findViewById(R.id.dialog_checkin_point_detail_body_checkin_fl), 0, 40, 0, 40);

        tv = (TextView) findViewById(R.id.dialog_checkin_point_detail_body_already_checkin_tv);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scale(24));

        LayoutUtil.setMargins(findViewById(R.id.dialog_checkin_point_detail_body_border_view), 25, 0, 25, 0);

        v = findViewById(R.id.dialog_checkin_point_detail_body_campaign_title_fl);
        v.setBackground(new BitmapDrawable(getResources(),
                app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/camlist_label.png", 0)));
        LayoutUtil.setMargins(v, 0, 30, 0, 0);

        tv = (TextView) findViewById(R.id.dialog_checkin_point_detail_body_campaign_title_tv);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scale( 18));

        // Three outcomes. Period open with checkinOk gives the gold pin and the check-in button.
        // Period open without checkinOk counts as already checked in and shows the red pin and
        // notice. Period closed shows the gold pin with the closed-out button image and no touch
        // handler.
        if (detail.periodEnabled) {

            if (detail.checkinOk) {
                showCheckinAvailable();
            }
            else {
                isAlreadyCheckin = true;
                setCheckinState(false);
            }
        }
        else {
            showCheckinUnavailable();
        }

        // Campaign infos
        ListView listview = (ListView)findViewById(R.id.dialog_checkin_point_detail_body_campaign_lv);
        LayoutUtil.setMargins(listview, 70, 30, 70, 50);
        // Built after the state branch so that isAlreadyCheckin holds its final value.
        PointDetailAdapter adapter = new PointDetailAdapter(getContext(), point, isAlreadyCheckin);
        listview.setAdapter(adapter);
    }

    /**
     * With true, repeats the pin and button setup of showCheckinAvailable. With false, shows the
     * red pin and the already-checked-in text. Either way the campaign header gets the checked-in
     * label rather than the available label that showCheckinAvailable sets.
     */
    public void setCheckinState(boolean isOpen) {
        if (isOpen) {
            View v = findViewById(R.id.dialog_checkin_point_detail_body_map_image_iv);
            v.setBackground(new BitmapDrawable(getResources(),
                    app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/pin_gold_ll.png", 0)));

            v = findViewById(R.id.dialog_checkin_point_detail_body_checkin_btn_iv);
            v.setVisibility(View.VISIBLE);

            // A live button needs both the caller's canCheckin and a campaign-sourced point;
            // otherwise only the pressed image is shown and taps do nothing.
            if (canCheckin && detail.fromCampaign) {
                v.setBackground(new BitmapDrawable(getResources(),
                        app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/btn_checkin.png", 0)));

                // The touch listener swaps between the normal and pressed images; on click it
                // forwards the CheckinPoint detail, not the CheckinSpot.
                v.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCheckin(detail);
                        }
                    }
                }, "checkin/map/btn_checkin.png", "checkin/map/btn_checkin_on.png", 0));
            }
            else {
                v.setBackground(new BitmapDrawable(getResources(),
                        app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/btn_checkin_on.png", 0)));
            }
        }
        else {
            View v = findViewById(R.id.dialog_checkin_point_detail_body_map_image_iv);
            v.setBackground(new BitmapDrawable(getResources(),
                    app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/pin_red_l.png", 0)));

            v = findViewById(R.id.dialog_checkin_point_detail_body_already_checkin_tv);
            v.setVisibility(View.VISIBLE);
        }

        TextView tv = (TextView) findViewById(R.id.dialog_checkin_point_detail_body_campaign_title_tv);
        tv.setText("チェックインしたキャンペーン");
    }

    public void showCheckinAvailable() {
        View v = findViewById(R.id.dialog_checkin_point_detail_body_map_image_iv);
        v.setBackground(new BitmapDrawable(getResources(),
                app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/pin_gold_ll.png", 0)));

        v = findViewById(R.id.dialog_checkin_point_detail_body_checkin_btn_iv);
        v.setVisibility(View.VISIBLE);

        // Same rule as in setCheckinState: both flags must hold for the button to be tappable.
        if (canCheckin && detail.fromCampaign) {
            v.setBackground(new BitmapDrawable(getResources(),
                    app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/btn_checkin.png", 0)));

            v.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCheckin(detail);
                    }
                }
            }, "checkin/map/btn_checkin.png", "checkin/map/btn_checkin_on.png", 0));
        }
        else {
            v.setBackground(new BitmapDrawable(getResources(),
                    app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/btn_checkin_on.png", 0)));
        }

        TextView tv = (TextView) findViewById(R.id.dialog_checkin_point_detail_body_campaign_title_tv);
        tv.setText("チェックイン可能なキャンペーン");
    }

    /**
     * The button is made visible but gets no touch listener, so it is display-only.
     */
    public void showCheckinUnavailable() {
        View v = findViewById(R.id.dialog_checkin_point_detail_body_map_image_iv);
        v.setBackground(new BitmapDrawable(getResources(),
                app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/pin_gold_ll.png", 0)));

        v = findViewById(R.id.dialog_checkin_point_detail_body_checkin_btn_iv);
        v.setVisibility(View.VISIBLE);
        v.setBackground(new BitmapDrawable(getResources(),
                app.util.BitmapUtils.loadAssetFit(getContext(), "checkin/map/btn_checkin_out.png", 0)));

        TextView tv =  (TextView) findViewById(R.id.dialog_checkin_point_detail_body_campaign_title_tv);
        tv.setText("チェックイン可能なキャンペーン");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent class measures the children first; this view's own measured size is then
        // replaced with the bitmap-derived width and height, whatever specs were passed in.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setOnCheckinPointDetailPopupViewListener(CheckinPointDetailPopupViewListener listener) {
        this.listener = listener;
    }
}
