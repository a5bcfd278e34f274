/*
 * Builds a fixed-size detail popup for one campaign from a layout resource: asset bitmaps become
 * the backgrounds of the title and body areas, and the campaign's title, subtitle, description and
 * image fill the inflated views. One bottom button is set up from the campaign's url and the
 * activeFlag. The title and body bitmap sizes are stored in popupWidth and popupHeight, and
 * onMeasure reports these instead of what the parent offers. Button presses reach the outside only
 * through a CheckinCompleteDetailListener set with setOnCheckinCompleteDetailPopupListener.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CampaignBanner;

public class CheckinCompleteDetailView extends RelativeLayout {

    /**
     * Callbacks for the single bottom button; the campaign's url decides which one can fire, and
     * each receives the campaign passed to the constructor.
     */
    public interface CheckinCompleteDetailListener {
        /**
         * 応募するボタンを選択しました.
         */
        void onApply(final CampaignBanner campaign);

        /**
         * 確認ボタンを選択しました.
         */
        void onOk(final CampaignBanner campaign);
    }

    /**
     * Popup size in pixels: the width is the title bitmap's width and the height is the title plus
     * body bitmap heights, both fixed in the constructor and returned by onMeasure.
     */
    int popupWidth;
    int popupHeight;
    /**
     * Null until the setter runs; both click handlers check it, so presses made before a listener
     * is set are dropped.
     */
    private CheckinCompleteDetailListener detailListener;

    /**
     * The inflate must come first, because every findViewById below searches the layout inflated
     * into this view. campaign.url must not be null, since its length is read to choose the
     * button.
     */
    public CheckinCompleteDetailView(final Context context, final CampaignBanner campaign, final boolean activeFlag) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.dialog_checkin_subscription_detail, this);

        // タイトル部分
        Bitmap title_bmp = BitmapUtils.loadAssetFit(context, "checkin/popup/congratulations_back_title.png", 0);
        View title_view = findViewById(R.id.dialog_checkin_complete_detail_title_fl);
        title_view.setBackground(new BitmapDrawable(getResources(), title_bmp));
        LayoutUtil.setViewSize(title_view, title_bmp.getWidth(), title_bmp.getHeight());
        // The popup takes its width from the title image, so a 600x120 title and a 600x700 body
        // give a 600x820 popup.
        popupWidth = title_bmp.getWidth();
        popupHeight = title_bmp.getHeight();

        // ボディ部分
        Bitmap body_bmp = BitmapUtils.loadAssetFit(context, "checkin/popup/congratulations_back_body.png", 0);
        View body_view = findViewById(R.id.dialog_checkin_stamp_detail_body_rl);
        body_view.setBackground(new BitmapDrawable(getResources(), body_bmp));
        LayoutUtil.setViewSize(body_view, body_bmp.getWidth(), body_bmp.getHeight());
        popupHeight += body_bmp.getHeight();

        // キャンペーン名
        TextView title_tv = (TextView) findViewById(R.id.dialog_checkin_complete_detail_title_tv);
        title_tv.setText(campaign.title);
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFont(32));
        LayoutUtil.setMargins(title_tv, 0, 0, 0, 27);
        // The final title size comes from fitTextSize with 70% of the popup width as the limit,
        // e.g. 420 px when popupWidth is 600; it replaces the scaled 32 set two lines above.
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                LayoutUtil.fitTextSize(title_tv, campaign.title, (int) (popupWidth * 0.70d)));

        // 背景グラデーション
        Bitmap background_bmp = BitmapUtils.loadAssetFit(context, "checkin/popup/gpsdetails_gradation.png", 0);
        final int background_bmp_width = background_bmp.getWidth();
        final int background_bmp_height = background_bmp.getHeight();

        Bitmap cp_bmp = BitmapUtils.loadFileFit(context, "checkin_campaign/" + campaign.fileName, 0);
        // Crops the campaign image from the top to the gradation's aspect ratio. A 500x250
        // gradation and a 1000 px wide image give scale 2.0 and cut_height 500, so the top
        // 1000x500 is kept. A source shorter than that is kept whole.
        final float scale = (float) cp_bmp.getWidth() / (float) background_bmp_width;
        final int cut_height = Math.min((int) ((float) background_bmp_height * scale), cp_bmp.getHeight());
        cp_bmp = Bitmap.createBitmap(cp_bmp, 0, 0, cp_bmp.getWidth(), cut_height);
        ImageView cp_iv = (ImageView) findViewById(R.id.dialog_checkin_complete_detail_iv);

        cp_iv.setImageBitmap(cp_bmp);
        // The view is sized to the gradation bitmap, not to the cropped image; the crop above
        // gives the image the same aspect ratio as this box.
        LayoutUtil.setViewSize(findViewById(R.id.dialog_checkin_complete_detail_iv), background_bmp_width, background_bmp_height);

        // 文言
        TextView campaign_tv = (TextView) findViewById(R.id.dialog_checkin_complete_detail_campaign_name_tv);
        campaign_tv.setText(campaign.subTitle);
        campaign_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFont(26));
        LayoutUtil.setMargins(campaign_tv, 60, 40, 60, 0);

        // キャンペーン説明
        TextView campaign_description_tv = (TextView) findViewById(R.id.dialog_checkin_complete_detail_campaign_description_tv);
        campaign_description_tv.setText(campaign.description);
        campaign_description_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFont(24));
        LayoutUtil.setMargins(campaign_description_tv, 60, 10, 60, 0);

        // A non-empty url gives an apply button. An empty url puts an OK button into the same
        // view, and that button reports onOk instead.
        if (campaign.url.length() > 0) {
            final View btn = findViewById(R.id.dialog_checkin_complete_detail_campaign_apply_btn_iv);
            // An inactive campaign shows the "_on" image as a fixed background and gets no touch
            // listener, so no callback can fire.
            if (activeFlag) {
                btn.setBackground(
                        new BitmapDrawable(getResources(),
                                BitmapUtils.loadAssetFit(getContext(), "checkin/campaign_detail/btn_oubo.png", 0))
                );
                // The listener gets the callback that forwards the press to onApply, plus the
                // normal and "_on" image paths.
                btn.setOnTouchListener(
                        new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                            @Override
                            public void onClick(View v) {
                                if (null != detailListener) {
                                    detailListener.onApply(campaign);
                                }
                            }
                        }, "checkin/campaign_detail/btn_oubo.png", "checkin/campaign_detail/btn_oubo_on.png", 0)
                );
            } else {
                btn.setBackground(new BitmapDrawable(getResources(),
                        BitmapUtils.loadAssetFit(getContext(), "checkin/campaign_detail/btn_oubo_on.png", 0)));
            }

            LayoutUtil.setMargins(btn, 0, 0, 0, 60);
        } else {
            final View ok_btn = findViewById(R.id.dialog_checkin_complete_detail_campaign_apply_btn_iv);
            ok_btn.setBackground(new BitmapDrawable(getResources(),
                    BitmapUtils.loadAssetFit(getContext(), "checkin/popup/btn_ok.png", 0)));
            // Unlike the apply button, the OK button is live whatever activeFlag is.
            ok_btn.setOnTouchListener(
                    new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                        @Override
                        public void onClick(View v) {
                            if (null != detailListener) {
                                detailListener.onOk(campaign);
                            }
                        }
                    }, "checkin/popup/btn_ok.png", "checkin/popup/btn_ok_on.png", 0)
            );
            LayoutUtil.setMargins(ok_btn, 0, 0, 0, 60);
        }
    }

    /**
     * super.onMeasure runs first so RelativeLayout measures the children. The view's own size is
     * then forced to the title and body bitmap totals, whatever the parent's constraints.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.setMeasuredDimension(popupWidth, popupHeight);
    }

    /**
     * Replaces any earlier listener; passing null silences both buttons.
     */
    public void setOnCheckinCompleteDetailPopupListener(final CheckinCompleteDetailListener listener) {
        this.detailListener = listener;
    }

}
