/*
 * Shows a stamp that was earned again: two framed panels with the stamp image, its name, the
 * duplicate count over the total badge count, a description and an optional link icon. applyLayout
 * sizes the frames from their background bitmaps and sets scaled text sizes, so it needs the child
 * fields already assigned by a subclass. bindStamp then fills the content from a StampData and the
 * badge total from AppDataStore. A click on the link icon passes the stamp's URL to the listener
 * set through setOnStampInfoDuplicateViewListener.
 */
package jp.co.selsato.jrqapp.view.stampduplicate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.data.AppDataStore;
import jp.co.selsato.jrqapp.data.StampData;

public class StampDuplicateView extends RelativeLayout {
    public interface OnLinkClickListener {
        void onLinkClick(String linkUrl);
    }

    /**
     * Package-private so the subclass can assign them after looking them up. They stay null until
     * then.
     */
    FrameLayout upperFrame;
    ImageView stampImage;
    TextView stampNameText;
    FrameLayout countFrame;
    TextView countTitleText;
    TextView countText;
    TextView maxCountText;
    RelativeLayout lowerFrame;
    TextView descriptionText;
    ImageView infoIcon;

    public StampDuplicateView(Context context) {
        super(context);
    }

    /**
     * Each frame takes its background bitmap's pixel width and height, so the frame size follows
     * the asset. Text sizes are passed as pixels computed by LayoutUtil.scaledTextSize from a base
     * value, such as 28 for the name and 40 for the count.
     */
    void applyLayout() {
        //上段の背景
        Bitmap upperFrameBmp = BitmapUtils.loadAssetFit(getContext(), "stamp/duplicate/acquisition_dialog_upper.png", 0);
        upperFrame.setBackground(new BitmapDrawable(getResources(), upperFrameBmp));
        LayoutUtil.setSize(upperFrame, upperFrameBmp.getWidth(), upperFrameBmp.getHeight());

        //下段の背景
        Bitmap lowerFrameBmp = BitmapUtils.loadAssetFit(getContext(), "stamp/duplicate/acquisition_dialog_lower.png", 0);
        lowerFrame.setBackground(new BitmapDrawable(getResources(), lowerFrameBmp));
        LayoutUtil.setSize(lowerFrame, lowerFrameBmp.getWidth(), lowerFrameBmp.getHeight());
        
        //獲得数の背景
        Bitmap countFrameBmp = BitmapUtils.loadAssetFit(getContext(), "stamp/duplicate/acquisition_earned_flame.png", 0);
        countFrame.setBackground(new BitmapDrawable(getResources(), countFrameBmp));
        LayoutUtil.setSize(countFrame, countFrameBmp.getWidth(), countFrameBmp.getHeight());
        //スタンプ名
        stampNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(28));
        //獲得数ラベル
        countTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(24));
        //獲得数
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(40));
        //スタンプ最大数
        maxCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(24));

        //スタンプ画像
        LayoutUtil.setPosition(stampImage, 0, 80);
        // The description uses the same base size, 24, as the count label and the maximum count.
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(24));
    }

    /**
     * Precondition: the child fields are set and applyLayout has run. The image is loaded from
     * stamp.fileName under "collection/".
     */
    public void bindStamp(final StampData stamp, AppDataStore data) {
        //スタンプ画像
        Bitmap stampBmp = BitmapUtils.loadFileFit(getContext(), "collection/" + stamp.fileName, 0);
        stampImage.setImageBitmap(stampBmp);
        //スタンプ名
        stampNameText.setText(stamp.name);
        //重複獲得数ラベル
        countTitleText.setText("重複獲得数 ");
        //重複獲得数
        countText.setText(String.valueOf(stamp.amount));
        //バッチ総数
        maxCountText.setText(String.format("/%d個", data.getBadgeCount()));
        //説明意文
        descriptionText.setText(stamp.explainText);

        // When linkUrl is null or empty, the icon gets no new drawable or click handler here.
        if (!TextUtils.isEmpty(stamp.linkUrl)) {
            //URLボタン
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The negated attribute matches the not-pressed state, so the two entries never
            // overlap.
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "stamp/acquisition_stamp.png", 0)));
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "stamp/acquisition_stamp_on.png", 0)));
            infoIcon.setImageDrawable(stateListDrawable);
            infoIcon.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
                @Override
                public void onDebouncedClick(View v) {
                    //リンクURLボタン押下
                    if (linkListener != null) {
                        linkListener.onLinkClick(stamp.linkUrl);
                    }
                }
            }));
        }
    }

    /**
     * Stays null until set; clicks are ignored while it is null.
     */
    private StampDuplicateView.OnLinkClickListener linkListener;

    public void setOnStampInfoDuplicateViewListener(StampDuplicateView.OnLinkClickListener listener) {
        linkListener = listener;
    }
}
