/*
 * Spins two flare images in opposite directions around their own centers. startSpinning sets the
 * degrees per draw and starts a Timer that posts invalidate to the main thread every framePeriod
 * ms. Each onDraw advances both angles, so the turn rate depends on how often the view actually
 * draws. release recycles both bitmaps and stops the timer; after that the view cannot draw.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import app.util.BitmapUtils;

public class SpiningFlareView extends View {
    Bitmap bigFlare;
    Bitmap smallFlare;

    float angle;
    float smallAngle;
    float speed;

    Timer timer;

    long framePeriod = 16;

    Paint paint;

    public SpiningFlareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bigFlare = BitmapUtils.loadAssetFit(context, "reward/flarebig.png", 0);
        smallFlare = BitmapUtils.loadAssetFit(context, "reward/flaresmall.png", 0);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    public void release() {
        bigFlare.recycle();
        bigFlare = null;
        smallFlare.recycle();
        smallFlare = null;

        try {
            // If startSpinning never ran, timer is null here; the resulting exception is caught
            // and printed, and the bitmaps are already released.
            timer.cancel();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At about 60 draws per second, 6 / duration degrees per draw gives one full turn in roughly
     * duration seconds: duration 2 gives 3 degrees per draw and 360 degrees in 120 draws.
     */
    public void startSpinning(float duration) {

        // Rotation in degrees added on each draw.
        speed = 6f / duration;

        // Cancelling the earlier timer keeps repeated calls from stacking tick sources, which
        // would speed up the rotation.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new InvalidateTask(), 0, framePeriod);
    }

    @Override
    public void onDraw(Canvas aCanvas) {

        Matrix flareMatrix = new Matrix();
        Matrix smallFlareMatrix = new Matrix();

        angle = angle + speed;
        // The small flare's angle decreases while the big flare's increases, which gives the
        // counter-rotation.
        smallAngle = smallAngle - speed;

        // The modulo keeps each angle between -360 and 360. The pivot is each bitmap's own center,
        // found by integer halving.
        flareMatrix.setRotate(angle % 360, bigFlare.getWidth()/2, bigFlare.getHeight()/2);
        smallFlareMatrix.setRotate(smallAngle % 360, smallFlare.getWidth()/2, smallFlare.getHeight()/2);

        aCanvas.drawColor(Color.argb(0, 0, 0, 0));
        aCanvas.drawBitmap(bigFlare, flareMatrix, paint);
        aCanvas.drawBitmap(smallFlare, smallFlareMatrix, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view always takes the big flare's pixel size, whatever the parent's measure specs
        // allow.
        setMeasuredDimension(bigFlare.getWidth(), bigFlare.getHeight());
    }

    class InvalidateTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on a background thread, so invalidate is posted to the main looper
            // where views may be touched.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }
}
