/*
 * Turns raw touches on a view into a debounced click with image feedback. A press swaps in the
 * pressed asset, and a release restores the normal asset and calls the callback if the gesture is
 * still valid. The active flag carries that validity across one gesture; leaving the view or a
 * cancel clears it. lastDownTime and touchedView are set only when a click is delivered, and they
 * make a press on that same view within delayMs be ignored.
 */
package app.checkin.touch;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import app.util.BitmapUtils;

public class ButtonTouchListener implements View.OnTouchListener {

    /**
     * Window in milliseconds after a delivered click during which a new press on the same view is
     * ignored. It is 1500 unless the five-argument constructor sets it.
     */
    int delayMs = 1500;
    TouchClickCallback clickListener;
    boolean active = true;
    int scale;
    String normalImage = "";
    String pressedImage = "";

    View touchedView;
    long lastDownTime = System.currentTimeMillis();

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long time = System.currentTimeMillis();
                // touchedView starts null, so the first press always passes. Example with delayMs
                // 1500: a click at 10000 and a press at 11200 give 1200 < 1500, so the press is
                // skipped. active is still false from that click, so the next release only
                // restores the image. A press at 11600 is taken.
                if (((time - lastDownTime) < delayMs) && touchedView == view) {
                    // 多重実行防止
                    break;
                }

                active = true;
                view.setBackground(new BitmapDrawable(view.getResources(), BitmapUtils.loadAssetFit(view.getContext(), pressedImage, scale)));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackground(new BitmapDrawable(view.getResources(), BitmapUtils.loadAssetFit(view.getContext(), normalImage, scale)));

                if (active) {
                    active = false;

                    lastDownTime = System.currentTimeMillis();
                    this.touchedView = view;
                    clickListener.onClick(view);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are relative to the view, so a negative value, or one past its width
                // or height, means the finger left it. The gesture stays cancelled even if the
                // finger moves back in.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() > view.getWidth() || event.getY() > view.getHeight()) {
                    active = false;
                    view.setBackground(new BitmapDrawable(view.getResources(), BitmapUtils.loadAssetFit(view.getContext(), normalImage, scale)));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                active = false;
                view.setBackground(new BitmapDrawable(view.getResources(), BitmapUtils.loadAssetFit(view.getContext(), normalImage, scale)));
                break;
        }

        // Returning true consumes every event, so the view's own click handling does not run and
        // the callback is the only click path.
        return true;
    }


    public ButtonTouchListener(TouchClickCallback clickCallback, String normalImage, String pressedImage, int scale) {
        this.clickListener = clickCallback;
        this.normalImage = normalImage;
        this.pressedImage = pressedImage;
        this.scale = scale;
    }

    public ButtonTouchListener(TouchClickCallback clickCallback, String normalImage, String pressedImage, int scale, int delayMs) {
        this.clickListener = clickCallback;
        this.normalImage = normalImage;
        this.pressedImage = pressedImage;
        this.scale = scale;
        this.delayMs = delayMs;
    }


    public interface TouchClickCallback {

        public void onClick(View view);
    }
}
