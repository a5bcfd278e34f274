/*
 * Plays an eight-frame check-mark animation from asset PNGs, then holds on the last frame.
 * beginAnimation sets the length in seconds and starts a Timer that posts invalidate() to the main
 * thread every 16 ms. onDraw counts draws, assuming about 60 per second, maps the count onto the
 * eight bitmaps and cancels the timer after duration*60 draws. The view sizes itself to the first
 * frame.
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

import app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * チェックイン画面などで使われるアニメーションするViewクラス
 */
public class CheckAnimationView extends View {
    int frame = 0;
    Timer timer;
    boolean finished = false;
    Paint paint;
    List<Bitmap> frames;
    float duration;
    public void stopTimer(){
        try{
            // If no animation was started, timer is null; the exception is caught and printed.
            timer.cancel();
            timer=null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void beginAnimation(float sec){
        duration = sec;
        finished = false;
        frame = 0;
        // Cancel any earlier timer first, so that only one task keeps redrawing.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new RedrawTask(), 0, 16);
    }

    public CheckAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        frames = new ArrayList<>();
        // i runs from 1 to 8, loading check_mark_red_0001.png through check_mark_red_0008.png.
        for(int i = 1;i < 9;i++){

            frames.add(BitmapUtils.loadAssetFit(getContext(),String.format("checkin/map/check/check_mark_red_%04d.png",i), 0));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn before beginAnimation or after stopTimer, so the view stays blank then.
        if(timer == null)
            return;
        // For example, duration 0.5 gives 30 draws, and the index is frame / 3.75; frame 29 gives
        // 7.73, truncated to 7, so the index stays within 0 to 7.
        if(frame >= (duration*60)){
            timer.cancel();
            finished = true;
        }
        else{
            canvas.drawColor(Color.argb(0, 0, 0, 0));
            canvas.drawBitmap(frames.get((int)(frame/((duration*60)/8))),0,0, paint);
        }
        // The timer is cancelled but not nulled, so later redraws pass the check above and keep
        // showing the final frame.
        if(finished){
            canvas.drawColor(Color.argb(0, 0, 0, 0));
            canvas.drawBitmap(frames.get(7),0,0, paint);
        }
        // The frame count tracks draws, not elapsed time, so extra redraws from layout or other
        // invalidations shorten the animation.
        frame++;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always takes the first bitmap's pixel size.
        setMeasuredDimension(frames.get(0).getWidth(),frames.get(0).getHeight());
    }

    class RedrawTask extends TimerTask
    {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so invalidate() is posted to the main
            // looper.
            Handler mainThreadHandler =
                    new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }
}
