/*
 * Slides a bitmap horizontally across a translucent surface that sits above other windows, drawing
 * one frame on each timer tick. startAnimation sets the start position, the target and the
 * per-tick step, then schedules FrameTask. Each tick clears the surface, draws the bitmap at the
 * current x and moves it forward. When the position reaches the target, the task cancels the
 * timer, recycles the bitmap and calls the finish listener. All of this runs on the Timer's
 * background thread.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class AnimatedBitmapView extends SurfaceView
    implements SurfaceHolder.Callback {

    public interface OnFinishAnimationListener {
        void onFinish();
    }

    SurfaceHolder holder;
    Thread drawThread;

    int surfaceWidth;
    int surfaceHeight;

    float position = 0f;
    float offsetY = 0f;

    float step = 0f;
    float target;

    Bitmap bitmap;

    Timer timer;

    OnFinishAnimationListener finishListener;

    public AnimatedBitmapView(Context context, Bitmap aBitmap) {
        super(context);

        this.holder = this.getHolder();
        // A translucent format plus Z-order on top means the pixels cleared each frame show
        // whatever lies beneath the view.
        this.holder.setFormat(PixelFormat.TRANSLUCENT);
        this.holder.addCallback(this);
        this.bitmap = aBitmap;
        this.setZOrderOnTop(true);
    }

    public void startAnimation(float start, float end, float duration) {
        timer = new Timer();

        // Duration is treated as seconds at 60 ticks per second: start 0, end 300 and duration 2
        // give 300 / 2 / 60 = 2.5 pixels per tick.
        step = (end - start) / duration * 1f / 60f;
        target = end;
        position = start;

        // The first tick runs at once and later ticks every 16 ms, each on the Timer's own thread
        // rather than the UI thread.
        timer.schedule(new FrameTask(), 0, 16);
    }

    public void setOnFinishAnimationListener(OnFinishAnimationListener aListener) {
        finishListener = aListener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder,
                               int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        drawThread = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Out of its window the view gets no canvas, so its ticks would fail forever.
        if (timer != null) timer.cancel();
    }

    class FrameTask extends TimerTask {

        @Override
        public void run() {
            // If end is not greater than start, this test fails on the first tick, so the
            // animation finishes without drawing.
            if (position < target) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);

                try {
                    // lockCanvas returns null while no surface is available, so the draw throws
                    // and the catch ends this tick; position has not been advanced, so the next
                    // tick retries the same frame.
                    Canvas canvas = holder.lockCanvas();
                    // CLEAR mode wipes the previous frame to full transparency instead of painting
                    // over it.
                    canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmap, position, offsetY, paint);
                    position += step;
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    return;
                }
            } else {
                // Finish the animation, remove all references
                timer.cancel();
                timer = null;

                bitmap.recycle();
                bitmap = null;

                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
    }
}
