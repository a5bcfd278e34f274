/*
 * Shows one check-in campaign: a title bar with a close button, a header with the campaign image,
 * name and period, a status panel of counts, and two tabs that switch between a reward list and a
 * description panel. populateCampaign unwraps the campaign from the parcel held in listState, so
 * listState must be set before it runs. It then fills the views, wires the click listeners and
 * builds the reward adapter. The selected tab lives in selectedTab, which the two tab listeners
 * and showTab share. Reward rows report subscription taps back through onSubscriptionSelected, and
 * each button press is logged with the campaign id.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.CheckinRewardAdapter;
import app.checkin.constants.AppMessages;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import org.parceler.Parcels;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinCampaignData;
import jp.co.selsato.jrqapp.data.CheckinCampaignSubscription;
import jp.co.selsato.jrqapp.data.CheckinReward;
import jp.co.selsato.jrqapp.view.AsyncLoaderImageView;
import jp.co.selsato.jrqapp.view.NoMarginNoPaddingNumberView;
import jp.co.selsato.jrqapp.view.SubscriptionRowView;

public class CheckinCampaignDetailActivity extends BaseActivity implements SubscriptionRowView.OnSubscriptionSelectedListener {

    /**
     * Set only by populateCampaign; the click handlers read its id and URLs, so they rely on that
     * call having run first.
     */
    CheckinCampaignData campaignData;
    CheckinRewardAdapter rewardAdapter;
    /**
     * Parceler-wrapped CheckinCampaignData that populateCampaign unwraps; it must hold a wrapped
     * campaign before that call.
     */
    Parcelable listState; 

    FrameLayout titleBar;
    ImageView closeButton;
    TextView titleText;

    RelativeLayout headerPanel;
    AsyncLoaderImageView campaignImage;
    TextView campaignNameText;
    ImageView periodLabelImage;
    TextView periodText;

    RelativeLayout statusPanel;
    TextView statusLabelText;
    TextView statusText;
    ImageView statusPinImage;
    ImageView percentImage;

    NoMarginNoPaddingNumberView checkinCountView;
    NoMarginNoPaddingNumberView pointCountView;
    NoMarginNoPaddingNumberView acquiredCountView;
    NoMarginNoPaddingNumberView subscriptionCountView;

    ImageView statusLineImage;
    FrameLayout statusLineContainer;

    /**
     * 0 selects the reward list and 1 selects the description panel. It starts at 0, so
     * populateCampaign opens on the rewards.
     */
    private int selectedTab = 0;
    ImageView bonusTabImage;
    ImageView detailTabImage;

    RecyclerView rewardList;
    ScrollView scrollView;

    RelativeLayout descriptionPanel;
    TextView descriptionText;
    ImageView detailButton;
    /**
     * Passed unchanged to CheckinRewardAdapter; this class never assigns it.
     */
    boolean showCompleteReward;

    /**
     * Adds the same gap above and below every row, so two neighbouring rows end up twice the
     * spacing apart.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 0;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * Swaps both tab images between their on and off assets and shows exactly one of the two
     * panels. Any index other than 0 selects the description. GONE, rather than INVISIBLE, makes
     * the hidden panel take no layout space.
     */
    private void showTab(int tabIndex) {
        if (tabIndex == 0) {
            // Show bonus tab, hide description tab
            bonusTabImage.setImageBitmap(BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/tab_campaign_bonus_on.png", 0));
            detailTabImage.setImageBitmap(BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/tab_campaign_description_off.png", 0));

            rewardList.setVisibility(View.VISIBLE);
            descriptionPanel.setVisibility(View.GONE);
        } else {
            // Show description tab hide bonus tab
            bonusTabImage.setImageBitmap(BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/tab_campaign_bonus_off.png", 0));
            detailTabImage.setImageBitmap(BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/tab_campaign_description_on.png", 0));

            rewardList.setVisibility(View.GONE);
            descriptionPanel.setVisibility(View.VISIBLE);
        }
    }

    void populateCampaign() {
        // Replaces campaignData from the parcel each time this runs; everything below reads this
        // instance.
        campaignData = Parcels.unwrap(listState);

        // Header panel
        titleBar.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));
        closeButton.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
        LayoutUtil.setMargin(closeButton, 20, 0);
        titleText.setText(AppMessages.campaignDetails);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(36));

        // ButtonTouchListener is given the normal and pressed assets of the close button. A click
        // logs the press with the campaign id, then finishes the activity.
        closeButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                logSelectContentRes(R.string.GA_CATEGORY_CHECKIN_BONUS_AND_DETAIL, R.string.GA_ACTION_PUSH_BUTTON, R.string.GA_LABEL_CLOSE, campaignData.id);

                finish();
            }
        }, "webview/webview_close.png", "webview/webview_close_on.png", 0));

        // Campaign image
        LayoutUtil.setHeight(headerPanel, LayoutUtil.scale(248f, LayoutUtil.widthRatio));
        campaignImage.setScaleType(ImageView.ScaleType.CENTER);
        campaignImage.setImagePath("checkin_campaign/" + campaignData.imageFileName);
        // The campaign id serves as both the image tag and the loader id. restartLoader replaces
        // any earlier loader with that id, and forceLoad starts loading at once. The image view
        // itself receives the loader callbacks.
        campaignImage.setTag(String.valueOf(campaignData.id));
        getLoaderManager().restartLoader(campaignData.id, null, campaignImage).forceLoad();

        campaignNameText.setText(campaignData.name);
        campaignNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(36));
        periodLabelImage.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/period_label_details.png", 0)));
        // The period text is shown after a fixed label ending in a full-width colon.
        periodText.setText("期間：" + campaignData.checkinPeriod);
        periodText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(24));

        // Status panel
        Bitmap bitmap = BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/status_back.png", 0);
        statusPanel.setBackground(new BitmapDrawable(getResources(), bitmap));
        // Sizes the panel to the loaded background bitmap, so the drawable is shown at its own
        // dimensions.
        LayoutUtil.setSize(statusPanel, bitmap.getWidth(), bitmap.getHeight());

        statusLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(20));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(20));

        bitmap = BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/status_pin.png", 0);
        statusPinImage.setImageBitmap(bitmap);

        bitmap = BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/status_precent.png", 0);
        percentImage.setImageBitmap(bitmap);

        // Each pair shows a large count followed by a smaller "/total". For example, checkinNumber
        // 3 and pointNumber 10 render as "3" then "/10".
        checkinCountView.setNumber(String.valueOf(campaignData.checkinNumber));
        checkinCountView.setTextSize(57);
        pointCountView.setNumber("/" + String.valueOf(campaignData.pointNumber));
        pointCountView.setTextSize(30);
        acquiredCountView.setNumber(String.valueOf(campaignData.allAcquiredNumber));
        acquiredCountView.setTextSize(57);
        subscriptionCountView.setNumber("/" + String.valueOf(campaignData.allSubscriptionNumber));
        subscriptionCountView.setTextSize(30);

        // For type 4 campaigns, only the check-in count is shown, without its "/total" part.
        if (campaignData.type == 4) {
            pointCountView.setVisibility(View.GONE);
        }

        // With no subscriptions, the status line and its container are hidden. The line image
        // below is still loaded into the hidden view.
        if (campaignData.allSubscriptionNumber == 0) {
            statusLineImage.setVisibility(View.GONE);
            statusLineContainer.setVisibility(View.GONE);
        }

        statusLineImage.setImageBitmap(BitmapUtils.loadAssetFit(this, "checkin/campaign_detail/status_line.png", 0));

        // Tab bar
        bonusTabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab == 1) {
                    logSelectContentRes(R.string.GA_CATEGORY_CHECKIN_BONUS_AND_DETAIL, R.string.GA_ACTION_PUSH_BUTTON, R.string.GA_LABEL_BONUS, campaignData.id);

                    selectedTab = 0;
                    showTab(selectedTab);
                }
            }
        });

        detailTabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab == 0) {
                    logSelectContentRes(R.string.GA_CATEGORY_CHECKIN_BONUS_AND_DETAIL, R.string.GA_ACTION_PUSH_BUTTON, R.string.GA_LABEL_DETAIL, campaignData.id);

                    selectedTab = 1;
                    showTab(selectedTab);
                }
            }
        });

        showTab(selectedTab);

        // Bonus list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // If complete reward exists, add new item
        if (!TextUtils.isEmpty(campaignData.completeReward)) {
            CheckinReward rewardData = new CheckinReward();
            rewardData.type = 5;
            campaignData.checkinRewardList.add(0, rewardData);
        }

        // The activity is passed as the subscription listener, which is how rows reach
        // onSubscriptionSelected. The completeReward text goes along for the type 5 row.
        rewardAdapter = new CheckinRewardAdapter(this, campaignData.checkinRewardList, showCompleteReward, this, campaignData.completeReward);
        rewardList.setLayoutManager(layoutManager);
        rewardList.addItemDecoration(new ItemSpacingDecoration(LayoutUtil.scale(20f, LayoutUtil.widthRatio)));
        rewardList.setAdapter(rewardAdapter);

        // Description panel
        descriptionText.setText(campaignData.description);

        detailButton.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "checkin/popup/btn_viewinfo.png", 0)));

        // A null or empty detail URL hides the button, so no handler is attached.
        if (TextUtils.isEmpty(campaignData.detailUrl)) {
            // No detail url exists, hide button.
            detailButton.setVisibility(View.GONE);
        } else {
            detailButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View v) {
                    logSelectContentRes(R.string.GA_CATEGORY_CHECKIN_BONUS_AND_DETAIL, R.string.GA_ACTION_PUSH_BUTTON, R.string.GA_LABEL_INFORMATION, campaignData.id);

                    // URLs starting with "https" open inside WebActivity. Any other URL, such as
                    // an "http" address or a custom scheme, goes to openUrl instead.
                    if (campaignData.detailUrl.startsWith("https")) {
                        Intent intent = new Intent(CheckinCampaignDetailActivity.this, WebActivity.class);
                        intent.putExtra("linkURL", campaignData.detailUrl);
                        startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                    } else {
                        openUrl(campaignData.detailUrl);
                    }
                }
            }, "checkin/popup/btn_viewinfo.png", "checkin/popup/btn_viewinfo_on.png", 0));
        }
    }

    @Override
    public void onSubscriptionSelected(CheckinCampaignSubscription subscriptionData) {
        // Logs the entry with the campaign id, then opens the URL carried by the tapped
        // subscription row.
        logSelectContentRes(R.string.GA_CATEGORY_CHECKIN_BONUS_AND_DETAIL, R.string.GA_ACTION_PUSH_BUTTON, R.string.GA_LABEL_PRESENT_ENTRY_WEB_SITE, campaignData.id);
        openUrl(subscriptionData.url);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracked on every resume, including a return from WebActivity.
        trackScreenRes(R.string.GA_SCREEN_CHECKIN_CAMPAIGN_BONUS_AND_DETAIL);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs BaseActivity's finishActivity after every stop, including when a WebActivity
        // launched from this screen covers it.
        super.finishActivity();
    }
}
