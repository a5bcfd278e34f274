/*
 * Shows progress toward a duplicate-stamp reward as a row of points, a train icon over the current
 * point and a text giving how many remain. applyStyle sets the balloon background and the
 * description size. setProgress loads the point and line bitmaps, pads the row so the points line
 * up under the train's center, and shifts the train one point-plus-line per step. It then rebuilds
 * the row with one DuplicatePointView per position.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;

public class StampProgressLayout extends RelativeLayout {

    FrameLayout bloomFrame;
    LinearLayout stampRow;
    TextView descriptionText;
    ImageView trainIcon;

    public StampProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs bloomFrame and descriptionText to be bound before it is called. Text sizes are in
     * raw pixels.
     */
    void applyStyle() {
        Bitmap bloomFrameBitmap = BitmapUtils.loadAssetFit(getContext(),
                "reward/wstamp_getbaloom_large.png", 0);
        bloomFrame.setBackground(new BitmapDrawable(getResources(), bloomFrameBitmap));

        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(28));
    }

    public void setProgress(int current, int total, int needed) {

        Bitmap iconWhite = BitmapUtils.loadAssetFit(getContext(),
                "reward/wstamp_ball_white.png", 0);
        Bitmap iconYellow = BitmapUtils.loadAssetFit(getContext(),
                "reward/wstamp_ball_yellow.png", 0);

        Bitmap trainBitmap = BitmapUtils.loadAssetFit(getContext(),
                "reward/wstamp_train.png", 0);

        Bitmap lineWhite = BitmapUtils.loadAssetFit(getContext(),
                "reward/wstamp_line_white.png", 0);
        Bitmap lineYellow = BitmapUtils.loadAssetFit(getContext(),
                "reward/wstamp_line_yellow.png", 0);

        trainIcon.setImageBitmap(trainBitmap);

        // Half the train width minus half the point width puts the first point's center under the
        // train's center: train 60, point 20 gives 30 - 10 = 20 on each side.
        LayoutUtil.setPadding(stampRow,
                trainBitmap.getWidth()/2 - iconWhite.getWidth()/2,
                0,
                trainBitmap.getWidth()/2 - iconWhite.getWidth()/2, 0);

        LayoutUtil.setOffset(trainIcon, (lineWhite.getWidth() + iconWhite.getWidth()) * (current - 1), 0);

        // The row is cleared first so repeated calls replace the points instead of appending to
        // them.
        stampRow.removeAllViews();
        // Counts run from 1 through total, one view each; a total of 0 or less adds no points.
        for (int i = 1; i < total + 1; i++) {
            StampCountView countView = DuplicatePointView.create(getContext());
            countView.setCount(i, current, total, iconWhite, iconYellow, lineWhite, lineYellow);
            stampRow.addView(countView);
        }

        // When the count is full, the description shows the whole total again: total 5 and current
        // 5 give 5 remaining, not 0. The train offset and point states above still used the
        // original current.
        if (current >= total) current = 0;

        // The resource string receives the remaining count and the needed count and is parsed as
        // HTML.
        descriptionText.setText(Html.fromHtml(getResources().getString(
                R.string.stamp_duplicate_description, (total - current), (needed))));
    }
}
