/*
 * Shows a tappable check-in image centred over a progress ring, using bitmaps sized with the
 * activity's display metrics. As the ring fills, the image shrinks during its last fifth. A
 * debounced tap stops the ring and hands this view to the hosting HomeActivity, which serves as
 * the CheckinStartListener.
 */
package jp.co.selsato.jrqapp.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.activity.HomeActivity;

public class GpsCheckinView extends FrameLayout {
    ProgressCircleView tripView;
    View checkinView;

    CheckinStartListener checkinListener;
    DisplayMetrics metrics;

    public GpsCheckinView(HomeActivity activity) {
        super(activity);

        checkinListener = activity;

        this.metrics = activity.metrics;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        checkinView = new View(activity);
        Bitmap b = BitmapUtils.loadAssetFitMetrics(getContext(), "checkin/gps_checkin.png", metrics, 0);
        checkinView.setBackground(new BitmapDrawable(getResources(), b));

        // Starts at 80%; once progress passes 0.8, the ring's update callback resets it to 100%
        // and shrinks it back to 80%.
        checkinView.setScaleX(0.8f);
        checkinView.setScaleY(0.8f);

        params.width = b.getWidth();
        params.height = b.getHeight();

        checkinView.setLayoutParams(params);

        checkinView.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View view) {
                if (tripView != null) {
                    tripView.stop();
                }

                // Passes this GpsCheckinView, so the activity receives the view that started the
                // check-in.
                checkinListener.onCheckinStartClick(GpsCheckinView.this);
            }
        }));

        addView(checkinView);

        tripView = new ProgressCircleView(activity);
        tripView.setLayoutParams(new FrameLayout.LayoutParams(
                0,
                0,
                Gravity.CENTER));

        // This bitmap is loaded only for its width, which becomes the ring size.
        b = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_under.png", metrics, 0);
        tripView.setSize(b.getWidth());

        tripView.setOnUpdateListener(new ProgressCircleView.OnUpdateListener() {
            @Override
            public void onProgressChanged(float progress) {
                // Scale is (1 - progress) + 0.8: at 0.8 it jumps to 1.0, at 0.9 it is 0.9, and at
                // 1.0 it is back to 0.8. Below 0.8 the scale is left unchanged.
                if (progress >= 0.8) {
                    checkinView.setScaleX((1 - progress) + 0.8f);
                    checkinView.setScaleY((1 - progress) + 0.8f);
                }
            }
        });

        // Uses LayoutUtil's own display metrics, not the activity metrics used for the bitmaps.
        tripView.setPadding(LayoutUtil.dpToPx(60f, LayoutUtil.displayMetrics));
        tripView.startWithDuration( 1);

        addView(tripView);
    }

    public void pauseTripAnimation() {
        tripView.stop();
    }

    public void resumeTripAnimation() {
        tripView.start();
    }

    public interface CheckinStartListener {
        void onCheckinStartClick(View view);
    }
}
