/*
 * Shows a full-screen overlay that works through a queue of reward JSON objects, one reward at a
 * time. The constructor shows the queue head. Each showReward removes the head, resets the widgets
 * and fills them according to the reward's type. After that, the close button, the coupon button,
 * the complete-bonus fade or a dialog listener calls showNextReward. Stamp rewards update the
 * stamp collections held in AppDataStore and may set completeBonusPending, which makes the next
 * close show the collection-complete image first. When the queue runs out or a reward throws, the
 * view removes itself from its parent, releases the spinning flare and calls the
 * RewardViewListener.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.CouponDetailActivity;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.data.AppDataStore;
import jp.co.selsato.jrqapp.data.CampaignBanner;
import jp.co.selsato.jrqapp.data.CheckinCampaign;
import jp.co.selsato.jrqapp.data.CheckinReward;
import jp.co.selsato.jrqapp.data.CheckinStation;
import jp.co.selsato.jrqapp.data.CouponData;
import jp.co.selsato.jrqapp.data.StampCollection;
import jp.co.selsato.jrqapp.data.StampData;

import app.checkin.constants.WebUrls;
import app.checkin.constants.AppMessages;
import app.dialog.HowToDialog;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardPopupView extends FrameLayout {
    FrameLayout rootLayout;
    HomeActivity homeActivity;
    /**
     * Held by reference and consumed in place: showReward removes index 0 each time, so the head
     * is always the next reward still to show.
     */
    List<JSONObject> rewardQueue;
    AppDataStore userInfo;
    boolean fromTakeTrain;

    RewardViewListener rewardViewListener;
    /**
     * Set or cleared by every stamp reward from its complete flag, read by the close and coupon
     * buttons to route to showCompleteBonus before advancing, and cleared by showCompleteBonus.
     */
    boolean completeBonusPending;

    /**
     * Only picks log labels and stamp counting: 1 logs under takeTrain and 0 under reward, 2 joins
     * 0 for the stamp display log, and stamp totals only grow for 0 and 2.
     */
    int popupSource;

    /**
     * Id of the collection matched by the last stamp reward; used to build the complete-bonus log
     * category.
     */
    int collectionId;
    /**
     * Id of the last stamp reward, logged again when its complete bonus finishes.
     */
    int stampId;

    RelativeLayout popupRoot;
    ImageView newStampImage;
    StampProgressLayout duplicateProgressView;
    RewardMessageView duplicatePointView;

    TextView titleText;
    ImageView itemImage;
    ImageView couponImage;
    LinearLayout erailPointLayout;
    ImageView erailPointUnitImage;
    TextView descriptionText;
    TextView annotationText;
    View closeButton;
    View couponDetailButton;

    /**
     * The first reward is shown before a listener can be attached, so a failure of this first
     * showReward closes the popup and calls onFinished only once the caller has attached it.
     */
    public RewardPopupView(HomeActivity homeActivity, List<JSONObject> rewardQueue, AppDataStore userInfo, boolean fromTakeTrain, int popupSource) {
        super(homeActivity);
        this.homeActivity = homeActivity;
        rootLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_reward_popup, this);
        // Consumes every touch that reaches the overlay, so nothing beneath it reacts while
        // rewards are on screen.
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        }); // disable click

        this.rewardQueue = rewardQueue;
        this.userInfo = userInfo;
        this.fromTakeTrain = fromTakeTrain;
        this.popupSource = popupSource;

        popupRoot = findViewById(R.id.popup_rl);
        newStampImage = findViewById(R.id.reward_new_stamp_iv);
        duplicateProgressView = findViewById(R.id.reward_duplicate_progress_view);
        duplicatePointView = findViewById(R.id.reward_duplicate_point_get_view);
        titleText = findViewById(R.id.reward_title_tv);
        itemImage = findViewById(R.id.reward_get_item_iv);
        couponImage = findViewById(R.id.reward_get_coupon_iv);
        erailPointLayout = findViewById(R.id.reward_get_erail_point_ll);
        erailPointUnitImage = findViewById(R.id.reward_get_erail_point_unit_iv);
        descriptionText = findViewById(R.id.reward_description_tv);
        annotationText = findViewById(R.id.reward_annotation_tv);
        closeButton = findViewById(R.id.close_iv);
        couponDetailButton = findViewById(R.id.coupon_detail_iv);

        LayoutUtil.setTextMargins(titleText, 0, 0, 0, 30);
        LayoutUtil.setMarginsVertical(descriptionText, 0, 30);
        LayoutUtil.setMarginsVertical(annotationText, 0, 30);
        LayoutUtil.setMarginsVertical(closeButton, 0, 40);
        closeButton.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "reward/home_pointget_login_close.png", 0)));
        closeButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                if (popupSource == 1) {
                    homeActivity.logContentWithName("takeTrain", "pushButton", "close");

                } else if (popupSource == 0) {
                    homeActivity.logButtonClick("reward", "close");
                }
                // The point branch only appends digit views, so they are cleared here; otherwise
                // the next point reward would show the old digits in front of the new ones.
                if (erailPointLayout.getChildCount() > 0) erailPointLayout.removeAllViews();
                // A pending bonus is shown before the queue advances; showCompleteBonus calls
                // showNextReward by itself when its fade ends.
                if (completeBonusPending) {
                    showCompleteBonus();
                } else {
                    showNextReward();
                }
            }
        }, "reward/home_pointget_login_close.png", "reward/home_pointget_login_close_on.png", 0, 750));

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(44));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(44));
        annotationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

        try {
            // Besides JSON errors, an empty queue makes get(0) throw and also takes this catch
            // path.
            showReward(this.rewardQueue.get(0));
        } catch (Exception e) {
            e.printStackTrace();
            // Run once the caller has attached the popup and set its listener.
            post(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) getParent()).removeView(RewardPopupView.this);
                    ((SpiningFlareView) findViewById(R.id.spining_flare)).release();
                    rewardViewListener.onFinished();
                }
            });
        }

        // The flare keeps spinning across all rewards and is only released when the overlay
        // removes itself.
        final SpiningFlareView flareView = findViewById(R.id.spining_flare);
        flareView.startSpinning(15f);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        // This opening pop scales the whole reward root once; each showReward separately pops
        // popupRoot as well.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.root_reward_rl), scaleX, scaleY);
        animator.setDuration(300);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }

    /**
     * With rewards left, shows the head; otherwise, or if that reward throws, ends the overlay and
     * notifies the listener. The reward that threw was already removed by showReward, so it is
     * never retried.
     */
    private void showNextReward() {
        if (rewardQueue.isEmpty()) {
            ((ViewGroup) getParent()).removeView(this);
            ((SpiningFlareView) findViewById(R.id.spining_flare)).release();
            rewardViewListener.onFinished();

        } else {
            try {
                showReward(rewardQueue.get(0));
            } catch (Exception e) {
                e.printStackTrace();
                ((ViewGroup) getParent()).removeView(this);
                ((SpiningFlareView) findViewById(R.id.spining_flare)).release();
                rewardViewListener.onFinished();
            }
        }
    }

    /**
     * Shows the collection-complete image alone, with no close button or texts. It holds the image
     * for 3000 ms, fades it out over 500 ms, and then logs and advances the queue without user
     * input.
     */
    private void showCompleteBonus() {
        newStampImage.setVisibility(GONE);
        duplicateProgressView.setVisibility(GONE);
        duplicatePointView.setVisibility(GONE);
        titleText.setVisibility(GONE);
        itemImage.setVisibility(VISIBLE);
        couponImage.setVisibility(GONE);
        descriptionText.setVisibility(GONE);
        annotationText.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        couponDetailButton.setVisibility(INVISIBLE);
        erailPointUnitImage.setVisibility(GONE);

        // Cleared here because a coupon reward reads this flag but never sets it, so a stale true
        // would repeat the bonus after the coupon.
        completeBonusPending = false;

        itemImage.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "reward/collection_complete.png", 0)));
        // Alpha is reset because an earlier bonus fade leaves itemImage fully transparent.
        itemImage.setAlpha(1.0f);

        ObjectAnimator animator = ObjectAnimator.ofFloat(itemImage, "alpha", 1.0f, 0.0f);
        animator.setStartDelay(3000);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // For example, collectionId 12 gives the category stamp0012.
                homeActivity.logContentWithValue(String.format("stamp%04d", collectionId), "display", "completeBonus", stampId);
                showNextReward();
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

    /**
     * Removes the queue head and renders reward by its type: 1 stamp, 2 points, 4, 5 and 6
     * dialogs, 7 coupon. Any JSONException from a missing key propagates to the caller, which ends
     * the overlay.
     */
    private void showReward(JSONObject reward) throws JSONException {
        // Removed before any parsing, so a reward that throws is dropped rather than shown again.
        rewardQueue.remove(0);

        // hide all views and show required
        newStampImage.setVisibility(GONE);
        duplicateProgressView.setVisibility(GONE);
        duplicatePointView.setVisibility(GONE);
        titleText.setVisibility(VISIBLE);
        descriptionText.setVisibility(VISIBLE);
        annotationText.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        itemImage.setVisibility(VISIBLE);
        couponImage.setVisibility(GONE);
        erailPointLayout.setVisibility(VISIBLE);
        erailPointUnitImage.setVisibility(GONE);
        couponDetailButton.setVisibility(INVISIBLE);

        // Cleared so texts a branch does not set stay empty instead of showing the previous
        // reward's.
        titleText.setText("");
        descriptionText.setText("");
        annotationText.setText("");

        // A type with no branch below keeps the reset views with empty texts and still runs the
        // final scale-in.
        int rewardType = reward.getInt("type");

        //スタンプゲット
        if (rewardType == 1) {
            final String value = reward.getString("value");
            final String title = reward.getString("title");

            titleText.setText(title);
            erailPointLayout.setVisibility(GONE);
            annotationText.setVisibility(GONE);
            couponImage.setVisibility(GONE);

            // value is itself a JSON string holding the stamp object plus the optional complete
            // and new_collection keys.
            JSONObject jStamp = new JSONObject(value);
            JSONObject jsonStamp = jStamp.getJSONObject("stamp");

            this.stampId = jsonStamp.getInt("id");
            if (this.popupSource == 2 || this.popupSource == 0) {
                homeActivity.logContentWithValue("reward", "display", "getStamp", stampId);

            } else if (this.popupSource == 1) {
                homeActivity.logContentWithValue("takeTrain", "display", "getStamp", stampId);
            }

            // found is null when the store has no collection with that id; then no stamp is
            // updated, no image is loaded and collectionId keeps its old value.
            StampCollection found = this.userInfo.getStampCollection(jsonStamp.getInt("collection_id"));
            // Defaults to 1 when the stamp carries no amount.
            int amount = jsonStamp.has("amount") ? jsonStamp.getInt("amount") : 1;

            boolean isNewStamp = false;
            boolean isDuplicateStamp = false;

            if (found != null) {
                // Every stamp with a matching code gets its amount updated. The scan only stops at
                // the first such stamp not yet owned, which is marked owned and counted as new.
                for (StampData stamp : found.stamps) {
                    if (stamp.code == jsonStamp.getInt("code")) {
                        // Follows the type of the last matching stamp visited, whether or not it
                        // was already owned.
                        isDuplicateStamp = (stamp.type == 1);
                        // an amount equal to the badge count is stored as 0
                        if (amount == homeActivity.userData.getBadgeCount()) {
                            stamp.amount = 0;
                        } else {
                            stamp.amount = amount;
                        }
                        if (stamp.has == 0) {
                            isNewStamp = true;
                            stamp.has = 1;
                            if (this.popupSource == 0 || this.popupSource == 2) {
                                this.userInfo.setAllStampCount(this.userInfo.getAllStampCount() + 1);
                                found.matchedStampCount++;
                            }
                            break;
                        }
                    }
                }
                collectionId = found.id;
                // For example, collection code 5, series 2, stamp code 7 and version 1 give
                // collection/005_02_07_1, loaded from a file rather than an asset.
                String collectionPath = "collection/" + String.format("%03d_%02d_%02d_%d", found.code, found.seriesNo, jsonStamp.getInt("code"), jsonStamp.getInt("version"));
                itemImage.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadFileFit(getContext(), collectionPath, 0)));
            }

            // A new stamp takes precedence, so the progress view only shows for an already owned
            // stamp whose type is 1.
            if (isNewStamp) {
                newStampImage.setVisibility(VISIBLE);
                newStampImage.setImageBitmap(BitmapUtils.loadAssetFit(getContext(), "reward/wstamp_newstamp.png", 0));

            } else if (isDuplicateStamp) {
                duplicateProgressView.setVisibility(VISIBLE);
                // Progress is drawn from this reward's amount, the user's badge count and the
                // maximum stamp amount.
                duplicateProgressView.setProgress(amount, homeActivity.userData.getBadgeCount(), homeActivity.userData.getStampMaxAmount());
            }

            itemImage.setAlpha(1.0f);
            descriptionText.setText(jsonStamp.getString("name"));

            //MARK - STAMP COMPLETION EFFECT
            int completeFlag = jStamp.has("complete") ? jStamp.getInt("complete") : 0;
            // Marks the collection complete and queues the bonus for the next close; any other
            // flag clears a bonus left pending by an earlier stamp.
            if (completeFlag == WebUrls.FLAG_ON) {
                if (found != null)
                    found.completeFlag = 1;
                this.completeBonusPending = true;
            } else {
                this.completeBonusPending = false;
            }

            if (jStamp.has("new_collection")) {
                JSONArray newCollections = jStamp.getJSONArray("new_collection");
                for (int i = 0; i < newCollections.length(); i++) {
                    JSONObject collection = newCollections.getJSONObject(i);
                    // This local collectionId shadows the field, so the field keeps the id of
                    // found.
                    int collectionId = collection.getInt("id");
                    for (StampCollection stampCollection : this.userInfo.getStampCollections()) {
                        if (stampCollection.id == collectionId) {
                            // Only the first collection with a matching id is flagged; ids missing
                            // from the store are ignored.
                            stampCollection.has = WebUrls.FLAG_ON;
                            break;
                        }
                    }
                }
            }

            //ERAILPOINTゲット
        } else if (rewardType == 2) {
            final String value = reward.getString("value");
            final String title = reward.getString("title");

            titleText.setText(title);
            itemImage.setVisibility(GONE);
            couponImage.setVisibility(GONE);

            // The message view only appears for a present, non-empty message.
            if (reward.has("message")) {
                final String message = reward.getString("message");
                if (!TextUtils.isEmpty(message)) {
                    duplicatePointView.setVisibility(VISIBLE);
                    duplicatePointView.setMessage(message);
                }
            }

            // value must parse as an integer; a non-numeric value throws NumberFormatException,
            // which the caller's catch handles like a JSON error.
            homeActivity.logContentWithValue("reward", "display", "getPoint", Integer.valueOf(value));
            // Splits the point string into single characters, each drawn as a digit image sized to
            // its bitmap: 120 yields images for 1, 2 and 0 in that order. The empty check skips
            // any empty element the split yields.
            String[] pointDigits = value.split("");
            for (int i = 0; i < pointDigits.length; i++) {
                if (!pointDigits[i].isEmpty()) {
                    View numberImage = new View(getContext());
                    final Bitmap numberBitmap = BitmapUtils.loadAssetFit(getContext(), "instant_win/bounus_no_" + pointDigits[i] + ".png", 0);
                    numberImage.setBackground(new BitmapDrawable(getResources(), numberBitmap));
                    erailPointLayout.addView(numberImage, new LinearLayout.LayoutParams(numberBitmap.getWidth(), numberBitmap.getHeight()));
                }
            }

            // The unit image lives in its own view, so it is not removed with the digits when the
            // popup closes.
            final Bitmap unitBitmap = BitmapUtils.loadAssetFit(getContext(), "instant_win/bounus_p.png", 0);
            erailPointUnitImage.setBackground(new BitmapDrawable(getResources(), unitBitmap));
            erailPointUnitImage.setVisibility(VISIBLE);

            descriptionText.setText(AppMessages.pointsEarned);
            annotationText.setText(AppMessages.pointsNextDay);

            //チェックイン成功
        } else if (rewardType == 4) {
            // Dialog types hide every overlay widget and hand control to a HowToDialog. They
            // return before the scale animation, and the queue only advances from the dialog's
            // listeners.
            newStampImage.setVisibility(GONE);
            duplicateProgressView.setVisibility(GONE);
            duplicatePointView.setVisibility(GONE);
            titleText.setVisibility(GONE);
            descriptionText.setVisibility(GONE);
            annotationText.setVisibility(GONE);
            closeButton.setVisibility(GONE);
            itemImage.setVisibility(GONE);
            couponImage.setVisibility(GONE);
            erailPointLayout.setVisibility(GONE);

            CheckinStation station = new CheckinStation(reward.getJSONObject("checkin_point"));
            homeActivity.logContentWithValue("reward", "display", "checkInSuccess", station.checkinPointId);

            final HowToDialog dialog = new HowToDialog();
            dialog.setDismissOnStop(false);
            final CheckinPointDetailView2 pointView = new CheckinPointDetailView2(homeActivity, homeActivity.getFragmentManager(), station);
            dialog.setView(pointView);
            dialog.setShowListener(new HowToDialog.ShowListener() {
                @Override
                public void onShow() {
                    pointView.startAnimations();
                }
            });
            // Dismissal both stops the point view's animations and advances the queue.
            dialog.setDismissListener(new HowToDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    pointView.stopAnimations();
                    showNextReward();
                }
            });
            dialog.show(homeActivity.getFragmentManager(), "reward_checkin_point");
            return;

            //チェックイン完了
        } else if (rewardType == 5) {
            newStampImage.setVisibility(GONE);
            duplicateProgressView.setVisibility(GONE);
            duplicatePointView.setVisibility(GONE);
            titleText.setVisibility(GONE);
            descriptionText.setVisibility(GONE);
            annotationText.setVisibility(GONE);
            closeButton.setVisibility(GONE);
            itemImage.setVisibility(GONE);
            couponImage.setVisibility(GONE);
            erailPointLayout.setVisibility(GONE);

            final CheckinCampaign completeCampaign = new CheckinCampaign(reward.getJSONObject("checkin_campaign"));
            homeActivity.logContentWithValue("reward", "display", "checkInComplete", completeCampaign.id);

            final CheckinCompleteView completeView = new CheckinCompleteView(getContext(), completeCampaign, homeActivity.isLoggedIn);
            final HowToDialog dialog = new HowToDialog();
            dialog.setDismissOnStop(false);
            completeView.setOnCheckinCompleteDetailPopupListener(new CheckinCompleteView.CheckinCompleteListener() {
                @Override
                public void onApply(CheckinCampaign campaign) {

                    homeActivity.logContentWithValue("reward", "display", "presentEntryWebSite", campaign.id);

                    // Walks the rewards from last to first, overwriting entryUrl at each one that
                    // has subscriptions. The URL left is the last subscription of the lowest-index
                    // such reward: with subscriptions at indexes 0 and 2, index 0 wins. With none,
                    // the URL stays empty.
                    String entryUrl = "";
                    for (int i = campaign.checkinRewardList.size() - 1; i >= 0; i--) {
                        final CheckinReward rewardItem = campaign.checkinRewardList.get(i);
                        if (rewardItem.subscription.size() > 0) {
                            entryUrl = rewardItem.subscription.get(rewardItem.subscription.size() - 1).url;
                        }
                    }

                    final boolean result = homeActivity.openUrl(entryUrl);
                    // When openUrl returns false, the dialog stays open and the queue does not
                    // advance.
                    if (result) {
                        dialog.dismiss();
                        showNextReward();
                    }
                }

                @Override
                public void onClose() {
                    dialog.dismiss();
                    showNextReward();
                }
            });
            dialog.setView(completeView);
            // Closing through the dialog itself advances the queue too, without going through
            // completeView's listener.
            dialog.setCloseListener(new HowToDialog.CloseListener() {
                @Override
                public void onClose() {
                    showNextReward();
                }
            });
            dialog.show(homeActivity.getFragmentManager(), "reward_checkin_complete");
            return;

            //ボーナス
        } else if (rewardType == 6) {
            newStampImage.setVisibility(GONE);
            duplicateProgressView.setVisibility(GONE);
            duplicatePointView.setVisibility(GONE);
            titleText.setVisibility(GONE);
            descriptionText.setVisibility(GONE);
            annotationText.setVisibility(GONE);
            closeButton.setVisibility(GONE);
            itemImage.setVisibility(GONE);
            couponImage.setVisibility(GONE);
            erailPointLayout.setVisibility(GONE);

            // The banner is built from the whole reward object rather than from a nested key.
            final CampaignBanner banner = new CampaignBanner(reward);
            homeActivity.logSelectContentRes(
                    R.string.GA_CATEGORY_REWARD,
                    R.string.GA_ACTION_DISPLAY,
                    R.string.GA_LABEL_BONUS,
                    banner.checkinCampaignId);

            final CheckinCompleteDetailView completeView = new CheckinCompleteDetailView(getContext(), banner, fromTakeTrain);
            final HowToDialog dialog = new HowToDialog();
            dialog.setDismissOnStop(false);
            completeView.setOnCheckinCompleteDetailPopupListener(new CheckinCompleteDetailView.CheckinCompleteDetailListener() {
                @Override
                public void onOk(CampaignBanner banner) {
                    homeActivity.logSelectContentRes(
                            R.string.GA_CATEGORY_REWARD,
                            R.string.GA_ACTION_PUSH_BUTTON,
                            R.string.GA_LABEL_CLOSE,
                            banner.checkinCampaignId);
                    dialog.dismiss();
                    showNextReward();
                }

                @Override
                public void onApply(CampaignBanner banner) {
                    homeActivity.logSelectContentRes(
                            R.string.GA_CATEGORY_REWARD,
                            R.string.GA_ACTION_PUSH_BUTTON,
                            R.string.GA_LABEL_PRESENT_ENTRY_WEB_SITE,
                            banner.checkinCampaignId);
                    final boolean result = homeActivity.openUrl(banner.url);
                    // As in the campaign dialog, a failed openUrl leaves the dialog open and the
                    // queue where it is.
                    if (result) {
                        dialog.dismiss();
                        showNextReward();
                    }
                }
            });

            dialog.setView(completeView);
            dialog.setCloseListener(new HowToDialog.CloseListener() {
                @Override
                public void onClose() {
                    showNextReward();
                }
            });
            dialog.show(homeActivity.getFragmentManager(), "reward_checkin_subscription");

            // Runs as soon as the dialog is shown, without waiting for the user's choice.
            homeActivity.updateCheckinState(banner.checkinCampaignId);
            return;

            //クーポンゲット
        } else if (rewardType == 7) {
            itemImage.setVisibility(GONE);
            final String title = reward.getString("title");
            final String desc = reward.getString("sub_title");
            titleText.setText(title);
            final CouponData coupon = new CouponData(reward.getJSONObject("coupon"));
            erailPointLayout.setVisibility(GONE);
            annotationText.setVisibility(GONE);
            // For example, coupon id 37 with image version 2 gives t0037_2, which Glide loads from
            // the server into couponImage.
            final String couponImageName = String.format("t%04d", coupon.id) + "_" + coupon.imageVersion;
            final String couponImageUrl = "https://app.example/coupon/" + couponImageName + ".png";
            Glide.with(getContext()).load(couponImageUrl).into(couponImage);
            couponImage.setVisibility(VISIBLE);
            couponImage.setAlpha(1.0f);
            descriptionText.setText(desc);
            couponDetailButton.setVisibility(VISIBLE);
            couponDetailButton.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "coupon/button_comform.png", 0)));
            // One tap opens the coupon detail screen and also advances the queue like the close
            // button, including its log labels, digit clearing and pending-bonus check.
            couponDetailButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(homeActivity, CouponDetailActivity.class);
                    detailIntent.putExtra("coupon_detail", coupon);
                    homeActivity.startActivityWithType(WebUrls.REQUEST_CODE_1D, detailIntent);

                    // Log...
                    if (popupSource == 1) {
                        homeActivity.logContentWithName("takeTrain", "pushButton", "close");

                    } else if (popupSource == 0) {
                        homeActivity.logButtonClick("reward", "close");
                    }

                    if (erailPointLayout.getChildCount() > 0) erailPointLayout.removeAllViews();
                    if (completeBonusPending) {
                        showCompleteBonus();
                    } else {
                        showNextReward();
                    }
                }
            }, "coupon/button_comform.png", "coupon/button_comform.png", 0, 750));
        }

        // Pops popupRoot in for every reward drawn inside the overlay; dialog types have already
        // returned.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        LayoutUtil.setGravity(popupRoot, Gravity.CENTER);
        ObjectAnimator anim = (ObjectAnimator) ObjectAnimator.ofPropertyValuesHolder(popupRoot, scaleX, scaleY);
        anim.setDuration(300);
        anim.setInterpolator(new OvershootInterpolator());
        anim.start();
    }

    /**
     * Called once, after the overlay has removed itself and released the flare.
     */
    public interface RewardViewListener {
        void onFinished();
    }

    /**
     * Must be set before the queue empties or the first reward fails, because those paths call
     * onFinished on it directly.
     */
    public void setOnRewardViewListener(RewardViewListener rewardViewListener) {
        this.rewardViewListener = rewardViewListener;
    }
}
