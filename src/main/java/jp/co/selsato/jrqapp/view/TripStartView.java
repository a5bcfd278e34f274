/*
 * Holds a centred start button image with a ProgressCircleView over it, sized from the dial image.
 * Progress starts in the constructor with a duration of 1.0, and once it reaches 0.8 the button's
 * scale follows it, jumping from its initial 0.8 to 1.0 and shrinking back to 0.8 as progress
 * reaches 1. A debounced tap stops the progress and calls the host HomeActivity through
 * OnTripStartClickListener. stopProgress and restartProgress let the host pause and resume the
 * circle.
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

public class TripStartView extends FrameLayout {

    ProgressCircleView progressView;

    OnTripStartClickListener tripStartListener;

    View startButton;

    DisplayMetrics displayMetrics;

    public TripStartView(HomeActivity context) {
        super(context);

        // Compiles only because HomeActivity implements OnTripStartClickListener.
        tripStartListener = context;
        displayMetrics = context.metrics;

        LayoutParams layoutParamsCircle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        startButton = new View(context);
        Bitmap startBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_start.png", displayMetrics, 0);
        startButton.setBackground(new BitmapDrawable(getResources(), startBitmap));

        startButton.setScaleX(0.8f);
        startButton.setScaleY(0.8f);

        // Pixel size of the bitmap replaces WRAP_CONTENT.
        layoutParamsCircle.width = startBitmap.getWidth();
        layoutParamsCircle.height = startBitmap.getHeight();

        startButton.setLayoutParams(layoutParamsCircle);
        startButton.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View view) {
                // progressView is assigned further down the constructor, after this listener is
                // created.
                if (progressView != null) {
                    progressView.stop();
                }
                tripStartListener.onTripStartClick(TripStartView.this);
            }
        }));

        this.addView(startButton);


        progressView = new ProgressCircleView(context);
        LayoutParams layoutParamsProgress = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Params start at 0 by 0; setSize is then given the dial image's width in pixels.
        layoutParamsProgress.width = 0;
        layoutParamsProgress.height = 0;
        progressView.setLayoutParams(layoutParamsProgress);

        Bitmap underBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_under.png", displayMetrics, 0);
        progressView.setSize(underBitmap.getWidth());

        progressView.setOnUpdateListener(new ProgressCircleView.OnUpdateListener() {
            @Override
            public void onProgressChanged(float progress) {
                // From 0.8 on, scale = (1 - progress) + 0.8, so progress 0.8 gives 1.0, 0.9 gives
                // 0.9 and 1.0 gives 0.8.
                if(progress >= 0.8f) {
                    float p = 1.0f - progress;
                    float scale = p / 1.0f + 0.8f;

                    startButton.setScaleX(scale);
                    startButton.setScaleY(scale);
                }
            }
        });

        progressView.setPadding(LayoutUtil.toPx(60, LayoutUtil.widthRatio));

        // Started before the view is added to this frame.
        progressView.startWithDuration(1.0f);

        this.addView(progressView);
    }

    public void stopProgress() {
        progressView.stop();
    }

    public void restartProgress() {
        progressView.start();
    }

    public interface OnTripStartClickListener {
        void onTripStartClick(View v);
    }

}
