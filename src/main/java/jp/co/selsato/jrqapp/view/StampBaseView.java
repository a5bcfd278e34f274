/*
 * Presents stamp collections as a stack of swipeable cards inside a sliding header tab, and opens
 * a detail dialog for a tapped stamp. The stack keeps three indices into a filtered collection
 * list: previous, current and next. onSlideStart and onTurnPage rotate these indices with
 * wraparound, while next and onTurnPage shuffle the card references and rebuild one card. In this
 * class each card is built on a worker thread and attached to tabBody on the UI thread through
 * homeActivity.runOnUiThread. So initHeader must run first, to set homeActivity and the card
 * bitmaps, and setCollectionData must run before any card is built. Touch readiness is marked
 * through view ids, and an idle timer reports the visible collection once a second passes without
 * another reset.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.CollectionListActivity;
import jp.co.selsato.jrqapp.activity.CouponDetailActivity;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.activity.WebActivity;
import jp.co.selsato.jrqapp.data.AppDataStore;
import jp.co.selsato.jrqapp.data.StampCollection;
import jp.co.selsato.jrqapp.data.StampData;
import jp.co.selsato.jrqapp.view.stampduplicate.StampDuplicateLayout;
import jp.co.selsato.jrqapp.view.stampduplicate.StampDuplicateView;
import app.listener.CloseCallback;
import app.checkin.constants.WebUrls;
import app.dialog.HowToDialog;
import app.checkin.touch.ButtonTouchListener;
import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

/**
 * Receives slide, turn, stamp-tap and coupon callbacks from the cards. setTopCard, next and
 * onTurnPage each register this view as the turn listener of the card they put on top.
 */
public class StampBaseView extends TabBaseView implements StampCardView.StampCardListener {
    /**
     * Card to the right of the top card, built from nextIndex at rightX. It is replaced whenever
     * the stack moves in either direction.
     */
    private StampCardView rightCard;
    /**
     * Card for prevIndex, kept GONE above the others until onTurnPage slides it in from
     * offscreenX. After next it instead holds the former top card, which stays attached.
     */
    private StampCardView leftCard;
    /**
     * Card for currentIndex at leftX. It is the one marked touchable when
     * setStampTouchEnable(true) runs.
     */
    private StampCardView topCard;

    /**
     * Set by initHeader. Every card-attaching method skips adding its view while this is null, so
     * cards built before initHeader never appear.
     */
    private HomeActivity homeActivity;

    /**
     * True between expandHeader and collapseHeader. While true, a header click goes to
     * onHeaderClicked instead of changing tabs.
     */
    private boolean expanded;
    /**
     * Shared card images, loaded at the end of initHeader and passed to every StampCardView. They
     * are null until then.
     */
    private Bitmap titleBitmap;
    private Bitmap bodyBitmap;

    /**
     * Indices into collectionList for the right, left and top cards. They move together and wrap
     * at both ends: with 4 collections and current 3, next is 0 and previous is 2.
     */
    private int nextIndex;
    private int prevIndex;
    private int currentIndex;

    private AppDataStore userInfo;
    /**
     * Holds only collections with has == FLAG_ON, set by setCollectionData. Each index field and
     * every log name refers to this list.
     */
    private List<StampCollection> collectionList;

    /**
     * Header offset used by expandHeader and collapseHeader, computed once in initHeader.
     */
    private float slideDistance;

    /**
     * One-shot timer for StampTimerTask. It is replaced on every resetIdleTimer, so only the
     * latest schedule can fire.
     */
    private Timer idleTimer;

    /**
     * Negative width of the scaled card body image: a 600 px wide body gives -600. That is the x
     * at which a card lies just past the left edge, where onTurnPage starts the incoming card.
     */
    int offscreenX = BitmapUtils.getScaledDimension(getContext(), "stamp/stamp_card_body.png", 0, 0) * -1;
    /**
     * Resting x of the top and left cards, 10 dp in pixels. The right card sits 15 dp further
     * right and the back card 15 dp beyond that, so the stack steps rightward behind the top card.
     */
    int leftX = LayoutUtil.dpToPx(10, LayoutUtil.displayMetrics);
    int rightX = leftX + LayoutUtil.dpToPx(15, LayoutUtil.displayMetrics);
    private boolean isLogin;

