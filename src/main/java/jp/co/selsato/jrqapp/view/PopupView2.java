/*
 * Base for modal popups. It inflates view_popup_base into itself, blocks touches to whatever lies
 * underneath, and provides a close button, a scale-in open animation and a scale-out close
 * animation. Subclasses add their content to itemLayout and call playOpenAnimation once the popup
 * is shown. Closing, from the close button or a subclass, animates the popup_fl child; when the
 * animation ends, it removes this view from the activity's root FrameLayout and calls
 * onLoadingChanged(false). An optional OnCloseListener hears only about presses of the built-in
 * close button.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.BaseActivity;

public class PopupView2 extends FrameLayout {

    public FrameLayout baseLayout;
    public FrameLayout itemLayout;
    public DisplayMetrics displayMetrics;
    private OnCloseListener closeListener;

    public PopupView2(final BaseActivity activity) {
        super(activity);
        activity.onConnectionChanged(false);

        // Shared with subclasses, which pass it to BitmapUtils.loadAssetFitMetrics when they load
        // their own assets.
        this.displayMetrics = activity.metrics;

        baseLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.view_popup_base, this);
        baseLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every event on the full-screen base stops taps from reaching the views
                // behind the popup.
                return true;
            }
        });

        itemLayout = findViewById(R.id.item_fl);

        findViewById(R.id.close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(activity, "home/howto/home_howtouse_close.png", activity.metrics, 0)));
        findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                if(closeListener != null) {
                    // The listener runs before the close animation starts, while the popup is
                    // still attached.
                    closeListener.onClose();
                }
                playCloseAnimation(activity);
            }
        }, "home/howto/home_howtouse_close.png", "home/howto/home_howtouse_close_on.png", 0));

    }

    public void playOpenAnimation() {
        PropertyValuesHolder scaleResumePropX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder scaleResumePropY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        // Only popup_fl is scaled, from 0 to full size over 300 ms; the overshoot interpolator
        // makes it briefly pass full size before it settles.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.popup_fl), scaleResumePropX, scaleResumePropY);
        animator.setDuration(300);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }

    public void playCloseAnimation(final BaseActivity activity) {
        PropertyValuesHolder scaleResumePropX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder scaleResumePropY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.popup_fl), scaleResumePropX, scaleResumePropY, alphaHolder);
        // Scale and alpha fall from 1 to 0 together over 150 ms at a constant rate.
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((FrameLayout) activity.findViewById(R.id.root)).removeView(PopupView2.this);
                activity.onLoadingChanged(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void setOnPopupViewCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
