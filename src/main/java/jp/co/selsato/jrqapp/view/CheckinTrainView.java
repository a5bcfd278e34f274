/*
 * Runs a full-screen check-in animation over the given activity. It blurs the activity and fades
 * itself in, then slides a train image and a four-panel meter strip onto the screen, brings in a
 * CheckinRollView and spins it, and finally shrinks itself away and removes itself from its
 * parent. Each stage is started by a callback from the stage before: the fade's end starts the
 * slides, the meter slide-in's end starts an endless scroll, the roll's frames-loaded event starts
 * a delayed move to the centre, and the roll's arrival starts the spin, cancels the scroll and
 * sends the train off. The roll's finish starts the shrink. The view consumes every touch while it
 * is present and reports completion through CheckinViewListener.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.activity.HomeActivity;

import org.json.JSONObject;

public class CheckinTrainView extends FrameLayout {

    public interface CheckinViewListener {
        void onFinish();
    }

    /**
     * Train bitmap width in pixels, kept so the slide and exit animations can place the train
     * relative to its own size.
     */
    int trainWidth = 0;

    View trainView;
    TrainMeterView meterView;

    /**
     * Set through setOnCheckinViewListener; null is allowed and only skips the completion call.
     */
    CheckinViewListener viewListener;

    List<JSONObject> rewards;

    public CheckinTrainView(final HomeActivity activity) {
        super(activity);

        // Returning true consumes every touch, so nothing under the overlay reacts while it is
        // shown.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Starts fully transparent; nothing is visible until playIntroAnimation fades the view in.
        this.setAlpha(0f);

        activity.showBlurScreen();

        // 新幹線イメージ作成
        trainView = new View(getContext());

        Bitmap trainBitmap = BitmapUtils.loadAssetFit(getContext(), "instant_win/meter_shinkansen.png", 0);
        trainView.setBackground(new BitmapDrawable(getResources(), trainBitmap));
        trainView.setLayoutParams(new FrameLayout.LayoutParams(trainBitmap.getWidth(), trainBitmap.getHeight()));
        trainWidth = trainBitmap.getWidth();
        // The train starts one full width left of x = 0, entirely off screen; its top is the
        // screen's vertical midpoint minus dipToPix(-10f).
        LayoutUtil.setPosition(trainView,
                -1 * trainBitmap.getWidth(),
                (int) (LayoutUtil.screenHeight / 2f - LayoutUtil.dipToPix(-10f, LayoutUtil.displayMetrics)));
        this.addView(trainView);

        meterView = new TrainMeterView(getContext());
        // Four panels wide and one panel tall, centred vertically; TrainMeterView draws its four
        // panels side by side across exactly this width.
        meterView.setLayoutParams(new FrameLayout.LayoutParams(meterView.getTrainBackBitmapWidth() * 4, meterView.getTrainBackBitmapHeight(), Gravity.CENTER_VERTICAL));
        // x = screenWidth puts the meter just past the right edge, ready to slide in.
        LayoutUtil.setPosition(meterView, (int) LayoutUtil.screenWidth, 0);
        this.addView(meterView);
    }

    /**
     * Fades the overlay in over 500 ms. Every later stage starts from this fade's onAnimationEnd,
     * which Android also calls after a cancel.
     */
    public void playIntroAnimation() {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                List<Animator> animators = new ArrayList<>();

                // 新幹線イメージ横移動
                ObjectAnimator trainSlide = ObjectAnimator.ofFloat(trainView, "translationX", 0, trainWidth / 2);
                trainSlide.setDuration(500);
                trainSlide.setInterpolator(new LinearInterpolator());
                animators.add(trainSlide);

                // メーター画像の横移動
                ObjectAnimator meterSlideIn = ObjectAnimator.ofFloat(meterView, "x", LayoutUtil.screenWidth, 0f);
                meterSlideIn.setDuration(1000);
                meterSlideIn.setInterpolator(new LinearInterpolator());
                animators.add(meterSlideIn);

                // Scrolls the strip left until its right edge meets the screen's right edge, at
                // one screen width per second. With 1080 px panels on a 1080 px screen the strip
                // is 4320 px, the travel is 3240 px and the duration is 3000 ms. The strip must be
                // at least as wide as the screen, or the duration comes out negative.
                final ObjectAnimator meterScroll = ObjectAnimator.ofFloat(meterView, "x", 0, -1.0f * (meterView.getTrainBackBitmapWidth() * 4 - LayoutUtil.screenWidth));
                meterScroll.setDuration((long)(((1.0f *meterView.getTrainBackBitmapWidth()*4 - LayoutUtil.screenWidth)/LayoutUtil.screenWidth)*1000));
                meterScroll.setInterpolator(new LinearInterpolator());
                // Each repeat restarts from x = 0; the scroll stops only when rollMove ends and
                // cancels it.
                meterScroll.setRepeatCount(ObjectAnimator.INFINITE);

                meterSlideIn.addListener(new Animator.AnimatorListener() {
                    // アニメーション開始時の処理
                    @Override
                    public void onAnimationStart(Animator animation) { }
                    // アニメーションキャンセル時の処理
                    @Override
                    public void onAnimationCancel(Animator animation) { }
                    // アニメーション繰り返し時の処理
                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                    // アニメーション終了時の処理
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The scroll starts here rather than in the set, so it does not animate x
                        // at the same time as the slide-in.
                        meterScroll.start();
                    }
                });

                final CheckinRollView checkinRollView = new CheckinRollView(getContext());
                final ImageView markView = new ImageView(getContext());

                // The listener is attached before loadFrames is called, so onFramesLoaded has a
                // receiver.
                checkinRollView.setOnCheckinRollListener(new CheckinRollView.CheckinRollListener() {
                    @Override
                    public void onFramesLoaded() {

                        // 2秒後にスロットを中央へ移動
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Moves the roll from its start at x = screenWidth to where its
                                // centre meets the screen centre; a 200 px roll on a 1080 px
                                // screen ends at x = 440.
                                ObjectAnimator rollMove = ObjectAnimator.ofFloat(checkinRollView, "x",
                                        checkinRollView.getX(),
                                        LayoutUtil.screenWidth / 2f - checkinRollView.getWidth() / 2);
                                rollMove.setDuration(1000);
                                rollMove.setInterpolator(new LinearInterpolator());

                                rollMove.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                        // スロットが中央にきたら回転させる
                                        checkinRollView.startSpin();

                                        // Cancelling ends the infinite scroll and leaves the meter
                                        // wherever it stopped.
                                        meterScroll.cancel();

                                        // 新幹線が右に移動
                                        ObjectAnimator trainExit = ObjectAnimator.ofFloat(trainView, "x", trainWidth / 2f * -1,
                                                LayoutUtil.screenWidth * 1.5f);
                                        trainExit.setDuration(1500);
                                        trainExit.setInterpolator(new LinearInterpolator());
                                        trainExit.start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                                rollMove.start();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onMidpoint() {
                        // The mark stays invisible from creation until the roll reports its
                        // midpoint.
                        markView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        ((ViewGroup) checkinRollView.getParent()).removeView(checkinRollView);

                        // スロット終了後、ビューを縮小して閉じる
                        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(CheckinTrainView.this, "scaleX", 1f, 0f);
                        shrinkX.setDuration(300);
                        shrinkX.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Only shrinkX carries this end listener; both animators share the
                                // same duration, so this runs as the shrink completes. The view is
                                // hidden and detached before the listener is told, so onFinish
                                // sees it gone.
                                CheckinTrainView.this.setVisibility(View.GONE);
                                ((ViewGroup) CheckinTrainView.this.getParent()).removeView(CheckinTrainView.this);

                                if (null != viewListener) {
                                    viewListener.onFinish();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });

                        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(CheckinTrainView.this, "scaleY", 1f, 0f);
                        shrinkY.setDuration(300);

                        List<Animator> animations = new ArrayList<Animator>();
                        animations.add(shrinkX);
                        animations.add(shrinkY);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animations);
                        animatorSet.start();
                    }
                });
                checkinRollView.loadFrames();
                CheckinTrainView.this.addView(checkinRollView);

                Bitmap markBitmap = BitmapUtils.loadAssetFit(getContext(), "checkin/train/pin_white_spin_0001.png", 0);
                // The roll and the mark share this top edge: half the mark's height plus 300 dp
                // above the vertical midpoint. The roll is sized to the mark bitmap so the two
                // line up once the roll is centred.
                float markStartY = LayoutUtil.screenHeight / 2f - markBitmap.getHeight() / 2
                        - LayoutUtil.dipToPix(300, LayoutUtil.displayMetrics);

                LayoutUtil.setPosition(checkinRollView, (int) LayoutUtil.screenWidth, (int) markStartY);
                LayoutUtil.setViewSize(checkinRollView, markBitmap.getWidth(), markBitmap.getHeight());

                markView.setBackground(new BitmapDrawable(getResources(), markBitmap));
                markView.setVisibility(View.INVISIBLE);
                // Added after the roll, so FrameLayout draws the mark on top of it.
                CheckinTrainView.this.addView(markView);
                // The mark is centred horizontally at once; only the roll travels in from the
                // right.
                LayoutUtil.setPosition(markView, (int) (LayoutUtil.screenWidth / 2f - markBitmap.getWidth() / 2), (int) markStartY);
                LayoutUtil.setViewSize(markView, markBitmap.getWidth(), markBitmap.getHeight());

                // The train slide and meter slide-in run together. The meter scroll starts later,
                // from meterSlideIn's end.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    public void setOnCheckinViewListener(CheckinViewListener listener) {
        this.viewListener = listener;
    }

    public void setReward(final List<JSONObject> rewards) {
        this.rewards = rewards;
    }
}
