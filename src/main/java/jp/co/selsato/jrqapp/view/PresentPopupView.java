/*
 * Shows the detail card for one PresentItem. A header bar holds a fixed title. The body holds the
 * present image, scaled to a density-dependent target width, followed by a points-required label
 * and the item's title, winning number and description, stacked vertically. The popup inflates
 * view_present_popup, swallows all touches on its base so nothing behind it reacts, and starts its
 * scale-in animation as soon as it is constructed. onMeasure fixes its own size from the header
 * and body background bitmaps, not from its content or parent.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.PresentActivity;
import jp.co.selsato.jrqapp.data.PresentItem;

public class PresentPopupView extends FrameLayout {

    public FrameLayout baseLayout;
    public FrameLayout itemLayout;

    /**
     * Width of the header background; the body background is never consulted for width.
     */
    int measuredWidth;
    /**
     * Header height plus body height, summed in the constructor.
     */
    int measuredHeight;

    public PresentPopupView(final PresentActivity activity, Bitmap bitmap, PresentItem item, int unusedCount) {
        super(activity);

        baseLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.view_present_popup, this);
        baseLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        itemLayout = findViewById(R.id.item_fl);

        // ----------------------------------------------------------------------------------------
        // ヘッダー;
        Bitmap headBitmap = BitmapUtils.loadAssetFit(getContext(), "present/Presentdetail_back_head.png", 0);
        findViewById(R.id.head_fl).setBackground(new BitmapDrawable(getResources(), headBitmap));
        LayoutUtil.setSize(findViewById(R.id.head_fl), headBitmap.getWidth(), headBitmap.getHeight());
        measuredWidth = headBitmap.getWidth();
        measuredHeight = headBitmap.getHeight();

        // テキストセット/
        ((TextView)findViewById(R.id.present_detail_title_tv)).setText("プレゼント詳細");
        ((TextView)findViewById(R.id.present_detail_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(30));
        // Moves the title down by 45 base units scaled with widthRatio.
        LayoutUtil.setOffset(findViewById(R.id.present_detail_title_tv), 0, LayoutUtil.scaleRelative(45, LayoutUtil.widthRatio));

        // ----------------------------------------------------------------------------------------
        // ボディ;

        // MAXサイズから推測したプレゼントのサイズ;
        float scale = (LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 1017.0f : 614.0f) * LayoutUtil.baseScale / bitmap.getWidth();
        // Multiplying by the width cancels the division, so maxWidth is the target width truncated
        // to int (614 in the example), whatever the image's own size.
        int maxWidth = (int)(bitmap.getWidth() * scale);

        Bitmap bodyBitmap = BitmapUtils.loadAssetFit(getContext(), "present/Presentdetail_back_body.png", 0);
        itemLayout.setBackground(new BitmapDrawable(getResources(), bodyBitmap));
        measuredHeight += bodyBitmap.getHeight();

        // プレゼントアイテム;
        LinearLayout presentView = new LinearLayout(getContext());
        // The column is maxWidth wide and centred horizontally, so every row below it is limited
        // to the image width.
        presentView.setLayoutParams(new LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        LayoutUtil.setOffset(presentView, 0, LayoutUtil.scaleRelative(5, LayoutUtil.heightRatio));
        presentView.setOrientation(LinearLayout.VERTICAL);
        itemLayout.addView(presentView);

        // Using the same scale keeps the aspect ratio; a 200 px tall image at scale 2.0 becomes
        // 400 px tall.
        int fitHeight = (int)(bitmap.getHeight() * scale);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(maxWidth, fitHeight);
        View view = new View(getContext());
        view.setBackground(new BitmapDrawable(getResources(), bitmap));
        view.setLayoutParams(imageParams);
        presentView.addView(view);

        // 獲得ポイント;
        Bitmap nameBackBitmap = BitmapUtils.loadAssetFit(getContext(), "present/Present_back3.png", 0);
        FrameLayout nameBackLayout = new FrameLayout(getContext());
        // The label frame takes exactly the size of its background bitmap, with the padding values
        // 25 and 20 applied inside it.
        nameBackLayout.setLayoutParams(new LinearLayout.LayoutParams(nameBackBitmap.getWidth(), nameBackBitmap.getHeight()));
        LayoutUtil.setPadding(nameBackLayout, 25, 20);
        nameBackLayout.setBackground(new BitmapDrawable(getResources(), nameBackBitmap));
        presentView.addView(nameBackLayout);

        TextView usedCountText = new TextView(getContext());
        // unusedCount selects which threshold field is shown. Values 1 to 5 pick pointsRequired
        // through pointsRequired5; every other value, including 0, negatives and 6 or more, falls
        // through to pointsRequired6. For example, unusedCount 3 shows pointsRequired3 followed by
        // 以上.
        if(unusedCount == 1) {
            usedCountText.setText("期間内獲得ポイント：" + item.pointsRequired + "以上");
        }else if(unusedCount == 2){
            usedCountText.setText("期間内獲得ポイント：" + item.pointsRequired2 + "以上");
        }else if(unusedCount == 3){
            usedCountText.setText("期間内獲得ポイント：" + item.pointsRequired3 + "以上");
        }else if(unusedCount == 4){
            usedCountText.setText("期間内獲得ポイント：" + item.pointsRequired4 + "以上");
        }else if(unusedCount == 5){
            usedCountText.setText("期間内獲得ポイント：" + item.pointsRequired5 + "以上");
        }else{
            usedCountText.setText("期間内獲得ポイント：" + item.pointsRequired6 + "以上");
        }
        usedCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(20));
        usedCountText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
        usedCountText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        nameBackLayout.addView(usedCountText);

        // タイトルテキスト:
        TextView titleText = new TextView(getContext());
        titleText.setText(item.title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(28));
        titleText.setTextColor(Color.rgb(0x63, 0x3e, 0x2b));
        titleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The title is held to one line and cut with an ellipsis at the end when it is too long
        // for the column; the winning number and description have no such limit and may wrap.
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutUtil.setMargins(titleText, 25, 20, 25, 0);
        presentView.addView(titleText);

        // ステートタイトルテキスト:
        TextView winningNumberText = new TextView(getContext());
        winningNumberText.setText(item.winningNumber);
        winningNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(28));
        winningNumberText.setTextColor(Color.rgb(0x63, 0x3e, 0x2b));
        winningNumberText.setTypeface(Typeface.DEFAULT_BOLD);
        winningNumberText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutUtil.setMargins(winningNumberText, 25, 5, 25, 0);
        presentView.addView(winningNumberText);

        // 説明テキスト:
        TextView descriptionText = new TextView(getContext());
        descriptionText.setText(item.description);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(26));
        descriptionText.setTextColor(Color.rgb(0x63, 0x3e, 0x2b));
        descriptionText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutUtil.setMargins(descriptionText, 25, 50, 25, 0);
        presentView.addView(descriptionText);

        PropertyValuesHolder scaleResumePropX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder scaleResumePropY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        // Runs from the constructor with the same 300 ms overshoot scale-in that PopupView2 uses,
        // so no separate open call exists.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.popup_fl), scaleResumePropX, scaleResumePropY);
        animator.setDuration(300);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();

    }

    /**
     * Children are measured by super, then the size is replaced with measuredWidth by
     * measuredHeight, ignoring the parent's constraints.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
