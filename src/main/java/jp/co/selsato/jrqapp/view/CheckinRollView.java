/*
 * Plays a one-shot spinning pin animation on a transparent SurfaceView drawn above other views.
 * loadFrames decodes the 44 frame images on a new thread, reports onFramesLoaded and draws frame
 * 0. startSpin then runs a Timer that draws one frame per tick and posts onMidpoint and onFinish
 * to the main thread. Each tick reads from the frames map, so frames must be loaded first for the
 * spin to show anything.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.util.BitmapUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CheckinRollView extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder holder;
    /**
     * Keyed 0 to frameCount - 1; the loader thread fills it and the timer thread reads it.
     */
    HashMap<Integer, Bitmap> frames;

    /**
     * Counts timer ticks; a run ends when it reaches 60 * spinCycles, which is 180.
     */
    int frame = 0;
    int frameCount = 44;
    float spinCycles = 3;
    boolean midpointNotified = false;
    /**
     * At 16 ms per tick, the 180 ticks take at least about 2.9 s; Timer.schedule uses fixed delay,
     * so late ticks push the end back.
     */
    long frameIntervalMs = 16;

    Timer timer;

    CheckinRollListener rollListener;

    public interface CheckinRollListener {
        public void onFramesLoaded();
        public void onMidpoint();
        public void onFinish();
    }

    public CheckinRollView(Context context) {
        super(context);

        holder = getHolder();
        holder.addCallback(this);
        // The translucent format plus setZOrderOnTop lets cleared pixels show the views
        // underneath.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        frames = new HashMap<Integer, Bitmap>();
    }

    public void loadFrames() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Asset names are 1-based and four-digit padded (0001 to 0044), but each frame is
                // stored at index i - 1.
                for (int i=1; i<=frameCount; i++) {
                    Bitmap b = BitmapUtils.loadAssetFit(getContext(),
                            String.format("checkin/train/pin_white_spin_%04d.png", i),
                            0);
                    frames.put(i - 1, b);
                }

                // Called on the loader thread, not posted to the main thread like the other two
                // callbacks.
                if (rollListener != null) {
                    rollListener.onFramesLoaded();
                }

                try {
                    // If this draw fails it is only logged; frame 0 is drawn again on the first
                    // spin tick.
                    Canvas canvas = holder.lockCanvas();
                    Paint p = new Paint();
                    p.setStyle(Paint.Style.FILL);
                    // background
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // draw bitmap
                    canvas.drawBitmap(frames.get(0), 0, 0, p);
                    holder.unlockCanvasAndPost(canvas);
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

        thread.start();
    }

    public void startSpin() {
        timer = new Timer();
        // The first tick runs at once, then each later one runs frameIntervalMs after the previous
        // one finishes.
        timer.schedule(new SpinTimerTask(), 0, frameIntervalMs);
    }

    public void setOnCheckinRollListener(CheckinRollListener listener) {
        this.rollListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    class SpinTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Each frame is held for 60/(44/3) ≈ 4.09 ticks. Over the 180 ticks of a run,
                // frameIndex goes 0 to 43 (tick 179 gives 43.75 → 43), so the 44 frames play once.
                int frameIndex = (int)(frame / (60f/(frameCount/spinCycles)));
                Canvas canvas = holder.lockCanvas();
                try{
                    Paint p = new Paint();
                    p.setStyle(Paint.Style.FILL);
                    // Background
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // draw bitmap
                    canvas.drawBitmap(frames.get(frameIndex), 0, 0, p);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                finally {
                    // Placed in finally so the locked canvas is posted even when drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }

                frame++;

                // frameIndex first reaches 35 at tick 144 (144/4.09 ≈ 35.2) and stays there for
                // several ticks. The flag keeps onMidpoint to a single call.
                if (frameIndex == 35 && !midpointNotified) {
                    midpointNotified = true;

                    if (rollListener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override public void run()
                            {
                                rollListener.onMidpoint();
                            }
                        });
                    }
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Sits outside the try, so the end check runs even when a tick throws. Cancelling from
            // inside the task stops further ticks, and onFinish is posted to the main thread.
            if (frame >= (60 * spinCycles)) {
                timer.cancel();

                if (rollListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override public void run()
                        {
                            rollListener.onFinish();
                        }
                    });
                }
            }
        }
    }
}
