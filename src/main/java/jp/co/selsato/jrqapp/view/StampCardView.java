/*
 * Shows one stamp collection as a card that can be dragged left to slide away, scrolled vertically
 * and tapped on single stamps, reporting each to a StampCardListener. The constructor applies the
 * title and body bitmaps and, in result layout, fills the title, count or complete mark and
 * period, then splits the stamps into rows of three. A worker thread builds and sizes the
 * StampGridView, then posts to the main thread to add it with one condition label per stamp. The
 * constructor also adds a transparent touch area per stamp. The card, its scroll view and these
 * per-stamp views share onTouch, whose drag fields persist across events.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.StampCollection;
import jp.co.selsato.jrqapp.data.StampData;
import app.checkin.constants.WebUrls;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

public class StampCardView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Callbacks raised by the card: onTurnPage for a short rightward drag, onSlideStart and next
     * at the start and end of the slide-off animation, onStampTapped for a tap on a stamp view,
     * and onCouponClicked from the coupon button.
     */
    public interface StampCardListener {
        void onTurnPage();

        void next();

        void onStampTapped(StampData stampData);

        void onCouponClicked(int couponId);

        void onSlideStart();
    }

    StampGridView stampListView;
    ScrollView scrollView;

    private StampCardListener stampTurnListener;

    /**
     * Screen coordinates of the previous handled event, used by ACTION_MOVE to compute per-event
     * deltas.
     */
    private int lastRawX;
    private int lastRawY;

    /**
     * Movement accumulated since ACTION_DOWN; reset there and turned into absolute values on
     * ACTION_UP for the tap test.
     */
    private int dragX;
    private int dragY;

    /**
     * Resting left position of the card; the drag limits, slide-off threshold and snap-back
     * animation are all measured from it.
     */
    private int defaultX;
    /**
     * Gates the onTurnPage notification; cleared once a leftward drag moves the card, and set
     * again when the snap-back animation ends or setTouchListener(true) runs.
     */
    private boolean turnReady;
    /**
     * While false, onTurnPage consumes events and does nothing; it is cleared after a slide-off or
     * a page-turn notification, and only setTouchListener(true) sets it back.
     */
    private boolean touchEnabled = true;
    /**
     * Set on ACTION_UP and cleared when the 200 ms snap-back animation ends, so moves made during
     * that animation are ignored.
     */
    private boolean touchLocked = false;
    /**
     * Card's left edge as last laid out by a drag; both slide animations start from it.
     */
    private int nowLeft;
    /**
     * Window in milliseconds within which a second tap on the same stamp id is not reported.
     */
    final int tapIntervalMs = 1200;
    private long lastTapTime = 0;
    private int lastTappedStampId = 0;
    /**
     * When false, every ACTION_MOVE is ignored, so neither vertical scrolling nor horizontal
     * dragging happens, while taps are still detected on ACTION_UP.
     */
    private boolean swipeEnabled = true;


    /**
     * Same as the full constructor, with swipeEnabled true.
     */
    public StampCardView(Context context, StampCollection stampCollection, int defaultX, boolean isResultLayout, boolean lockSwipe, Bitmap bgTitleBitmap, Bitmap bgContainerBitmap) {

        this(context, stampCollection, defaultX, isResultLayout, lockSwipe, bgTitleBitmap, bgContainerBitmap, true);
    }

    /**
     * Splits the list into consecutive chunks of at most size items, each copied into a new
     * ArrayList; a null or empty list or a non-positive size gives an empty list. For 7 items and
     * size 3, chunkCount is 2 + 1 = 3 and the chunks hold indexes 0-2, 3-5 and 6.
     */
    private <T> List<List<T>> partition(List<T> list, final int size) {
        if (list == null || list.isEmpty() || size <= 0) {
            return Collections.emptyList();
        }
        final int listSize = list.size();
        final int chunkCount = (listSize / size) + (listSize % size > 0 ? 1 : 0);
        final List<List<T>> partitioned = new ArrayList<>(chunkCount);
        for (int i = 0; i < chunkCount; i++) {
            final int fromIndex = i * size;
            final int toIndex = Math.min(fromIndex + size, listSize);
            partitioned.add(new ArrayList<>(list.subList(fromIndex, toIndex)));
        }
        return partitioned;
    }

    /**
     * The title and body bitmaps set both the background and the exact size of their areas. In
     * result layout stampCollection must not be null, as its fields are read without a check.
     * lockSwipe is passed to setTouchListener, where true turns touch handling on.
     */
    public StampCardView(Context context, final StampCollection stampCollection, int defaultX, boolean isResultLayout, boolean lockSwipe,
                         Bitmap bgTitleBitmap, Bitmap bgContainerBitmap, boolean swipeEnabled) {
        super(context);
        this.defaultX = defaultX;
        this.turnReady = true;
        this.swipeEnabled = swipeEnabled;

        LayoutInflater.from(getContext()).inflate(R.layout.view_stamp_card, this);

        // The coupon banner appears only for a non-null collection with a nonzero couponId; the
        // button passes that id to the listener, which must be set before the button is clicked.
        if (stampCollection != null && stampCollection.couponId != 0) {
            // コレクションコンプリートでデジタルギフトゲット
            findViewById(R.id.collection_coupon_info).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.collection_coupon_info_txt)).setText("コレクションコンプリートでデジタルギフトゲット");
            ((TextView) findViewById(R.id.collection_coupon_info_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(24));
            ((Button) findViewById(R.id.collection_coupon_info_btn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    stampTurnListener.onCouponClicked(stampCollection.couponId);
                }
            });
        } else {
            findViewById(R.id.collection_coupon_info).setVisibility(GONE);
        }

        // タイトルと背景を設定
        findViewById(R.id.stamp_card_title_fl).setBackground(new BitmapDrawable(getResources(), bgTitleBitmap));
        // Title and body areas take their bitmaps' pixel dimensions, so each background is drawn
        // at its own size.
        LayoutUtil.setSize(findViewById(R.id.stamp_card_title_fl), bgTitleBitmap.getWidth(), bgTitleBitmap.getHeight());
        findViewById(R.id.stamp_card_body_rl).setBackground(new BitmapDrawable(getResources(), bgContainerBitmap));
        LayoutUtil.setSize(findViewById(R.id.stamp_card_body_rl), bgContainerBitmap.getWidth(), bgContainerBitmap.getHeight());

        // ScrollViewの設定
        scrollView = findViewById(R.id.stamp_scroll_view);
        // With onTouch attached, the scroll view's events are consumed there and it moves only
        // through the scrollTo call in ACTION_MOVE.
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);

        if (isResultLayout) {
            final RelativeLayout stampItemRl = findViewById(R.id.stamp_item_rl);

            // StampCardViewのテキストと画像を設定
            ((TextView) findViewById(R.id.stamp_card_title_tv)).setText(stampCollection.name);
            ((TextView) findViewById(R.id.stamp_card_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(34));

            // A complete collection swaps the count text for the complete image; otherwise the
            // count reads like "( 3/ 10)" from matchedStampCount and stampNum.
            if (stampCollection.completeFlag == WebUrls.FLAG_ON) {
                findViewById(R.id.stamp_card_count_tv).setVisibility(GONE);
                findViewById(R.id.stamp_complete_iv).setVisibility(VISIBLE);
                findViewById(R.id.stamp_complete_iv)
                        .setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "stamp/complete_complete.png", 0)));

            } else {
                findViewById(R.id.stamp_card_count_tv).setVisibility(VISIBLE);
                findViewById(R.id.stamp_complete_iv).setVisibility(GONE);

                ((TextView) findViewById(R.id.stamp_card_count_tv))
                        .setText(String.format("( %d/ %d)", stampCollection.matchedStampCount, stampCollection.stampNum));
                ((TextView) findViewById(R.id.stamp_card_count_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(26));
            }

            ((TextView) findViewById(R.id.stamp_limit_date)).setText("コレクション期間：" + stampCollection.termStr);
            ((TextView) findViewById(R.id.stamp_limit_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(24));
            LayoutUtil.setMargins(findViewById(R.id.stamp_limit_date), 0, 10, 0, 10);

            LayoutUtil.setScaledHeight(scrollView, 1034);

            // Rows of three stamps; the row index i and column index j position both the touch
            // areas here and the labels in StampLabelUpdater.
            final List<List<StampData>> clusteredStampList = partition(stampCollection.stamps, 3);

            // A handler on the main looper lets the loader thread hand its view insertion back to
            // the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            final RelativeLayout stampItemLayout = findViewById(R.id.stamp_item_rl);

            // The grid is built off the main thread, so the touch areas added below enter
            // stampItemLayout first and the grid and labels come after them in child order.
            new Thread(new StampCardLoader(this, clusteredStampList, handler, stampItemLayout)).start();

            for (int i = 0; i < clusteredStampList.size(); i++) {
                for (int j = 0; j < clusteredStampList.get(i).size(); j++) {

                    // 透明なタッチ領域
                    final View prog = new View(getContext());

                    prog.setBackgroundColor(Color.TRANSPARENT);
                    stampItemLayout.addView(prog);
                    LayoutUtil.setSize(prog, LayoutUtil.scale(180, LayoutUtil.HORIZONTAL), LayoutUtil.scale(180, LayoutUtil.HORIZONTAL));
                    // Each touch area is 180 units square at x = 33 + 227 * column and y = 243 *
                    // row, all on the horizontal scale; for row 1, column 2 that is a base x of
                    // 487 and a base y of 243.
                    LayoutUtil.setPosition(prog, LayoutUtil.scale(33, LayoutUtil.HORIZONTAL) + LayoutUtil.scale(227, LayoutUtil.HORIZONTAL) * j, LayoutUtil.scale(0, LayoutUtil.HORIZONTAL) + LayoutUtil.scale(243, LayoutUtil.HORIZONTAL) * i);
                    // The StampData tag is what lets onTouch treat a release on this view as a
                    // stamp tap.
                    prog.setTag(clusteredStampList.get(i).get(j));
                    prog.setOnTouchListener(this);
                }

            }

        }

        setTouchListener(lockSwipe);
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // getId() is the card's own id even when the event comes from a child view, so no view
        // reacts unless the card carries R.id.stamp_touch_enable; otherwise every event is
        // consumed unhandled.
        if (getId() != R.id.stamp_touch_enable) return true;

        final int rawX = (int) event.getRawX();
        final int rawY = (int) event.getRawY();

        if (!touchEnabled) {
            return true;
        }

        switch (event.getAction()) {
            // A new gesture resets the drag totals and both direction flags; lastRawX and lastRawY
            // are stored at the end, so the first move's delta is measured from the down point.
            case MotionEvent.ACTION_DOWN:
                dragX = 0;
                dragY = 0;
                verticalScrolling = false;
                horizontalDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are dropped while the snap-back animation runs or when swiping is
                // disabled.
                if (touchLocked) return true;
                if (!swipeEnabled) return true;

                Log.e("move xy:::::::::", dragX + ";" + dragY);

                // Deltas since the previous stored event; left is where the card would move
                // horizontally, and top stays unchanged.
                int offsetX = rawX - lastRawX;
                int offsetY = rawY - lastRawY;

                int left = getLeft() + offsetX;
                int top = getTop();

                dragX += offsetX;
                dragY += offsetY;

                // Once the vertical total passes 50 scaled units and no horizontal drag has begun,
                // the gesture becomes a vertical scroll, and the scroll view moves by the opposite
                // of the y delta.
                if (Math.abs(dragY) > LayoutUtil.scale(50, LayoutUtil.VERTICAL) && !horizontalDragging) {
                    verticalScrolling = true;
                    int vy = scrollView.getScrollY() + (lastRawY - rawY);
                    scrollView.scrollTo(0, vy);
                    break;
                }

                // After a gesture turns vertical, dragging, slide-off and page turns are skipped
                // until the next ACTION_DOWN or ACTION_UP clears the flag.
                if (verticalScrolling) {
                    break;
                }

                // The card follows the finger only while its new left is left of defaultX and the
                // horizontal total exceeds 30 scaled units, so it is never dragged right of its
                // resting place.
                if (left < defaultX && Math.abs(dragX) > LayoutUtil.scale(30, LayoutUtil.HORIZONTAL)) {
                    turnReady = false;
                    horizontalDragging = true;
                    layout(left, top, left + getWidth(), top + getHeight());
                    nowLeft = left;
                }

                // 一定以上動いたら次のエリアへ
                if (left <= (getWidth() / 2 - defaultX) * -1) {
                    touchEnabled = false;
                    horizontalDragging = true;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", nowLeft, getWidth() * -1);
                    animator.setDuration(100);

                    animator.setInterpolator(new LinearInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (stampTurnListener != null) {
                                stampTurnListener.onSlideStart();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (stampTurnListener != null) {
                                stampTurnListener.next();
                            }
                            // After next is called, the card is placed at x = -width with y 0.
                            LayoutUtil.setPosition(StampCardView.this, getWidth() * -1, 0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });

                    animator.start();

                    return true;
                }

                // 右へ少し動かしたらページめくりを通知
                if (dragX > LayoutUtil.scale(30, LayoutUtil.HORIZONTAL) && turnReady && dragX < LayoutUtil.scale(100, LayoutUtil.HORIZONTAL)) {
                    touchEnabled = false;
                    if (stampTurnListener != null) {
                        stampTurnListener.onTurnPage();
                    }
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends any vertical or horizontal drag and blocks moves until
                // the snap-back animation ends.
                touchLocked = true;
                verticalScrolling = false;
                horizontalDragging = false;

                // Totals become absolute so the tap test treats both directions alike.
                dragX = Math.abs(dragX);
                dragY = Math.abs(dragY);
                
                // A tap is a release within 20 scaled units on both axes on a view whose tag's
                // class is StampData itself: the touch areas and labels qualify, while the card
                // and scroll view get no tag here.
                if (dragX < LayoutUtil.scale(20, LayoutUtil.HORIZONTAL) && dragY < LayoutUtil.scale(20, LayoutUtil.VERTICAL) && v.getTag() != null && v.getTag().getClass() == StampData.class) {
                    StampData stampData = (StampData) v.getTag();
                    // 同じスタンプを短時間に連続タップした場合は通知しない
                    if (System.currentTimeMillis() - lastTapTime < tapIntervalMs && stampData.id == lastTappedStampId) {
                        // スキップ。何もしない
                    } else {
                        // Records time and id so a repeat tap on the same stamp within
                        // tapIntervalMs is skipped, while a tap on a different stamp is reported
                        // at once; the listener must already be set.
                        lastTapTime = System.currentTimeMillis();
                        lastTappedStampId = stampData.id;
                        stampTurnListener.onStampTapped(stampData);
                    }
                }

                // 元の位置に戻す
                ObjectAnimator animator = ObjectAnimator.ofFloat(StampCardView.this, "x", nowLeft, defaultX);
                // Every release animates x from nowLeft back to defaultX over 200 ms, and the
                // animation's end re-arms turnReady and unlocks moves.
                animator.setDuration(200);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        turnReady = true;
                        touchLocked = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });

                animator.start();

                // Layout bounds go back to defaultX at once and nowLeft is reset, so the next drag
                // starts from the resting position.
                layout(defaultX, getTop(), defaultX + getWidth(), getTop() + getHeight());
                nowLeft = defaultX;

                break;
        }

        // Only events that reach this point update these; the early returns above leave the
        // previous values.
        lastRawX = rawX;
        lastRawY = rawY;
        return true;
    }

    public void setDefaultX(int defaultX) {
        this.defaultX = defaultX;
    }

    /**
     * Animations start from nowLeft, so callers that move the card themselves set it here.
     */
    public void setNowLeft(int nowLeft) {
        this.nowLeft = nowLeft;
    }

    public void setStampTurnListener(StampCardListener stampTurnListener) {
        this.stampTurnListener = stampTurnListener;
    }

    /**
     * true routes both the card's and the scroll view's touches to onTouch and resets every flag
     * to idle; false removes both listeners and leaves touch disabled, turns blocked and moves
     * locked. It reads scrollView, so it works only once the constructor has found it.
     */
    public void setTouchListener(boolean lockSwipe) {

        if (lockSwipe) {
            touchEnabled = true;
            turnReady = true;
            this.setOnTouchListener(this);
            scrollView.setOnTouchListener(this);
            touchLocked = false;
        } else {
            touchEnabled = false;
            turnReady = false;
            this.setOnTouchListener(null);
            scrollView.setOnTouchListener(null);
            touchLocked = true;
        }
    }

    /**
     * Direction lock for the current gesture, cleared on ACTION_DOWN and ACTION_UP;
     * horizontalDragging is set once the card moves sideways or slides off, verticalScrolling once
     * the vertical threshold is crossed.
     */
    boolean horizontalDragging = false;
    boolean verticalScrolling = false;

    /**
     * Runs on a worker thread: builds the StampGridView for the rows, stores it in the card's
     * stampListView field, sizes it, then posts StampLabelUpdater to the handler. Being static, it
     * reaches the card only through self.
     */
    static class StampCardLoader implements Runnable {
        final StampCardView self;
        final List<List<StampData>> clusteredStampList;
        final Handler handler;
        final RelativeLayout stampItemLayout;

        StampCardLoader(StampCardView self, final List<List<StampData>> clusteredStampList, Handler handler, RelativeLayout stampItemLayout) {
            this.self = self;
            this.clusteredStampList = clusteredStampList;
            this.handler = handler;
            this.stampItemLayout = stampItemLayout;
        }

        @Override
        public void run() {
            self.stampListView = new StampGridView(self.getContext());
            self.stampListView.setStampList(clusteredStampList);
            self.stampListView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            final int stampCardWidth = BitmapUtils.getScaledDimension(self.getContext(), "stamp/stamp_card_body.png", 0, 0);
            // Height is the dimension returned for the body image with last argument 1, divided by
            // 4, then multiplied by the row count; with integer division first, 1200 and 3 rows
            // give 1200 / 4 * 3 = 900.
            final int stampCardHeight = BitmapUtils.getScaledDimension(self.getContext(), "stamp/stamp_card_body.png", 0, 1) / 4 * clusteredStampList.size();
            LayoutUtil.setSize(self.stampListView, stampCardWidth, stampCardHeight);

            // Adding the grid and labels is posted so it runs on the handler's main looper after
            // sizing.
            handler.post(new StampLabelUpdater(this));
        }

        /**
         * Runs on the main thread: adds the grid, then one label per stamp, each tagged with its
         * StampData and routed to the card's onTouch, so taps on labels are reported like taps on
         * the touch areas.
         */
        static class StampLabelUpdater implements Runnable {
            final StampCardLoader loader;
            StampLabelUpdater(StampCardLoader loader) {
                this.loader = loader;
            }

            @Override
            public void run() {
                loader.stampItemLayout.addView(loader.self.stampListView);
                // Stamp Label
                for (int i = 0; i < loader.clusteredStampList.size(); i++) {
                    for (int j = 0; j < loader.clusteredStampList.get(i).size(); j++) {

                        StampData stampData = loader.clusteredStampList.get(i).get(j);

                        final TextView stampLabel = new TextView(loader.self.getContext());
                        stampLabel.setGravity(Gravity.CENTER);
                        stampLabel.setBackgroundResource(R.drawable.circle_view);

                        loader.stampItemLayout.addView(stampLabel);
                        LayoutUtil.setSize(stampLabel, LayoutUtil.scale(160, LayoutUtil.HORIZONTAL), LayoutUtil.scale(180, LayoutUtil.HORIZONTAL));


                        // Labels are 160 by 180 units at x = 43 + 227 * column, 10 units right of
                        // the matching touch area, and y = 6 + 255.5 * row on the vertical scale,
                        // while the touch areas step 243 per row on the horizontal scale.
                        LayoutUtil.setPosition(stampLabel, LayoutUtil.scale(43, LayoutUtil.HORIZONTAL) + LayoutUtil.scale(227, LayoutUtil.HORIZONTAL) * j, LayoutUtil.scale(6, LayoutUtil.VERTICAL) + LayoutUtil.scale(255.5f, LayoutUtil.VERTICAL) * i);

                        stampLabel.setTag(stampData);

                        // タッチイベントを設定
                        stampLabel.setOnTouchListener(loader.self);
                        stampLabel.setTextColor(ContextCompat.getColor(loader.self.getContext(), R.color.paleTextColor));
                        stampLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(16));

                        // Only stamps whose has equals FLAG_OFF get condition text; all
                        // others show an empty label.
                        if (stampData.has == WebUrls.FLAG_OFF) {
                            String str = "";

                            // Type 1 gives fixed text, types 2 to 5 show the required value and
                            // the current count on three lines, and type 6 uses the stamp's
                            // condition or empty text. Any other type throws, which ends this
                            // runnable before the remaining labels are added.
                            switch (stampData.type) {
                                case 1:
                                    str = "トリップメーター";
                                    break;
                                case 2:
                                    // For requirementValue 10 and rideTimes 4, the label shows 10
                                    // on its second line and 4 on its third.
                                    str = String.format("予約回数\n%d回\n(現在%d回)", stampData.requirementValue, stampData.rideTimes);
                                    break;
                                case 3:
                                    str = String.format("通算ログイン\n%d日\n(現在%d日)", stampData.requirementValue, stampData.allLoginTimes);
                                    break;
                                case 4:
                                    str = String.format("連続ログイン\n%d日\n(現在%d日)", stampData.requirementValue, stampData.continuouslyLoginTimes);
                                    break;
                                case 5:
                                    str = String.format("期限内JRキューポ\n%dポイント\n(現在%dポイント)", stampData.requirementValue, stampData.getRidePoint);
                                    break;
                                case 6:
                                    if (!TextUtils.isEmpty(stampData.condition)) str = stampData.condition;
                                    else str = "";
                                    break;
                                default:
                                    throw new RuntimeException("there is no stamp acquisition condition type that matches the type");
                            }

                            stampLabel.setText(str);
                        } else {
                            stampLabel.setText("");
                        }
                    }
                }
            }
        }
    }
}
