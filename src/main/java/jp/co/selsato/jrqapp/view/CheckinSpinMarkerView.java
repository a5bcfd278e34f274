/*
 * Plays a 32-frame spin from asset bitmaps. The constructor loads the frames, and startSpin
 * schedules a timer that posts a redraw about every 16 ms to the main thread. onDraw picks a frame
 * from a counter that rises by one per draw. After spinDuration × 60 draws the timer is cancelled
 * and the last frame stays on screen. The view measures itself to the size of the first frame.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.BitmapUtils;

public class CheckinSpinMarkerView extends View {
    Paint paint;

    List<Bitmap> frames;
    Timer timer;
    int frameIndex = 0;
    /**
     * Seconds; spinDuration * 60 is the number of draws the spin lasts, matching roughly 60
     * redraws per second from the 16 ms timer.
     */
    float spinDuration;
    boolean isFinished = false;

    public CheckinSpinMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        frames = new ArrayList<>();
        // フレーム読み込み
        Thread loadThread = new Thread(() -> {
            for (int i = 1; i < 33; i++) {
                frames.add(BitmapUtils.loadAssetFit(getContext(), String.format("checkin/map/spin/check_%04d.png", i), 0));
            }
        });
        loadThread.start();
        // onMeasure and onDraw read the frames, so they must all be loaded before the view is used.
        try {
            loadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void stopSpin() {
        try {
            timer.cancel();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startSpin(float duration) {
        // durationは秒を指定
        spinDuration = duration;
        isFinished = false;

        // Cancel any earlier timer first, so that only one task keeps redrawing.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new SpinRedrawTask(), 0, 16);
        frameIndex = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (timer != null) {
            // 終了判定
            if (frameIndex >= spinDuration * 60) {
                timer.cancel();
                isFinished = true;
            } else {
                canvas.drawColor(Color.argb(0, 0, 0, 0));
                // Spreads the draws evenly over the frames: a 2 s spin gives 120 draws, each frame
                // lasts 120 / 32 = 3.75 draws, and draw 119 maps to frame 31, the last.
                int thisFrame = (int) (frameIndex / (spinDuration * 60 / frames.size()));
                canvas.drawBitmap(frames.get(thisFrame), 0, 0, paint);
            }
            // 終了後は最終フレームに差替え
            if (isFinished) {
                canvas.drawColor(Color.argb(0, 0, 0, 0));
                canvas.drawBitmap(frames.get(frames.size() - 1), 0, 0, paint);
            }
            frameIndex++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(frames.get(0).getWidth(), frames.get(0).getHeight());
    }

    /**
     * Runs on the Timer's background thread, so invalidate is posted to the main looper instead of
     * being called directly.
     */
    class SpinRedrawTask extends TimerTask {

        @Override
        public void run() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    invalidate();
                }
            });
        }
    }
}
