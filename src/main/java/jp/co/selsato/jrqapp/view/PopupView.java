/*
 * Builds a full-screen popup from the view_popup_base layout and animates its inner popup_fl panel
 * in and out. Both constructors wire the close button the same way. The BaseActivity form first
 * calls onConnectionChanged(false) and clears loading on close, while the TabBaseView form shows
 * the tab's black screen and hides it on close. show() grows the panel in; closing, by the button
 * or by dismiss, shrinks and fades it over 150 ms and then removes the popup from its parent.
 * Callers put content into itemLayout, and within this class closeListener is told only when the
 * close button is pressed.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import app.checkin.touch.ButtonTouchListener;
import app.listener.CloseCallback;
import app.util.BitmapUtils;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.BaseActivity;

public class PopupView extends FrameLayout {

    /**
     * Called at the start of a close-button press, before the shrink animation runs; null means no
     * callback, and dismiss() never calls it.
     */
    public CloseCallback closeListener;
    /**
     * Container found in the inflated layout (item_fl) where callers place the popup's content.
     */
    public FrameLayout itemLayout;

    public PopupView(final BaseActivity activity) {
        super(activity);

        activity.onConnectionChanged(false);

        // Inflating with this as root attaches the layout and returns the root itself, so baseView
        // is this PopupView.
        FrameLayout baseView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_popup_base, this);
        // Consuming every touch keeps taps from falling through to the views behind the popup
        // while it is on screen.
        baseView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        itemLayout = findViewById(R.id.item_fl);
        findViewById(R.id.close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "home/howto/home_howtouse_close.png", 0)));
        // The callback performs the close; the two asset paths given after it are the plain close
        // image and its _on variant.
        findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                // The listener runs before the animation starts, so at that point the popup is
                // still attached to its parent.
                if (closeListener != null) {
                    closeListener.onClose();
                }

                // Shrinks both axes and fades popup_fl from 1 to 0 over 150 ms at constant speed;
                // only the panel animates, while the outer touch-blocking layer stays until it is
                // removed.
                PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
                PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
                PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
                ObjectAnimator ani = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.popup_fl), holder, holder2, holder3);
                ani.setDuration(150);
                ani.setInterpolator(new LinearInterpolator());
                ani.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A dismiss run alongside may already have removed it.
                        if (getParent() != null) ((ViewGroup) getParent()).removeView(PopupView.this);
                        // Clears the activity's loading state once the popup has been taken off
                        // screen.
                        activity.onLoadingChanged(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                ani.start();
            }
        }, "home/howto/home_howtouse_close.png", "home/howto/home_howtouse_close_on.png", 0));
    }

    public PopupView(final TabBaseView tabBase){
        super(tabBase.getContext());

        // Darkens the tab behind the popup; the end of the close animation hides it again.
        tabBase.showBlackScreen();

        FrameLayout baseView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_popup_base, this);
        baseView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        itemLayout = findViewById(R.id.item_fl);
        findViewById(R.id.close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "home/howto/home_howtouse_close.png", 0)));
        findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }

                PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
                PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
                PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
                ObjectAnimator ani = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.popup_fl), holder, holder2, holder3);
                ani.setDuration(150);
                ani.setInterpolator(new LinearInterpolator());
                ani.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((ViewGroup) getParent()).removeView(PopupView.this);
                        // Undoes the showBlackScreen from construction, after the popup has been
                        // removed.
                        tabBase.hideBlackScreen();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                ani.start();
            }
        }, "home/howto/home_howtouse_close.png", "home/howto/home_howtouse_close_on.png", 0));
    }

    /**
     * Grows popup_fl from 0 to full scale over 300 ms; the overshoot interpolator briefly passes
     * full size before settling. Alpha is not touched here.
     */
    public void show() {
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        ObjectAnimator ani = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.popup_fl), holder, holder2);
        ani.setDuration(300);
        ani.setInterpolator(new OvershootInterpolator());
        ani.start();
    }

    /**
     * Closes the popup without the button: the same 150 ms shrink and fade, removal from the
     * parent and onLoadingChanged(false), but closeListener is not called.
     */
    public void dismiss(final BaseActivity activity) {
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
        PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator ani = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.popup_fl), holder, holder2, holder3);
        ani.setDuration(150);
        ani.setInterpolator(new LinearInterpolator());
        ani.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A close or another dismiss run alongside may already have removed it.
                if (getParent() != null) ((ViewGroup) getParent()).removeView(PopupView.this);
                activity.onLoadingChanged(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ani.start();
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnCallback(CloseCallback closeListener) {
        this.closeListener = closeListener;
    }

}
