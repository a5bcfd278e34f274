/*
 * Builds a fixed-size popup showing the user's stamp counts, ride count and reward point totals
 * with their periods. All values are read once from the activity's userData in the constructor.
 * The layout is inflated into the view and the popup asset becomes the background. The asset's
 * pixel size is kept in bgWidth and bgHeight so onMeasure can force the view to exactly that size.
 * When loggedIn is false the ride, points and balance counts show "0", while the stamp counts and
 * date ranges are still filled from userData.
 */
package jp.co.selsato.jrqapp.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.BaseActivity;
import app.checkin.constants.AppMessages;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

public class AppHistoryView extends RelativeLayout {
    /**
     * Pixel size of the loaded popup background, set in the constructor and used by onMeasure, so
     * the view's size follows the asset rather than the inflated layout.
     */
    int bgWidth;
    int bgHeight;

    @SuppressLint("SetTextI18n")
    public AppHistoryView(BaseActivity activity, boolean loggedIn) {
        super(activity);

        LayoutInflater.from(getContext()).inflate(R.layout.view_app_history, this);

        // The popup image comes from assets through BitmapUtils.loadAssetFit, and its dimensions,
        // not the layout's, become the view's measured size.
        Bitmap popupBg = BitmapUtils.loadAssetFit(getContext(), "home/status/app_use_popup.png", 0);
        bgWidth = popupBg.getWidth();
        bgHeight = popupBg.getHeight();

        setBackground(new BitmapDrawable(getResources(), popupBg));

        // The stamp row uses the NoMarginNoPadding view types, whose setTextSize is called with
        // plain numbers, while the TextViews below get pixel sizes from LayoutUtil.scaledTextSize.
        NoMarginNoPaddingNumberView myStampCountView = findViewById(R.id.my_all_stamp_count_tv);
        NoMarginNoPaddingKanjiView myStampUnitView = findViewById(R.id.my_all_stamp_unit_tv);
        NoMarginNoPaddingNumberView myStampSlashView = findViewById(R.id.my_all_stamp_slash_tv);
        NoMarginNoPaddingKanjiView allStampLabelView = findViewById(R.id.all_stamp_tv);
        NoMarginNoPaddingNumberView allStampCountView = findViewById(R.id.all_stamp_count_tv);
        NoMarginNoPaddingKanjiView allStampUnitView = findViewById(R.id.all_stamp_unit_tv);

        TextView totalRideCountView = findViewById(R.id.total_ride_count_tv);
        TextView totalRideUnitView = findViewById(R.id.total_ride_unit_tv);
        TextView totalRideDateView = findViewById(R.id.total_ride_date);

        TextView totalErailCountView = findViewById(R.id.total_erail_count_tv);
        TextView totalErailUnitView = findViewById(R.id.total_erail_unit_tv);
        TextView totalErailDateView = findViewById(R.id.total_erail_date);
        TextView totalErailNoticeView = findViewById(R.id.total_erail_notice);
        TextView balanceErailCountView = findViewById(R.id.balance_erail_count_tv);
        TextView balanceErailUnitView = findViewById(R.id.balance_erail_unit_tv);

        // Stamp counts are filled whatever loggedIn is, laid out as the owned count and unit, a
        // slash, then the label, total count and unit.
        myStampCountView.setNumber(String.valueOf(activity.userData.getAllStampCount()));
        myStampCountView.setTextSize(60);
        myStampUnitView.setText("個　");
        myStampUnitView.setTextSize(30);
        myStampSlashView.setNumber("/");
        myStampSlashView.setTextSize(30);
        allStampLabelView.setText("全");
        allStampLabelView.setTextSize(20);
        allStampCountView.setNumber(String.valueOf(activity.userData.getTotalStampCount()));
        allStampCountView.setTextSize(28);
        allStampUnitView.setText("個");
        allStampUnitView.setTextSize(20);

        // The %1$,3d format inserts the locale's grouping separator and left-pads to width 3, so
        // 1234 gives "1,234" and 5 gives "  5"; a logged-out user sees "0" without padding.
        totalRideCountView.setText(loggedIn ? String.format("%1$,3d", activity.userData.getRideCount()) : "0");
        totalRideCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(60));
        totalRideUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(30));

        // The period is the start value, a wave dash (U+301C), then the end value, concatenated
        // from userData even when the user is not logged in.
        totalRideDateView.setText("集計期間：" + activity.userData.getRideStartDate() + "\u301c" + activity.userData.getRideEndDate());
        totalRideDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(20));

        totalErailCountView.setText(loggedIn ? String.format("%1$,3d", activity.userData.getRewardPoints()) : "0");
        totalErailCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(60));
        totalErailUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(30));

        totalErailDateView.setText("集計期間：" + activity.userData.getErailStartDate() + "\u301c" + activity.userData.getErailEndDate());
        totalErailDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(20));
        totalErailNoticeView.setText(AppMessages.pointsTargetNote);
        totalErailNoticeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(16));

        if (loggedIn) {
            // The hidden-balance placeholder appears only when loggedIn is true.
            if (activity.userData.isReservationFlag()) {
                // With the reservation flag set, " - " replaces the balance number.
                balanceErailCountView.setText(" - ");
            } else {
                balanceErailCountView.setText(String.format("%1$,3d", activity.userData.getBalanceErailCount()));
            }
        } else {
            balanceErailCountView.setText("0");
        }
        balanceErailCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(60));
        balanceErailUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(30));

        LinearLayout stampCountL = findViewById(R.id.stamp_count_ll);
        LinearLayout totalRideL = findViewById(R.id.total_ride_ll);
        LinearLayout totalErailL = findViewById(R.id.total_erail_ll);
        LinearLayout balanceErailL = findViewById(R.id.balance_erail_ll);

        // Each block is placed at x 0 with a y offset from LayoutUtil.scale on the horizontal
        // axis: a base of 200 for the stamp row and 100 for the other three.
        LayoutUtil.setPosition(stampCountL, 0, LayoutUtil.scale(200, LayoutUtil.HORIZONTAL));
        LayoutUtil.setPosition(totalRideL, 0, LayoutUtil.scale(100, LayoutUtil.HORIZONTAL));
        LayoutUtil.setPosition(totalErailL, 0, LayoutUtil.scale(100, LayoutUtil.HORIZONTAL));
        LayoutUtil.setPosition(balanceErailL, 0, LayoutUtil.scale(100, LayoutUtil.HORIZONTAL));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still runs so the children get measured; the result is then replaced by
        // the background bitmap's size, so the parent's measure specs never change this view's
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(bgWidth, bgHeight);
    }
}
