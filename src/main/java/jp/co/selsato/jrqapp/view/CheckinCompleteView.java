/*
 * Builds the check-in "all clear" popup from an inflated layout: a title band and a body panel
 * whose background bitmaps fix the popup's size, a campaign image cropped to a gradation asset's
 * ratio, the campaign name, a message, and one bottom button. The constructor does all setup,
 * choosing every bitmap and text at that moment from the campaign and the hasSubscription flag.
 * The button reports either onApply with the campaign or onClose. It goes through a listener that
 * is read only at tap time, so it can be set after construction, and taps do nothing while it is
 * null. onMeasure then forces the size summed from the two backgrounds.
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

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinCampaign;

import app.checkin.constants.AppMessages;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

/**
 * チェックイン完了詳細ポップアップ
 *
 */
public class CheckinCompleteView extends RelativeLayout {

    /**
     * Width of the title background only. The body background's width is never added or compared,
     * so the popup is exactly as wide as the title image.
     */
    int contentWidth;
    /**
     * Title height plus body height. For a 600×120 title and a 600×700 body, onMeasure reports
     * 600×820.
     */
    int contentHeight;

    // チェックイン詳細ポップアップダイアログリスナー
    private CheckinCompleteListener listener;

    /**
     * hasSubscription matters only when campaign.subscriptionEnabled is true. With it off, the
     * button becomes an OK button whatever the flag says.
     */
    public CheckinCompleteView(Context context, final CheckinCampaign campaign, boolean hasSubscription) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.dialog_checkin_complete_detail, this);

        // タイトルエリア
        Bitmap titleBmp = BitmapUtils.loadAssetFit(context, "checkin/popup/congratulations_back_title.png", 0);
        View titleFl = findViewById(R.id.dialog_checkin_complete_detail_title_fl);
        titleFl.setBackground(new BitmapDrawable(getResources(), titleBmp));

        // The title band is sized to its background bitmap, and that bitmap's size also starts the
        // popup's reported width and height.
        LayoutUtil.setSize(titleFl, titleBmp.getWidth(), titleBmp.getHeight());
        contentWidth = titleBmp.getWidth();
        contentHeight= titleBmp.getHeight();

        // ボディーエリア
        Bitmap bodyBmp = BitmapUtils.loadAssetFit(context, "checkin/popup/congratulations_back_body.png", 0);
        View bodyRl = findViewById(R.id.dialog_checkin_stamp_detail_body_rl);
        bodyRl.setBackground(new BitmapDrawable(getResources(), bodyBmp));

        LayoutUtil.setSize(bodyRl, bodyBmp.getWidth(), bodyBmp.getHeight());
        contentHeight = contentHeight + bodyBmp.getHeight();

        // タイトルテキスト
        TextView titleTv = (TextView) findViewById(R.id.dialog_checkin_complete_detail_title_tv);
        titleTv.setText(AppMessages.checkinAllClear);
        // COMPLEX_UNIT_PX makes TextView take the value from LayoutUtil.textSize as raw pixels,
        // with no further scaling.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(32));
        LayoutUtil.setMargins(titleTv, 0, 0, 0, 27);

        // 画像比率
        Bitmap gradationBmp = BitmapUtils.loadAssetFit(context, "checkin/popup/gpsdetails_gradation.png", 0);
        // Only the gradation's dimensions are used. They set the crop ratio below and the campaign
        // image view's size.
        int gradationW = gradationBmp.getWidth();
        int gradationH = gradationBmp.getHeight();

        // キャンペーン画像
        Bitmap bitmap = BitmapUtils.loadFileFit(context, "checkin_campaign/" + campaign.imageFileName, 0);
        // Crop the top of the campaign image to the gradation image's aspect ratio. For a 600×300
        // gradation and a 500 px wide image, newHeight is 250, giving a 500×250 crop. An image
        // shorter than that is kept whole.
        float bitmapWidth = (float)bitmap.getWidth();
        float newHeight = Math.min((bitmapWidth / (float)gradationW) * gradationH, bitmap.getHeight());
        Bitmap croppedBmp = Bitmap.createBitmap(bitmap, 0, 0, (int)bitmapWidth, (int)newHeight);
        ImageView campaignIv = (ImageView) findViewById(R.id.dialog_checkin_complete_detail_iv);
        campaignIv.setImageBitmap(croppedBmp);
        View iv = findViewById(R.id.dialog_checkin_complete_detail_iv);
        // The view takes the gradation size, which has the same ratio as the crop unless the
        // image was kept whole.
        LayoutUtil.setSize(iv, gradationW, gradationH);


        // タイトル画像
        View titleIv = findViewById(R.id.dialog_checkin_complete_detail_title_iv);
        Bitmap congratulationsBmp = BitmapUtils.loadAssetFit(getContext(), "checkin/popup/congratulations.png",  0);
        titleIv.setBackground(new BitmapDrawable(getResources(), congratulationsBmp));
        LayoutUtil.setOffset(titleIv, 0, 40);

        // キャンペーン名
        TextView nameTv = (TextView) findViewById(R.id.dialog_checkin_complete_detail_campaign_name_tv);
        nameTv.setText(campaign.name);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(24));
        LayoutUtil.setMargins(nameTv, 60, 40, 60, 0);

        // 説明文
        TextView descriptionTv = (TextView) findViewById(R.id.dialog_checkin_complete_detail_campaign_description_tv);
        // This default message is kept only when campaign.subscriptionEnabled is false, because
        // the branch below replaces it.
        descriptionTv.setText(AppMessages.checkinAllClearCongrats);
        descriptionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(24));
        LayoutUtil.setMargins(descriptionTv, 60, 10, 60, 0);

        // There are three outcomes. Subscription enabled, with hasSubscription and
        // campaign.isClear both true, gives an active apply button. Subscription enabled otherwise
        // shows the btn_oubo_on image with no touch listener, so taps do nothing. Subscription
        // disabled gives an OK button that calls onClose.
        if (campaign.subscriptionEnabled) {
            // 申込がある場合

            descriptionTv.setText(AppMessages.checkinAllClearDone);

            // 応募ボタン
            final View applyIv = findViewById(R.id.dialog_checkin_complete_detail_campaign_apply_btn_iv);

            // 応募可能
            if (hasSubscription && campaign.isClear) {

                Bitmap applyBmp = BitmapUtils.loadAssetFit(getContext(), "checkin/campaign_detail/btn_oubo.png", 0);
                applyIv.setBackground(new BitmapDrawable(getResources(), applyBmp));

                // ButtonTouchListener gets the normal and the _on asset paths, and the callback
                // looks up listener only when the button is tapped.
                applyIv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {

                    @Override
                    public void onClick(View view) {

                        if (listener != null)
                            listener.onApply(campaign);
                    }
                }, "checkin/campaign_detail/btn_oubo.png",
                        "checkin/campaign_detail/btn_oubo_on.png", 0));
            } else {
                // 応募不可
                Bitmap applyBmp = BitmapUtils.loadAssetFit(getContext(), "checkin/campaign_detail/btn_oubo_on.png", 0);
                applyIv.setBackground(new BitmapDrawable(getResources(), applyBmp));
            }

            LayoutUtil.setMargins(findViewById(R.id.dialog_checkin_complete_detail_campaign_apply_btn_iv), 0, 0, 0, 60);

        } else {

            // 応募ボタン→OKボタンに差し替え
            final View applyIv = findViewById(R.id.dialog_checkin_complete_detail_campaign_apply_btn_iv);
            Bitmap applyBmp = BitmapUtils.loadAssetFit(getContext(), "checkin/popup/btn_ok.png", 0);
            applyIv.setBackground(new BitmapDrawable(getResources(), applyBmp));
            applyIv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {

                @Override
                public void onClick(View view) {

                    if (listener != null)
                        listener.onClose();
                }
            }, "checkin/popup/btn_ok.png",
                    "checkin/popup/btn_ok_on.png", 0));

            LayoutUtil.setMargins(findViewById(R.id.dialog_checkin_complete_detail_campaign_apply_btn_iv), 0, 0, 0, 60);

        }
    }

    /**
     * super.onMeasure measures the children first. The popup's own size is then replaced by the
     * content size, whatever the parent's measure specs ask for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(contentWidth, contentHeight);
    }


    /**
     * チェックイン詳細ポップアップダイアログリスナー
     */
    public interface CheckinCompleteListener {

        /**
         * Reached only from the OK button, which exists only when campaign.subscriptionEnabled is
         * false.
         */
        void onClose();

        /**
         * 応募するボタン押下時処理
         */
        void onApply(CheckinCampaign campaign);

    }

    /**
     * チェックイン詳細ポップアップダイアログリスナー
     *
     * @param listener
     */
    public void setOnCheckinCompleteDetailPopupListener(CheckinCompleteListener listener) {
        // Can be called any time after construction. The next tap sees the new listener, and null
        // makes taps no-ops.
        this.listener = listener;
    }

}
