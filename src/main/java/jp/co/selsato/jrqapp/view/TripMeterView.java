/*
 * Draws an animated circular percentage meter on a transparent SurfaceView kept above the window.
 * startProgress turns the start and target percents into angles and a per-frame step, then runs a
 * DrawTask on a Timer about every 16 ms. Each tick clears the surface and paints the background
 * bitmap, an outlined red arc starting at the bottom, the percentage as digit bitmaps with a
 * percent sign, and the pointer bitmap. Ticks advance the arc until the target is passed, wrapping
 * the drawn arc after each full circle, then draw one final frame, cancel the timer and report
 * onFinish. Every tick reads the bitmaps and digit map set beforehand, and a missing one makes
 * that draw fail inside its try.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.util.LayoutUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TripMeterView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Horizontal margin around the background image, 50 units scaled by the width ratio; half of
     * it shifts every drawing to the right.
     */
    int extraWidth;

    /**
     * onStart and onFinish are called directly on the Timer thread, while onFullCircle and
     * onCycleRestart are posted through handler.
     */
    public interface TripMeterListener {
        void onStart();
        void onFullCircle();
        void onCycleRestart();
        void onFinish(boolean force);
    }

    SurfaceHolder holder;

    Bitmap backImage;
    Bitmap pointerImage;
    Bitmap percentImage;
    /**
     * Digit bitmaps keyed 0 to 9; each character of the percentage is looked up here, and key 0's
     * size also places the percent sign.
     */
    HashMap<Integer, Bitmap> numberImages;

    /**
     * Square that holds the arc, reset on every frame.
     */
    RectF arcBounds = new RectF();

    TripMeterListener listener;
    Handler handler;

    /**
     * Angle of the arc as drawn; it goes back to 0 after passing 360, so it stays within one
     * circle.
     */
    float sweepAngle = 0;
    float angleStep;
    /**
     * Target angle; the final frame reduces it modulo 360 before drawing.
     */
    float endAngle;
    /**
     * Total angle travelled. It is never wrapped, so it can exceed 360, and it is the value the
     * tick compares against endAngle.
     */
    float progressAngle = 0;

    /**
     * Set by the first tick so onStart fires once per startProgress call.
     */
    boolean startNotified = false;
    /**
     * Whether a full-circle wrap pauses a second and reports onCycleRestart; startProgress sets it
     * false only for a target of exactly 100.
     */
    boolean repeat = true;
    /**
     * Becomes true once the arc has passed 360 during the run, and is handed to onFinish.
     */
    boolean finished=false;
    Timer timer;
    int extraHeight;

    /**
     * Integer division makes this 16 ms, so ticks come at 62.5 per second rather than 60, and a
     * run ends about 4% sooner than the requested seconds.
     */
    long frameDelay = 1000 / 60;

    public TripMeterView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        // The translucent format lets the cleared surface show what lies behind it, and Z order on
        // top keeps the meter above the window.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        extraWidth = LayoutUtil.scaleToInt(50.0f, LayoutUtil.widthRatio);
        extraHeight = LayoutUtil.scaleToInt(50.0f, LayoutUtil.heightRatio);
    }

    /**
     * Example: start 0, target 50 and 2 seconds give sweepAngle 0, endAngle 180 and angleStep 180
     * / 2 / 60 = 1.5 degrees per tick, about 120 ticks. A target above 100 gives an endAngle
     * beyond 360, so the arc wraps before stopping.
     */
    public void startProgress(float startPercent, float targetPercent, float seconds) {
        // Cancelling a running timer first means a second call restarts the meter rather than
        // running two tasks; a cancelled Timer cannot be reused, so a new one is made.
        if (timer != null) timer.cancel();
        timer = new Timer();

        sweepAngle = (startPercent / 100f) * 360;
        progressAngle = sweepAngle;
        endAngle = (targetPercent / 100f) * 360;
        angleStep = (endAngle - sweepAngle) / seconds * 1 / 60f;
        startNotified = false;
        finished = false;

        // Exactly 100 stops after one circle with no pause; any other target pauses and signals a
        // restart on each wrap.
        repeat = targetPercent != 100;
        // Fixed-delay schedule starting at once; every tick runs on the Timer's own thread.
        timer.schedule(new DrawTask(), 0, frameDelay);
    }


    public void setPointerImage(Bitmap image) {
        this.pointerImage = image;
    }

    public void setPercentImage(Bitmap image) {
        this.percentImage = image;
    }

    public void setOnTripMeterListener(TripMeterListener listener) {
        this.listener = listener;
    }

    public void setNumMap(HashMap<Integer, Bitmap> images) {
        this.numberImages = images;
    }

    /**
     * Without a handler, onFullCircle and onCycleRestart are never delivered.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Also resizes the view: width becomes the image width plus extraWidth, and height adds a
     * 20-unit scaled gap plus extraHeight. The view must already have layout params, because they
     * are changed in place.
     */
    public void setBackImage(Bitmap backImage) {
        this.backImage = backImage;

        android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = backImage.getWidth()+extraWidth;
        params.height = backImage.getHeight()+LayoutUtil.scaleToInt(20f, LayoutUtil.heightRatio)+extraHeight;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Out of its window the view gets no canvas, so its ticks would fail forever.
        if (timer != null) timer.cancel();
    }

    /**
     * One animation tick: the first branch draws an in-between frame and advances the angles, and
     * the else branch draws the target and ends the run.
     */
    class DrawTask extends TimerTask {

        @Override
        public void run() {
            if (listener != null && !startNotified) {
                startNotified = true;
                listener.onStart();
            }
            // Drawing continues while progressAngle is below endAngle plus one step, so the last
            // in-between frame lands at or just past the target. With endAngle 180 and step 1.5,
            // the frame at 180 is drawn, and the next tick, at 181.5, takes the final branch.
            if (progressAngle < (endAngle + angleStep)) {
                Paint bgPaint = new Paint();
                bgPaint.setAntiAlias(true);
                bgPaint.setColor(Color.rgb(0xca, 0x92, 0x51));
                bgPaint.setStrokeWidth(LayoutUtil.scale(27f, LayoutUtil.widthRatio));
                bgPaint.setStyle(Paint.Style.STROKE);

                Paint arcPaint = new Paint();
                arcPaint.setAntiAlias(true);
                arcPaint.setColor(Color.rgb(0xde, 0x32, 0x31));
                arcPaint.setStrokeWidth(LayoutUtil.scale(23f, LayoutUtil.widthRatio));
                arcPaint.setStyle(Paint.Style.STROKE);


                // Arc radius is half the background width, pulled in by half the outline stroke
                // and pushed out by 8 scaled units. The centre is the image centre shifted by half
                // the margins, which matches where the background is drawn.
                float rect = backImage.getWidth() / 2 - bgPaint.getStrokeWidth() / 2 + LayoutUtil.scale(8f, LayoutUtil.widthRatio);
                float bx = backImage.getWidth() / 2;
                float by = backImage.getHeight() / 2;


                arcBounds.set(bx - rect + extraWidth / 2, by - rect + extraHeight / 2, bx + rect + extraWidth / 2, by + rect + extraHeight / 2);

                Paint fillPaint = new Paint();
                fillPaint.setStyle(Paint.Style.FILL);

                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                // After the 180° turn the bitmap lies left of and above the origin. Translating by
                // half its width past the centre therefore centres it horizontally on the
                // background, and its bottom edge ends a quarter of its height plus 7 scaled units
                // below the background.
                matrix.postTranslate(extraWidth/2+backImage.getWidth() / 2 + pointerImage.getWidth()/2,backImage.getHeight()+pointerImage.getHeight()/4+LayoutUtil.scale(7f,LayoutUtil.widthRatio)+extraHeight/2);
                // Truncated percentage of the drawn arc: 270 degrees gives 75, and a sweep from
                // 360 up to about 363.6 gives 100.
                final String percentText = String.valueOf((int) ((sweepAngle / 360f) * 100));

                try {
                    // If drawing throws, for example because lockCanvas returns null before the
                    // surface exists, the catch also skips the angle updates below, so the
                    // animation waits instead of jumping ahead.
                    Canvas canvas = holder.lockCanvas();
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    canvas.drawBitmap(backImage, extraWidth / 2, extraHeight / 2, fillPaint);//背景
                    // Angles run clockwise from 90, the bottom of the circle; the outline arc is
                    // one scaled unit longer, so it shows past the end of the red arc.
                    canvas.drawArc(arcBounds, 90, sweepAngle + LayoutUtil.scale(1f, LayoutUtil.widthRatio), false, bgPaint);//縁取り
                    canvas.drawArc(arcBounds, 90, sweepAngle, false, arcPaint);//赤色ゲージ


                    //xは一の位の数字画像の左端
                    float x;
                    // Three digits happen only at 100. The ones-digit x moves right as digits are
                    // added, and it is 14 scaled units smaller on xx-high density screens.
                    if (percentText.length() == 3) {
                        if (LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                            x = LayoutUtil.scale(186f, LayoutUtil.widthRatio);
                        else
                            x = LayoutUtil.scale(200f, LayoutUtil.widthRatio);
                    } else if (percentText.length() == 2) {
                        if (LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                            x = LayoutUtil.scale(176f, LayoutUtil.widthRatio);
                        else
                            x = LayoutUtil.scale(190f, LayoutUtil.widthRatio);
                    } else {
                        if (LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                            x = LayoutUtil.scale(146f, LayoutUtil.widthRatio);
                        else
                            x = LayoutUtil.scale(160f, LayoutUtil.widthRatio);
                    }


                    // The percent sign sits just after the ones digit, using digit 0's width, with
                    // its bottom aligned to the digits' bottom.
                    canvas.drawBitmap(percentImage, x + numberImages.get(0).getWidth(), 0.5f * backImage.getHeight() + numberImages.get(0).getHeight() - percentImage.getHeight(), fillPaint);//パーセンテージ文字
                    // i counts digits from the right: i 0 is the ones digit at x, i 1 the tens 69
                    // scaled units left, and i 2 the hundreds another 49 left. For "75", 5 is
                    // drawn at x and 7 at x minus 69.
                    for (int i = 0; i < percentText.length(); i++) {
                        if (i == 2) {
                            canvas.drawBitmap(numberImages.get(Integer.valueOf(percentText.substring(percentText.length() - i - 1, percentText.length() - i))), x - (LayoutUtil.scale(49f, LayoutUtil.widthRatio) + LayoutUtil.scale(69f, LayoutUtil.widthRatio)), 0.5f * backImage.getHeight(), fillPaint);
                        } else if (i == 1) {
                            canvas.drawBitmap(numberImages.get(Integer.valueOf(percentText.substring(percentText.length() - i - 1, percentText.length() - i))), x - LayoutUtil.scale(69f, LayoutUtil.widthRatio), 0.5f * backImage.getHeight(), fillPaint);
                        } else {
                            canvas.drawBitmap(numberImages.get(Integer.valueOf(percentText.substring(percentText.length() - i - 1, percentText.length() - i))), x, 0.5f * backImage.getHeight(), fillPaint);
                        }


                    }

                    canvas.drawBitmap(pointerImage, matrix, fillPaint);//水銀部分
                    holder.unlockCanvasAndPost(canvas);
                    // Checked after posting the frame, so a frame slightly past 360 is shown
                    // before the arc wraps to 0.
                    if (sweepAngle > 360) {
                        finished=true;
                        sweepAngle = 0;
                        if (listener != null) {
                            if (handler != null) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        listener.onFullCircle();
                                    }
                                });
                            }
                        }

                        if (repeat) {
                            // Blocks the Timer thread for a second. With a fixed-delay schedule
                            // the next tick follows this pause rather than catching up.
                            Thread.sleep(1000);
                            if (listener != null) {
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onCycleRestart();
                                        }
                                    });
                                }
                            }
                            // Offsets the increment below for this tick, so progressAngle holds
                            // still while sweepAngle restarts from one step.
                            progressAngle -= angleStep;
                        }
                    }
                    sweepAngle += angleStep;
                    progressAngle += angleStep;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    Paint bgPaint = new Paint();
                    bgPaint.setAntiAlias(true);
                    bgPaint.setColor(Color.rgb(0xca, 0x92, 0x51));
                    bgPaint.setStrokeWidth(LayoutUtil.scale(27f, LayoutUtil.widthRatio));
                    bgPaint.setStyle(Paint.Style.STROKE);

                    Paint arcPaint = new Paint();
                    arcPaint.setAntiAlias(true);
                    arcPaint.setColor(Color.rgb(0xde, 0x32, 0x31));
                    arcPaint.setStrokeWidth(LayoutUtil.scale(23f, LayoutUtil.widthRatio));
                    arcPaint.setStyle(Paint.Style.STROKE);

                    //サークルの位置決め
                    float rect = backImage.getWidth() / 2 - bgPaint.getStrokeWidth() / 2 + LayoutUtil.scale(8f, LayoutUtil.widthRatio);
                    float bx = backImage.getWidth() / 2;
                    float by = backImage.getHeight() / 2;


                    arcBounds.set(bx - rect + extraWidth / 2, by - rect + extraHeight / 2, bx + rect + extraWidth / 2, by + rect + extraHeight / 2);

                    Paint fillPaint = new Paint();
                    fillPaint.setStyle(Paint.Style.FILL);

                    //水銀の回転
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);

                    matrix.postTranslate(extraWidth/2+backImage.getWidth() / 2 + pointerImage.getWidth()/2,backImage.getHeight()+pointerImage.getHeight()/4+LayoutUtil.scale(7f,LayoutUtil.widthRatio)+extraHeight/2);

                    // Brings the target within one circle: a 150% target's endAngle of 540 becomes
                    // 180 and shows 50.
                    endAngle %= 360;


                    // A remainder that rounds to 0% after a full circle (for example exactly 360)
                    // is drawn as a full circle showing 100; a target under half a percent shows 0.
                    if (progressAngle >= 360 && Math.round((endAngle / 360f) * 100f) == 0) endAngle = 360;

                    // Rounded here, while running frames truncate, so a 49.6% target shows 50.
                    final String percentText = String.valueOf(Math.round((endAngle / 360f) * 100f));
                    // Unlike in the running branch, a failed draw here still falls through to
                    // cancel the timer and report onFinish.
                    Canvas canvas = holder.lockCanvas();
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


                    canvas.drawBitmap(backImage, extraWidth / 2, extraHeight / 2, fillPaint);//背景
                    canvas.drawArc(arcBounds, 90, endAngle + LayoutUtil.scale(1f, LayoutUtil.widthRatio), false, bgPaint);//縁取り
                    canvas.drawArc(arcBounds, 90, endAngle, false, arcPaint);//赤色ゲージ


                    float x;
                    if (percentText.length() == 3) {
                        if (LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                            x = LayoutUtil.scale(186f, LayoutUtil.widthRatio);
                        else
                            x = LayoutUtil.scale(200f, LayoutUtil.widthRatio);
                    } else if (percentText.length() == 2) {
                        if (LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                            x = LayoutUtil.scale(176f, LayoutUtil.widthRatio);
                        else
                            x = LayoutUtil.scale(190f, LayoutUtil.widthRatio);
                    } else {
                        if (LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                            x = LayoutUtil.scale(146f, LayoutUtil.widthRatio);
                        else
                            x = LayoutUtil.scale(160f, LayoutUtil.widthRatio);
                    }

                    canvas.drawBitmap(percentImage, x + numberImages.get(0).getWidth(), 0.5f * backImage.getHeight() + numberImages.get(0).getHeight() - percentImage.getHeight(), fillPaint);//パーセンテージ文字
                    for (int i = 0; i < percentText.length(); i++) {
                        if (i == 2) {
                            canvas.drawBitmap(numberImages.get(Integer.valueOf(percentText.substring(percentText.length() - i - 1, percentText.length() - i))), x - (LayoutUtil.scale(49f, LayoutUtil.widthRatio) + LayoutUtil.scale(69f, LayoutUtil.widthRatio)), 0.5f * backImage.getHeight(), fillPaint);
                        } else if (i == 1) {
                            canvas.drawBitmap(numberImages.get(Integer.valueOf(percentText.substring(percentText.length() - i - 1, percentText.length() - i))), x - LayoutUtil.scale(69f, LayoutUtil.widthRatio), 0.5f * backImage.getHeight(), fillPaint);
                        } else {
                            canvas.drawBitmap(numberImages.get(Integer.valueOf(percentText.substring(percentText.length() - i - 1, percentText.length() - i))), x, 0.5f * backImage.getHeight(), fillPaint);
                        }

                    }
                    canvas.drawBitmap(pointerImage, matrix, fillPaint);//水銀部分
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stopping the timer ends the ticks, so onFinish fires once per run, with true
                // only if the arc passed 360.
                timer.cancel();
                if(listener!=null){
                            listener.onFinish(finished);
                }
            }
        }
    }
}
