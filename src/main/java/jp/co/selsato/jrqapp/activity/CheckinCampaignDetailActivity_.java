/*
 * Extends CheckinCampaignDetailActivity and does three things: it copies the launch Intent's
 * extras into listState and showCompleteReward, binds every view field once a layout is set, and
 * then calls populateCampaign. onCreate installs its own notifier while the listener registers and
 * super.onCreate runs, then restores the previous notifier and sets the layout. Each
 * setContentView override fires notifyViewChanged, which leads to onViewChanged.
 * CampaignDetailBuilder writes the same extra keys into an Intent and starts it from a fragment,
 * an activity or a plain context.
 */
package jp.co.selsato.jrqapp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.view.AsyncLoaderImageView;
import jp.co.selsato.jrqapp.view.NoMarginNoPaddingNumberView;

public final class CheckinCampaignDetailActivity_ extends CheckinCampaignDetailActivity
    implements HasViews, OnViewChangedListener {

  /**
   * setContentView calls notifyViewChanged on this notifier, which in turn runs onViewChanged on
   * the registered listener.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> instanceCache = new HashMap<>();

  /**
   * Registration goes to whichever notifier is current, which onCreate has just set to injector.
   * The extras are read before super.onCreate runs, so the fields are filled during base-class
   * setup.
   */
  private void initInjection(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readExtras();
  }

  private void readExtras() {
    Intent intent_ = getIntent();
    Bundle extras_ = intent_.getExtras();
    // With no extras or no matching key, the field keeps its current value; nothing is reset.
    if (extras_ != null) {
      if (extras_.containsKey("campaignDataParcelable")) {
        listState = extras_.getParcelable("campaignDataParcelable");
      }
      if (extras_.containsKey("isLogin")) {
        // The "isLogin" extra is stored in showCompleteReward.
        showCompleteReward = extras_.getBoolean("isLogin");
      }
    }
  }

  public static CampaignDetailBuilder newBuilder(Context context) {
    return new CampaignDetailBuilder(context);
  }

  /**
   * Binds each view field and then calls populateCampaign, which can rely on all of them. An id
   * missing from the layout leaves its field null, and a view of another type throws
   * ClassCastException. Every setContentView call rebinds and repopulates.
   */
  @Override
  public void onViewChanged(final HasViews finder) {
    titleBar = (FrameLayout) finder.internalFindViewById(R.id.header_fl);
    closeButton = (ImageView) finder.internalFindViewById(R.id.close_iv);
    titleText = (TextView) finder.internalFindViewById(R.id.title_tv);
    headerPanel = (RelativeLayout) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_title_rl);
    campaignImage = (AsyncLoaderImageView) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_iv);
    campaignNameText = (TextView) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_title_tv);
    periodLabelImage = (ImageView) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_period_iv);
    periodText = (TextView) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_period_tv);
    statusPanel = (RelativeLayout) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_status_rl);
    statusLabelText = (TextView) finder.internalFindViewById(R.id.checkin_campaign_detail_checkin_count_title_tv);
    statusPinImage = (ImageView) finder.internalFindViewById(R.id.checkin_campaign_detail_checkin_count_pin_iv);
    checkinCountView = (NoMarginNoPaddingNumberView) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_count_now_tv);
    pointCountView = (NoMarginNoPaddingNumberView) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_count_max_tv);
    statusLineImage = (ImageView) finder.internalFindViewById(R.id.checkin_campaign_detail_campaign_status_partition_iv);
    statusLineContainer = (FrameLayout) finder.internalFindViewById(R.id.checkin_campaign_detail_status_right_fl);
    statusText = (TextView) finder.internalFindViewById(R.id.checkin_campaign_detail_subscription_count_title_tv);
    percentImage = (ImageView) finder.internalFindViewById(R.id.checkin_campaign_detail_subscription_count_pin_iv);
    acquiredCountView = (NoMarginNoPaddingNumberView) finder.internalFindViewById(R.id.checkin_campaign_detail_subscription_count_now_tv);
    subscriptionCountView = (NoMarginNoPaddingNumberView) finder.internalFindViewById(R.id.checkin_campaign_detail_subscription_count_max_tv);
    bonusTabImage = (ImageView) finder.internalFindViewById(R.id.checkin_campaign_detail_acquisition_tab_title_iv);
    detailTabImage = (ImageView) finder.internalFindViewById(R.id.checkin_campaign_detail_summary_tab_title_iv);
    rewardList = (RecyclerView) finder.internalFindViewById(R.id.checkin_campaign_detail_list);
    descriptionPanel = (RelativeLayout) finder.internalFindViewById(R.id.checkin_campaign_detail_description_rl);
    scrollView = (ScrollView) finder.internalFindViewById(R.id.checkin_campaign_detail_description_sc);
    descriptionText = (TextView) finder.internalFindViewById(R.id.checkin_campaign_detail_description_tv);
    detailButton = (ImageView) finder.internalFindViewById(R.id.checkin_campaign_detail_description_show_detail_iv);
    populateCampaign();
  }

  /**
   * The cast is unchecked here and fails only at the caller's assignment.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is restored before setContentView. Notification then goes through the
    // injector field directly, not through the global notifier.
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
    initInjection(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previous);
    setContentView(R.layout.activity_checkin_campaign_detail);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    injector.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    readExtras();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    injector.notifyViewChanged(this);
  }

  public static class CampaignDetailBuilder
      extends ActivityIntentBuilder<CampaignDetailBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public CampaignDetailBuilder(Context context) {
      super(context, CheckinCampaignDetailActivity_.class);
    }

    /**
     * The support fragment is tried first, then the platform fragment, then the context. Only an
     * Activity context can receive the result; a plain Context just starts the Intent and
     * requestCode is dropped.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * The key must match readExtras: "campaignDataParcelable" fills listState.
     */
    public CampaignDetailBuilder withCampaignData(Parcelable campaignData) {
      return super.extra("campaignDataParcelable", campaignData);
    }

    /**
     * The "isLogin" key fills showCompleteReward.
     */
    public CampaignDetailBuilder withLogin(boolean isLogin) {
      return super.extra("isLogin", isLogin);
    }
  }
}