    public StampBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Advances all three indices by one, wrapping from the last collection to 0: with 3
     * collections, prev 1, current 2, next 0 become 2, 0, 1. createRightCard later reads
     * nextIndex, so this step decides what a new right card shows. With one collection every index
     * stays 0. Touch is switched off here; the UI-thread step of a card builder turns it back on.
     */
    @Override
    public void onSlideStart() {
        setStampTouchEnable(false);

        if (prevIndex >= collectionList.size() - 1) {
            prevIndex = 0;
        } else {
            prevIndex++;
        }

        if (nextIndex >= collectionList.size() - 1) {
            nextIndex = 0;
        } else {
            nextIndex++;
        }

        if (currentIndex >= collectionList.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
    }

    /**
     * Builds a dialog body by hand in a RelativeLayout and shows it in a HowToDialog tagged
     * stampDetail. Owned stamps of type 1 get a StampDuplicateView, other owned stamps a two-panel
     * view, and stamps not yet owned a panel view of condition and period. Log names pad the
     * current collection id to four digits, so id 7 gives stamp0007.
     */
    @Override
    public void onStampTapped(final StampData stamp) {
        HowToDialog dialog = new HowToDialog();
        RelativeLayout frame = new RelativeLayout(getContext());

        if (stamp.has == WebUrls.FLAG_ON && stamp.type == 1) {
            StampDuplicateView duplicateView = StampDuplicateLayout.createView(getContext());
            duplicateView.bindStamp(stamp, homeActivity.userData);

            // Links starting with https open inside WebActivity; any other link is handed to
            // homeActivity.openUrl.
            duplicateView.setOnStampInfoDuplicateViewListener(new StampDuplicateView.OnLinkClickListener() {
                @Override
                public void onLinkClick(String redirectUrl) {
                    if (redirectUrl.startsWith("https")) {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("linkURL", redirectUrl);
                        homeActivity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                    } else {
                        homeActivity.openUrl(redirectUrl);
                    }
                }
            });

            frame.addView(duplicateView);
        } else if (stamp.has == WebUrls.FLAG_ON) {
            // 条件達成済
            homeActivity.logContentWithValue(String.format("stamp%04d", collectionList.get(currentIndex).id), "pushButton", "getStamp", stamp.id);
            // The close log reads currentIndex when the dialog closes, not when it opened.
            dialog.setCloseListener(new HowToDialog.CloseListener() {
                @Override
                public void onClose() {
                    homeActivity.logContentWithValue(String.format("stamp%04d", collectionList.get(currentIndex).id), "pushButton", "getStampClose", stamp.id);
                }
            });
            Bitmap upperBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/acquisition_dialog_upper.png", 0);

            FrameLayout upper = new FrameLayout(getContext());
            upper.setId(R.id.stamp_info_frame_upper);
            upper.setBackground(new BitmapDrawable(getResources(), upperBitmap));
            LinearLayout upperLL = new LinearLayout(getContext());
            upperLL.setOrientation(LinearLayout.VERTICAL);

            ImageView collectionIMG = new ImageView(getContext());
            Bitmap collectionBitmap = BitmapUtils.loadFileFit(getContext(), "collection/" + stamp.fileName, 0);
            collectionIMG.setImageBitmap(collectionBitmap);

            TextView acquisitionTV = new TextView(getContext());
            acquisitionTV.setGravity(Gravity.CENTER_HORIZONTAL);
            acquisitionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(28));
            acquisitionTV.setTextColor(Color.rgb(0x63, 0x3e, 0x2b));
            acquisitionTV.setText(stamp.name);

            upperLL.addView(collectionIMG);
            LayoutUtil.setOffset(collectionIMG, 0, 60);
            upperLL.addView(acquisitionTV);
            LayoutUtil.setOffset(acquisitionTV, 0, 30);
            FrameLayout.LayoutParams upperLP =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            upperLP.gravity = Gravity.CENTER;
            upper.addView(upperLL, upperLP);
            frame.addView(upper);

            // Matches the upper panel to its background image, so the lower panel, placed BELOW
            // this id, starts where the image ends.
            LayoutUtil.setSize(upper, upperBitmap.getWidth(), upperBitmap.getHeight());

            // 下側画像表示
            FrameLayout lower = new FrameLayout(getContext());
            Bitmap lowerBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/acquisition_dialog_lower.png", 0);
            lower.setBackground(new BitmapDrawable(getResources(), lowerBitmap));
            lower.setId(R.id.stamp_info_frame_lower);

            TextView explainTV = new TextView(getContext());
            explainTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(24));
            explainTV.setTextColor(Color.WHITE);
            explainTV.setText(stamp.explainText);
            explainTV.setMaxLines(5);
            explainTV.setEllipsize(TextUtils.TruncateAt.END);
            lower.addView(explainTV);
            LayoutUtil.setMargins(explainTV, 50, 20, 50, 0);

            // The link button is added only for a nonzero linkType. It opens stamp.linkUrl in
            // WebActivity and is pinned to the panel's bottom centre with a bottom margin of 70.
            if (stamp.linkType != 0) {
                ImageView linkButton = new ImageView(getContext());
                Bitmap linkButtonBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/acquisition_stamp.png", 0);
                linkButton.setBackground(new BitmapDrawable(getResources(), linkButtonBitmap));

                linkButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                    @Override
                    public void onClick(View v) {
                        homeActivity.logContentWithValue(String.format("stamp%04d", collectionList.get(currentIndex).id), "pushButton", "information", stamp.id);
                        Intent intent = new Intent(homeActivity, WebActivity.class);
                        intent.putExtra("linkURL", stamp.linkUrl);
                        homeActivity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                    }
                }, "stamp/acquisition_stamp.png", "stamp/acquisition_stamp_on.png", 0));

                FrameLayout.LayoutParams linkLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linkLP.gravity = Gravity.BOTTOM|Gravity.CENTER;
                lower.addView(linkButton, linkLP);
                LayoutUtil.setMargins(linkButton, 0, 0, 0, 70);
            }

            // Fixed to the background bitmap's size rather than wrapping, so the panel keeps the
            // image's size whatever the explanation length.
            RelativeLayout.LayoutParams lowerRLP = new RelativeLayout.LayoutParams(lowerBitmap.getWidth(), lowerBitmap.getHeight());
            lowerRLP.addRule(RelativeLayout.BELOW, R.id.stamp_info_frame_upper);
            frame.addView(lower, lowerRLP);
        } else {
            // 条件未達成
            homeActivity.logContentWithValue(String.format("stamp%04d", collectionList.get(currentIndex).id), "pushButton", "noStamp", stamp.id);
            dialog.setCloseListener(new HowToDialog.CloseListener() {
                @Override
                public void onClose() {
                    homeActivity.logContentWithValue(String.format("stamp%04d", collectionList.get(currentIndex).id), "pushButton", "noStampClose", stamp.id);
                }
            });

            // 文字コメントの有無で画像の余白位置が変わるため場合分け
            boolean hasExtraComments = stamp.extraComments != null && !stamp.extraComments.equals("") && !stamp.extraComments.equals("null");
            // All three background images switch to their caption variants together with
            // hasExtraComments; text equal to "null" counts as absent. The pad value adds 150 (pad
            // × 3) below the stamp name, so the centred content shifts up, clear of the bubble
            // later laid above the middle panel.
            String uliPath = hasExtraComments ? "stamp/not_dialog_caption_top.png" : "stamp/not_dialog_upper.png";
            int pad = hasExtraComments ? 50 : 0;
            Bitmap upperBitmap = BitmapUtils.loadAssetFit(getContext(), uliPath, 0);

            FrameLayout upper = new FrameLayout(getContext());
            upper.setId(R.id.stamp_info_frame_upper);
            upper.setBackground(new BitmapDrawable(getResources(), upperBitmap));
            LinearLayout upperLL = new LinearLayout(getContext());
            upperLL.setOrientation(LinearLayout.VERTICAL);

            ImageView hatenaIMG = new ImageView(getContext());
            Bitmap hatenaBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/stamp_hatena.png", 1);
            hatenaIMG.setImageBitmap(hatenaBitmap);

            TextView hatenaTV = new TextView(getContext());
            hatenaTV.setGravity(Gravity.CENTER_HORIZONTAL);
            hatenaTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(28));
            hatenaTV.setTextColor(Color.rgb(0x63, 0x3e, 0x2b));
            hatenaTV.setText(stamp.name);

            upperLL.addView(hatenaIMG);
            LayoutUtil.setMargins(hatenaIMG, 0, 60, 0, 0);
            upperLL.addView(hatenaTV);
            LayoutUtil.setMargins(hatenaTV, 0, 30, 0, pad * 3);
            FrameLayout.LayoutParams upperLP =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            upperLP.gravity = Gravity.CENTER;
            upper.addView(upperLL, upperLP);
            frame.addView(upper);

            LayoutUtil.setSize(upper, upperBitmap.getWidth(), upperBitmap.getHeight());

            // 下側画像表示
            LinearLayout middle = new LinearLayout(getContext());
            middle.setOrientation(LinearLayout.VERTICAL);
            String mliStr = hasExtraComments ? "stamp/not_dialog_caption_middle.png" : "stamp/not_dialog_middle.png";
            Bitmap middleBitmap = BitmapUtils.loadAssetFit(getContext(), mliStr, 0);
            middle.setBackground(new BitmapDrawable(getResources(), middleBitmap));
            middle.setId(R.id.stamp_info_frame_middle);

            TextView conditionTitle = new TextView(getContext());
            conditionTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            conditionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(28));
            conditionTitle.setTextColor(Color.WHITE);
            conditionTitle.setText("- 獲得条件 -");
            middle.addView(conditionTitle);
            LayoutUtil.setOffset(conditionTitle, 0, 10);

            TextView conditionTV = new TextView(getContext());
            conditionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(26));
            String unit = "";
            String current = "0";

            // Fills unit, current and the caption for each condition type; for example, type 3
            // with allLoginTimes 12 gives unit 日 and current 12. Type 6 shows stamp.condition
            // instead of a count and leaves the caption empty. A type outside 1 to 6 leaves the
            // caption unset, with unit "" and current "0".
            switch (stamp.type) {
                case 1:
                    unit = "";
                    current = "0";
                    conditionTV.setText("トリップメーターでの抽選");
                    break;
                case 2:
                    unit = "回";
                    current = String.valueOf(stamp.rideTimes);
                    conditionTV.setText("予約回数");
                    break;
                case 3:
                    unit = "日";
                    current = String.valueOf(stamp.allLoginTimes);
                    conditionTV.setText("アプリへの通算ログイン日数");
                    break;
                case 4:
                    unit = "日";
                    current = String.valueOf(stamp.continuouslyLoginTimes);
                    conditionTV.setText("アプリへの連続ログイン日数");
                    break;
                case 5:
                    unit = "ポイント";
                    current = String.valueOf(stamp.getRidePoint);
                    conditionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(20));
                    conditionTV.setText("期限内（アプリからの）列車予約でのJRキューポ獲得数");
                    break;
                case 6:
                    unit = "";
                    current = stamp.condition;
                    conditionTV.setText("");
                    break;
            }

            conditionTV.setTextColor(Color.WHITE);
            conditionTV.setGravity(Gravity.CENTER_HORIZONTAL);
            middle.addView(conditionTV);

            // Every type except 1, the trip-meter lottery, gets a second row under the caption.
            if (stamp.type != 1) {
                LayoutUtil.setOffset(conditionTV, 0, 10);
                LinearLayout conditionLL = new LinearLayout(getContext());
                conditionLL.setGravity(Gravity.CENTER_HORIZONTAL);
                conditionLL.setOrientation(LinearLayout.HORIZONTAL);

                if (stamp.type != 6) {
                    // 条件数字
                    TextView conditionCount = new TextView(getContext());
                    conditionCount.setText(String.valueOf(stamp.requirementValue));
                    conditionCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(50));
                    conditionCount.setTextColor(Color.WHITE);
                    conditionCount.setGravity(Gravity.BOTTOM);
                    conditionLL.addView(conditionCount);
                }

                // 条件単位・現在の達成数
                TextView currentTV = new TextView(getContext());
                currentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(26));
                currentTV.setTextColor(Color.WHITE);
                if (stamp.type == 6) {
                    currentTV.setText(current);
                    currentTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    LayoutUtil.setTranslation(conditionTV, 0, 0);
                } else {
                    currentTV.setText(unit + "　（現在 " + current + unit + "）");
                    currentTV.setGravity(Gravity.BOTTOM);
                }
                conditionLL.addView(currentTV);

                middle.addView(conditionLL);
            } else {
                // トリップメーターの場合のみ特殊
                LayoutUtil.setOffset(conditionTV, 0, 30);
            }

            // The middle panel sits below the upper one and the lower below the middle, by their
            // ids, each sized to its image, so the three images stack into one card.
            RelativeLayout.LayoutParams middleRLP =
                    new RelativeLayout.LayoutParams(middleBitmap.getWidth(), middleBitmap.getHeight());
            middleRLP.addRule(RelativeLayout.BELOW, R.id.stamp_info_frame_upper);
            frame.addView(middle, middleRLP);

            // 下側画像表示
            LinearLayout lower = new LinearLayout(getContext());
            lower.setOrientation(LinearLayout.VERTICAL);
            String llStr = hasExtraComments ? "stamp/not_dialog_caption_low.png" : "stamp/not_dialog_lower.png";
            Bitmap lowerBitmap = BitmapUtils.loadAssetFit(getContext(), llStr, 0);
            lower.setBackground(new BitmapDrawable(getResources(), lowerBitmap));
            lower.setId(R.id.stamp_info_frame_lower);

            TextView periodTitleTV = new TextView(getContext());
            periodTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(26));
            periodTitleTV.setTextColor(Color.WHITE);
            periodTitleTV.setText("- コレクション期間 -");
            periodTitleTV.setGravity(Gravity.CENTER_HORIZONTAL);
            lower.addView(periodTitleTV);
            LayoutUtil.setOffset(periodTitleTV, 0, 20);

            TextView periodTV = new TextView(getContext());
            periodTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(26));
            periodTV.setTextColor(Color.WHITE);
            periodTV.setText(stamp.termStr);
            periodTV.setGravity(Gravity.CENTER_HORIZONTAL);
            lower.addView(periodTV);
            LayoutUtil.setOffset(periodTV, 0, 10);

            RelativeLayout.LayoutParams lowerRLP =
                    new RelativeLayout.LayoutParams(lowerBitmap.getWidth(), lowerBitmap.getHeight());
            lowerRLP.addRule(RelativeLayout.BELOW, R.id.stamp_info_frame_middle);
            frame.addView(lower, lowerRLP);

            // 下部吹き出し表示
            if (hasExtraComments) {
                LinearLayout commentFrame = new LinearLayout(getContext());
                commentFrame.setOrientation(LinearLayout.VERTICAL);
                Bitmap commentBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/stamp_caption_flame.png", 0);
                commentFrame.setBackground(new BitmapDrawable(getResources(), commentBitmap));
                commentFrame.setId(R.id.stamp_info_extra_comments);
                commentFrame.setGravity(Gravity.CENTER_VERTICAL);

                TextView comment = new TextView(getContext());
                comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.textSize(26));
                comment.setTextColor(Color.RED);
                comment.setText(stamp.extraComments);
                comment.setGravity(Gravity.LEFT);
                comment.setMaxLines(2);

                commentFrame.addView(comment);
                LayoutUtil.setOffset(comment, 14, 0);
                // The bubble is anchored ABOVE the middle panel, so it overlaps the bottom of the
                // upper panel, in the space freed by pad. Its margins are scaled with
                // LayoutUtil.textSize.
                RelativeLayout.LayoutParams comLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                comLP.leftMargin = (int) LayoutUtil.textSize(50);
                comLP.rightMargin = (int) LayoutUtil.textSize(50);
                comLP.bottomMargin = (int) LayoutUtil.textSize(30);
                comLP.addRule(RelativeLayout.ABOVE, R.id.stamp_info_frame_middle);
                frame.addView(commentFrame, comLP);
            }
        }

        // Every branch ends here, with frame holding whichever layout was built.
        dialog.setView(frame);
        dialog.show(homeActivity.getFragmentManager(), "stampDetail");
    }

    /**
     * Opens the coupon detail screen, passing the given id as the coupon_detail_id extra.
     */
    @Override
    public void onCouponClicked(int id) {
        Intent intent = new Intent(homeActivity, CouponDetailActivity.class);
        intent.putExtra("coupon_detail_id", id);
        homeActivity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
    }


    /**
     * Moves the stack forward. The old left card leaves tabBody, and the top card becomes leftCard
     * while staying attached. The right card is promoted to top at leftX, and a new right card is
     * built from nextIndex on a worker thread. Touch stays off until createRightCard attaches that
     * card on the UI thread and turns it back on.
     */
    @Override
    public void next() {
        resetIdleTimer();

        // 左カードを削除、中央カードと右カードをずらす
        tabBody.removeView(leftCard);
        leftCard = topCard;
        topCard = rightCard;
        topCard.setDefaultX(leftX);
        topCard.setNowLeft(leftX);
        topCard.setStampTurnListener(this);
        topCard.setTouchListener(true);

        // 右カードを新しく作成する。タッチ可能にするのは作成してから。
        new Thread(new Runnable() {
            @Override
            public void run() {
                createRightCard();
                LayoutUtil.setTranslation(rightCard, rightX, 0);
            }
        }).start();

        // Moves the promoted card from the right-hand position to the top position.
        LayoutUtil.setTranslation(topCard, leftX, 0);
        setStampTouchEnable(false);
    }

    /**
     * Adds a blank card, with no collection, at child index 0, the bottom of the z-order, 15 dp
     * right of the right card. No field keeps it, so it leaves tabBody only through
     * removeAllViews.
     */
    public void addBackCard() {
        final StampCardView backCard = new StampCardView(getContext(), null, 0, false, false, titleBitmap, bodyBitmap);
        backCard.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutUtil.setTranslation(backCard, rightX + LayoutUtil.dpToPx(15, LayoutUtil.displayMetrics), 0);

        if (homeActivity != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabBody.addView(backCard, 0);
                    setStampTouchEnable(true);
                }
            });
        }
    }

    /**
     * Builds the hidden card for prevIndex and appends it as the last child, above all others, so
     * onTurnPage's slide-in draws it over the stack.
     */
    public void createLeftCard() {
        leftCard = new StampCardView(getContext(), collectionList.get(prevIndex), leftX, true, false, titleBitmap, bodyBitmap);
        leftCard.setVisibility(View.GONE);
        leftCard.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutUtil.setTranslation(leftCard, leftX, 0);

        if (homeActivity != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabBody.addView(leftCard, tabBody.getChildCount());
                    setStampTouchEnable(true);
                }
            });
        }
    }

    /**
     * Builds the stack starting at index 0. With three or more collections it adds back, right,
     * top and left cards. With exactly two it skips the back card, so prev and next both point at
     * index 1. Otherwise only the top card is built. The indices are set before each worker thread
     * starts, and the idle timer starts immediately.
     */
    public void initCards() {
        if (collectionList.size() > 2) {
            currentIndex = 0;
            nextIndex = 1;
            prevIndex = collectionList.size() - 1;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    addBackCard();
                    createRightCard();
                    setTopCard(true);
                    createLeftCard();

                    setStampTouchEnable(true);
                }
            }).start();
        } else if (collectionList.size() > 1) {
            currentIndex = 0;
            nextIndex = 1;
            prevIndex = collectionList.size() - 1;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    createRightCard();
                    setTopCard(true);
                    createLeftCard();

                    setStampTouchEnable(true);
                }
            }).start();
        } else {
            currentIndex = 0;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    setTopCard(false);
                    setStampTouchEnable(true);
                }
            }).start();
        }

        resetIdleTimer();
    }

    /**
     * Built from nextIndex at rightX and inserted at child index 1, above the back card and under
     * the top card, or at 0 while the body is empty (fewer than three collections give no back card).
     */
    public void createRightCard() {
        // Reads nextIndex as it is when the worker thread runs, so callers set the indices before
        // starting that thread.
        rightCard = new StampCardView(getContext(), collectionList.get(nextIndex), rightX, true, false, titleBitmap, bodyBitmap);
        rightCard.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutUtil.setTranslation(rightCard, rightX, 0);

        if (homeActivity != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabBody.addView(rightCard, Math.min(1, tabBody.getChildCount()));
                    setStampTouchEnable(true);
                }
            });
        }
    }

    /**
     * Restarts the 1-second countdown. Cancelling the old Timer drops its pending task, so
     * StampTimerTask reports a card only after a full second with no next, onTurnPage or initCards
     * in between.
     */
    public void resetIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        idleTimer = new Timer();
        idleTimer.schedule(new StampTimerTask(), 1000);
    }

    /**
     * Keeps only collections whose has equals FLAG_ON, in their original order, in a new
     * list; the caller's list is only read. Every index field refers to this filtered list.
     */
    public void setCollectionData(List<StampCollection> list) {
        collectionList = new ArrayList<>();
        for (StampCollection collection : list) {
            if (collection.has == WebUrls.FLAG_ON) {
                collectionList.add(collection);
            }
        }
    }

    public void setIsLogin(boolean bool) {
        isLogin = bool;
    }

    /**
     * Rebuilds the whole stack around the collection chosen in CollectionListActivity. Neighbours
     * wrap: with 5 collections, index 4 gives next 0 and prev 3, and index 0 gives next 1 and prev
     * 4. A single collection is its own neighbour on both sides.
     */
    public void setSelectIndexLayout(final int index) {
        // 一旦すべて削除して上から追加していく
        tabBody.removeAllViews();
        // Touch is off while the stack is rebuilt; the UI-thread steps of the card builders turn
        // it back on.
        setStampTouchEnable(false);
        currentIndex = index;

        if (index >= collectionList.size() - 1) {
            nextIndex = 0;
            prevIndex = Math.max(index - 1, 0);
        } else if (index == 0) {
            nextIndex = index + 1;
            prevIndex = collectionList.size() - 1;
        } else {
            nextIndex = index + 1;
            prevIndex = index - 1;
        }

        // タッチ可能にするのは作成してから。
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike initCards, this path always adds the back card, whatever the number of
                // collections.
                addBackCard();
                createRightCard();
                setTopCard(true);
                createLeftCard();
                setStampTouchEnable(true);

                // The Handler is bound to the main looper, so the list screen is closed on the UI
                // thread. That happens 100 ms after the card builders have posted their own UI
                // work.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CollectionListActivity.instance.finishWithReset();
                    }
                }, 100);
            }
        }).start();
    }

    /**
     * Touch readiness lives in view ids. Enabling marks the top card stamp_touch_enable and the
     * side cards stamp_touch_disable; disabling marks all three disabled. Null cards are skipped,
     * and the back card is never marked.
     */
    public void setStampTouchEnable(boolean isEnable) {
        if (isEnable) {
            if (topCard != null) {
                topCard.setId(R.id.stamp_touch_enable);
            }
            if (rightCard != null) {
                rightCard.setId(R.id.stamp_touch_disable);
            }
            if (leftCard != null) {
                leftCard.setId(R.id.stamp_touch_disable);
            }
        } else {
            if (topCard != null) {
                topCard.setId(R.id.stamp_touch_disable);
            }
            if (rightCard != null) {
                rightCard.setId(R.id.stamp_touch_disable);
            }
            if (leftCard != null) {
                leftCard.setId(R.id.stamp_touch_disable);
            }
        }
    }

    /**
     * Built from currentIndex at leftX and inserted at child index 2, above the back and right
     * cards, or above as many of them as there are.
     */
    public void setTopCard(final boolean isTouchEnable) {
        topCard = new StampCardView(getContext(), collectionList.get(currentIndex), leftX, true, true, titleBitmap, bodyBitmap);
        topCard.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutUtil.setTranslation(topCard, leftX, 0);
        // Registers this view for the card's slide, turn and tap callbacks before the card is
        // attached.
        topCard.setStampTurnListener(this);
        topCard.setTouchListener(true);

        if (homeActivity != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabBody.addView(topCard, Math.min(2, tabBody.getChildCount()));
                    setStampTouchEnable(true);
                }
            });
        }
    }

    /**
     * Moves the stack backward. Each index steps down by one, wrapping from 0 to the last
     * collection: with 4 collections, current 0 becomes 3 and prev 3 becomes 2. The right card
     * leaves tabBody, and the top card becomes the right card at rightX. The left card becomes the
     * top card and slides from offscreenX to leftX over 200 ms.
     */
    @Override
    public void onTurnPage() {
        setStampTouchEnable(false);

        // The animator is bound to the card in leftCard now, before that field is replaced, so it
        // moves the card that becomes topCard.
        final ObjectAnimator moveLeft = ObjectAnimator.ofFloat(leftCard, "x", offscreenX, leftX);
        moveLeft.setDuration(200);

        if (prevIndex == 0) {
            // 0より前はありえない
            prevIndex = collectionList.size() - 1;
        } else {
            prevIndex--;
        }

        if (nextIndex == 0) {
            // 0より前はありえない
            nextIndex = collectionList.size() - 1;
        } else {
            nextIndex--;
        }

        if (currentIndex == 0) {
            // 0より前はありえない
            currentIndex = collectionList.size() - 1;
        } else {
            currentIndex--;
        }

        resetIdleTimer();

        // 右カード処理
        tabBody.removeView(rightCard);
        // The demoted top card keeps its listeners, but the next setStampTouchEnable(true) marks
        // it untouchable.
        rightCard = topCard;

        // 左カード処理
        topCard = leftCard;
        // A card slid off by a swipe is parked by its margin; back on top it takes its place again.
        LayoutUtil.setPosition(topCard, 0, 0);

        topCard.setDefaultX(leftX);
        topCard.setNowLeft(leftX);
        LayoutUtil.setTranslation(topCard, leftX, 0);
        LayoutUtil.setTranslation(rightCard, rightX, 0);

        // On start, the incoming card is made visible and a replacement left card is built from
        // the already decremented prevIndex; its UI step re-enables touch. When the animation
        // ends, the new top card gets its touch and turn listeners.
        moveLeft.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                leftCard.setVisibility(View.VISIBLE);
                // 左カード作成
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        createLeftCard();
                    }
                }).start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topCard.setTouchListener(true);
                topCard.setStampTurnListener(StampBaseView.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        moveLeft.start();
    }

    /**
     * Stores the activity, loads the header images, sets the click handlers and finally loads the
     * card bitmaps, so it must run before any card is built. The close and help handlers read
     * collectionList and currentIndex at click time.
     */
    public void initHeader(HomeActivity context) {
        this.homeActivity = context;
        this.userInfo = context.userData;

        Bitmap tabBarBitmap = BitmapUtils.loadAssetFit(getContext(), "home/toptab_stamp.png", 1);
        findViewById(R.id.head_fl).setBackground(new BitmapDrawable(getResources(), tabBarBitmap));
        // Distance the header moves when expanded: twice the tab bar height less 2.5 % of
        // screenHeight, plus two margins. A 100 px bar, screenHeight 1000 and margin 10 give (100 -
        // 25) × 2 + 20 = 170.
        slideDistance = (float) (tabBarBitmap.getHeight() - LayoutUtil.screenHeight * 0.025) * 2.0F + context.margin * 2;

        Bitmap arrowBitmap = BitmapUtils.loadAssetFit(getContext(), "home/tabarrow_stamp.png", 1);
        findViewById(R.id.head_arrow_iv).setBackground(new BitmapDrawable(getResources(), arrowBitmap));
        findViewById(R.id.head_arrow_iv).setTranslationX(LayoutUtil.dpToPx(30, LayoutUtil.displayMetrics));

        Bitmap tabCloseBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/tabclose_stamp.png", 1);
        findViewById(R.id.head_close_iv).setBackground(new BitmapDrawable(getResources(), tabCloseBitmap));
        findViewById(R.id.head_close_iv).setTranslationX(LayoutUtil.dpToPx(0, LayoutUtil.displayMetrics));
        LayoutUtil.setOffset(findViewById(R.id.head_close_iv), 0, 5);


        Bitmap tabTitleBitmap = BitmapUtils.loadAssetFit(getContext(), "home/top_tabtitle_stamp.png", 1);
        findViewById(R.id.head_title_iv).setBackground(new BitmapDrawable(getResources(), tabTitleBitmap));
        findViewById(R.id.head_title_iv).setTranslationX(LayoutUtil.dpToPx(20, LayoutUtil.displayMetrics));


        Bitmap tabBodyBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/stamp_base_body.png", 1);
        findViewById(R.id.tab_base_body_fl).setBackground(new BitmapDrawable(getResources(), tabBodyBitmap));

        Bitmap tabIconBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/list/btn_stamp_hatena.png", 1);
        findViewById(R.id.head_help_iv).setBackground(new BitmapDrawable(getResources(), tabIconBitmap));
        LayoutUtil.setMargins(findViewById(R.id.head_help_iv), 0, 0, 20, 0);
        Bitmap listTabIconBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/list/btn_stamp_list.png", 1);
        findViewById(R.id.head_list_iv).setBackground(new BitmapDrawable(getResources(), listTabIconBitmap));
        LayoutUtil.setMargins(findViewById(R.id.head_list_iv), 0, 0, 100, 0);

        // A header click collapses the header when expanded. Otherwise it calls onTabChanged(1,
        // selected), but only when this tab isn't already selected.
        findViewById(R.id.head_fl).setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View v) {
                if (expanded) {
                    tabListener.onHeaderClicked();
                } else if (!selected) {
                    tabListener.onTabChanged(1, selected);
                }
            }
        }));

        // Close logs the current collection, then also goes through onTabChanged with the current
        // selected value.
        findViewById(R.id.head_close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                context.logContentWithName(String.format("stamp%04d", collectionList.get(currentIndex).id), "pushButton", "close");
                tabListener.onTabChanged(1, selected);
            }
        }, "stamp/tabclose_stamp.png", "stamp/tabclose_stamp_on.png", 1));

        // Help opens a PopupView on the inherited blackScreen showing one help image, and logs
        // when the popup closes.
        findViewById(R.id.head_help_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                context.logContentWithName(String.format("stamp%04d", collectionList.get(currentIndex).id), "pushButton", "help");
                PopupView popup = new PopupView(StampBaseView.this);

                ImageView imageView = new ImageView(getContext());
                Bitmap imageViewBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/collection_help_popup.png", 0);
                imageView.setImageBitmap(imageViewBitmap);
                popup.itemLayout.addView(imageView);

                blackScreen.addView(popup);
                popup.setOnCallback(new CloseCallback() {
                    @Override
                    public void onClose() {
                        context.logContentWithName("dialog_stampHelp", "pushButton", "close");
                    }
                });
                popup.show();
            }
        }, "stamp/list/btn_stamp_hatena.png", "stamp/list/btn_stamp_hatena_on.png", 1));

        // The list screen reports its choice through a static listener set right after the
        // activity starts. The choice rebuilds the stack through setSelectIndexLayout, which also
        // closes that screen.
        findViewById(R.id.head_list_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CollectionListActivity.class);
                context.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                CollectionListActivity.setItemListener(new CollectionListActivity.ItemListener() {
                    @Override
                    public void onItemSelected(int index) {
                        setSelectIndexLayout(index);
                    }
                });
            }
        }, "stamp/list/btn_stamp_list.png", "stamp/list/btn_stamp_list_on.png", 1));

        titleBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/stamp_card_title.png", 0);
        bodyBitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/stamp_card_body.png", 0);
    }

    /**
     * Clears selected and animates translationY from -distance back to 0 over 200 ms; distance 300
     * runs from -300 to 0. The black screen is hidden and all cards are removed only when the
     * animation ends, so the cards stay visible during the slide. Afterwards the header shows just
     * the arrow.
     */
    public void slideUpHeader(float distance) {

        selected = false;
        float dist = distance * -1;
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", dist, 0);
        anim.setDuration(200);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideBlackScreen();
                tabBody.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();

        findViewById(R.id.head_close_iv).setVisibility(View.GONE);
        findViewById(R.id.head_arrow_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.head_help_iv).setVisibility(View.GONE);
        findViewById(R.id.head_list_iv).setVisibility(View.GONE);
    }

    /**
     * Returns 1 and starts slideUpHeader when this tab is selected; otherwise returns 0 and does
     * nothing.
     */
    public int tryCloseHeader(float offset) {
        if (selected) {
            slideUpHeader(offset);
            return 1;
        }
        return 0;
    }

    /**
     * Slides the whole view down by slideDistance and hides the action buttons. expanded stays
     * true until collapseHeader.
     */
    public void expandHeader() {
        expanded = true;
        selected = false;

        findViewById(R.id.head_close_iv).setVisibility(View.GONE);
        findViewById(R.id.head_arrow_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.head_help_iv).setVisibility(View.GONE);
        findViewById(R.id.head_list_iv).setVisibility(View.GONE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", 0, slideDistance);
        anim.setDuration(200);
        anim.start();
    }

    public void collapseHeader() {
        // Guarded so a collapse without a prior expand doesn't first jump translationY to
        // slideDistance.
        if (expanded) {
            expanded = false;
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", slideDistance, 0);
            anim.setDuration(200);
            anim.start();
        }
    }

    /**
     * Sets selected and animates translationY from 0 to -distance over 200 ms, for example 0 to
     * -300 for distance 300. initCards builds the stack only when the animation ends, while the
     * header buttons switch at once.
     */
    public void slideDownHeader(float distance) {

        selected = true;
        float dist = distance * -1;
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", 0, dist);
        anim.setDuration(200);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                initCards();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();

        findViewById(R.id.head_close_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.head_arrow_iv).setVisibility(View.GONE);
        findViewById(R.id.head_help_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.head_list_iv).setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the Timer's own thread. It reports the collection at currentIndex as it is when the
     * task fires, so id 12 gives stamp0012.
     */
    class StampTimerTask extends TimerTask {

        @Override
        public void run() {
            homeActivity.trackScreen(String.format("stamp%04d", collectionList.get(currentIndex).id));
        }
    }
}
