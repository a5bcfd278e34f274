/*
 * The constructor blocks touches, calls showBlurScreen and adds a TripCounterView centred
 * vertically on anchorY. setReward stores the list to show afterwards, and animateMeter then
 * drives the counter's angle from the old value to the new one over three seconds. When the
 * animation ends the view detaches itself and passes the stored list to the activity, so setReward
 * must be called before then or the empty default list is passed.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.activity.HomeActivity;

import org.json.JSONObject;

/**
 * Full-screen overlay of the trip-meter lottery. The trip dial, centred on anchorY, turns from the
 * meter value before the draw to the one after it. The overlay then removes itself and the other
 * rewards of the draw are shown, as source 0.
 */
public class RewardMeterView extends FrameLayout {

    HomeActivity activity;
    TripCounterView meterView;
    /**
     * Starts as an empty list, so the end callback passes null only if setReward was given null.
     */
    List<JSONObject> rewards = new ArrayList<>();

    public RewardMeterView(final HomeActivity activity, float anchorY) {
        super(activity);
        this.activity = activity;

        // Consumes every touch so views beneath get nothing while the meter turns.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        activity.showBlurScreen();

        meterView = new TripCounterView(activity);
        // Zero size at first; resizeToBitmap runs next and the height it leaves is read for
        // centring, so these two calls must stay in this order.
        meterView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER_HORIZONTAL));
        meterView.resizeToBitmap();
        // Top margin is anchorY minus half the height: a 400-pixel-tall counter at anchorY 900
        // gets top 700.
        LayoutUtil.setPosition(meterView, 0, (int) (anchorY - meterView.getLayoutParams().height / 2f));
        this.addView(meterView);
    }

    public void setReward(List<JSONObject> rewards) {
        this.rewards = rewards;
    }

    /**
     * Turns the dial from before to before + value percent in 3 seconds.
     */
    public void animateMeter(int before, int value) {
        // showMeterReward gets the gained amount before the counter starts moving.
        activity.showMeterReward(value);
        // Sets the start value at once, before the animator's first update.
        meterView.setAngle(before);

        // Integer steps, so before 30 and value 20 walks 30, 31 up to 50 in 3000 ms, one step
        // about every 150 ms at a linear rate.
        ValueAnimator animator = ValueAnimator.ofInt(before, before + value);
        animator.setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                meterView.setAngle((Integer) animation.getAnimatedValue());
                // Redraws with each new angle.
                meterView.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // On end the view first removes itself from its parent, which must still be a
            // ViewGroup, then hands rewards to showRewardView with 0 and false.
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) getParent()).removeView(RewardMeterView.this);
                activity.showRewardView(rewards, 0, false);
            }
        });
        animator.start();
    }
}
