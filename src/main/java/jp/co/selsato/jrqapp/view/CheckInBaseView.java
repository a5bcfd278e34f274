/*
 * Runs the check-in tab. It sets up a header that slides the whole view vertically with 200 ms
 * translationY animations. It fills tabBody with either a campaign ListView or a map view, each
 * tagged so later calls can find it with findViewWithTag. initHeader must run first, since it
 * stores the activity used by almost every other method and computes slideHeight. campaignData and
 * isLogin are held here and read when the list is built and when counts change. slideInHeader
 * marks the tab selected and asks the presenter for campaigns once its animation ends.
 * slideOutHeader empties tabBody and marks the tab unselected.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.parceler.Parcels;

import app.adapter.CheckinCampaignAdapter;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.CheckinCampaignDetailActivity_;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.data.CheckinCampaignData;
import jp.co.selsato.jrqapp.data.CheckinCampaignDetail;
import jp.co.selsato.jrqapp.data.CheckinCampaignList;
import jp.co.selsato.jrqapp.data.CheckinPoint;

public class CheckInBaseView extends TabBaseView {
    /**
     * The tags let tabBody.findViewWithTag locate the map or list child without a field holding
     * it; each lookup gives null when that child is not attached.
     */
    String mapViewTag = "checkin_map_view";
    String listViewTag = "checkin_list_view";
    /**
     * Set through setCampaignData; showCampaignList and incrementCheckinCount dereference it
     * directly, so it must be set before either runs.
     */
    CheckinCampaignList campaignData;
    boolean isLogin;
    /**
     * True while expandHeader has pushed the view down by slideHeight; collapseHeader animates
     * only when it is set, and a header tap then calls onHeaderClicked instead of changing tabs.
     */
    boolean isOpen;

    /**
     * Returns true when a map child exists and was asked to slide out, so a back handler can treat
     * the event as consumed; false means nothing was done.
     */
    public boolean tryCloseMap() {
        CheckinMapView v = tabBody.findViewWithTag(mapViewTag);
        if (v != null) {
            v.slideOut();
            return true;
        } else return false;
    }

    /**
     * Pixel distance the view moves down in expandHeader and back up in collapseHeader; set in
     * initHeader.
     */
    float slideHeight;

    /**
     * Read by the help listeners to pick the screen name they log; set when a map view is added
     * and cleared when its close animation ends.
     */
    public boolean isMapMode = false;

    HomeActivity activity;

    /**
     * Stores the activity that the other methods use and computes slideHeight, so it must come
     * first. Each header image is loaded from assets, scaled by the activity's metrics where the
     * Metrics variant is called.
     */
    public void initHeader(HomeActivity homeActivity, int detectedHeaderHeight) {
        activity = homeActivity;

        FrameLayout fl_head = (FrameLayout) findViewById(R.id.head_fl);

        Bitmap bitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "checkin/toptab_cam.png", homeActivity.metrics, 1);
        fl_head.setBackground(new BitmapDrawable(getResources(), bitmap));

        // Header image height, minus 2.5% of the screen height, plus the detected header height: a
        // 300 px bitmap, 1920 px screen and 100 px header give 300 - 48 + 100 = 352.
        slideHeight = (float) (
                (double) bitmap.getHeight()
                        - (double) LayoutUtil.screenHeight * 0.025
                        + (double) detectedHeaderHeight
        );

        //矢印
        bitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "checkin/top_tab_checkin.png", homeActivity.metrics, 1);
        findViewById(R.id.head_arrow_iv).setBackground(new BitmapDrawable(getResources(), bitmap));
        findViewById(R.id.head_arrow_iv).setTranslationX(LayoutUtil.scaleValue(30, LayoutUtil.widthRatio));

        //閉じる
        bitmap = BitmapUtils.loadAssetFit(getContext(), "checkin/tabclose_checkin.png", 1);
        findViewById(R.id.head_close_iv).setBackground(new BitmapDrawable(getResources(), bitmap));
        findViewById(R.id.head_close_iv).setTranslationX(LayoutUtil.scaleValue(0, LayoutUtil.widthRatio));
        LayoutUtil.setViewOffset(findViewById(R.id.head_close_iv), 0, 5);

        //ヘッダタイトル
        bitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "checkin/top_tabtitle_checkin.png", homeActivity.metrics, 1);
        findViewById(R.id.head_title_iv).setBackground(new BitmapDrawable(getResources(), bitmap));
        findViewById(R.id.head_title_iv).setTranslationX(LayoutUtil.scaleValue(20, LayoutUtil.widthRatio));

        //はてな
        bitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/complete_hatena.png", 1);
        findViewById(R.id.head_help_iv).setBackground(new BitmapDrawable(getResources(), bitmap));
        LayoutUtil.setViewMargins(findViewById(R.id.head_help_iv), 0, 0, 20, 0);

        // Replaces the black background set in the constructor.
        tabBody.setBackgroundResource(R.color.checkinBackColor);

        // Debounced so a quick double tap acts once. When expanded, the tap goes to
        // onHeaderClicked; otherwise it reports tab 2 only while this tab is not selected.
        fl_head.setOnClickListener(new DebouncedClickListener(v-> {
            if (isOpen) {
                tabListener.onHeaderClicked();
            } else {
                if (!selected) tabListener.onTabChanged(2, selected);
            }
        }));

        // ButtonTouchListener swaps between the given normal and pressed images; the click reports
        // tab 2 with the current selected flag, which is true while the tab is shown.
        findViewById(R.id.head_close_iv).setOnTouchListener(new ButtonTouchListener((ButtonTouchListener.TouchClickCallback) v -> tabListener.onTabChanged(2, selected), "checkin/tabclose_checkin.png", "stamp/tabclose_stamp_on.png", 1));

        // The help listener keeps this view so it can read isMapMode when the popup opens and when
        // it closes.
        findViewById(R.id.head_help_iv).setOnTouchListener(new ButtonTouchListener(new HelpClickListener(this, homeActivity), "stamp/complete_hatena.png", "stamp/complete_hatena_on.png", 1));
    }

    /**
     * Clears needUpdate before launching, so later detail or apply taps on this item open it
     * directly instead of calling fetchCampaign, until incrementCheckinCount sets the flag again.
     * The activity starts with no transition animation.
     */
    public void openCampaignDetail(CheckinCampaignData ccd) {
        ccd.needUpdate = false;
        CheckinCampaignDetailActivity_.newBuilder(getContext())
                .extra("startActivityType", WebUrls.REQUEST_CODE_1D)
                .withCampaignData(Parcels.wrap(ccd))
                .withLogin(isLogin)
                .start()
                .withAnimation(0, 0);
    }

    /**
     * The map is released while it can still be found by its tag; after removeAllViews no child of
     * tabBody carries either tag.
     */
    public void clearContent() {
        // 地図を破棄する
        CheckinMapView cmv = tabBody.findViewWithTag(mapViewTag);
        if (cmv != null) cmv.releaseMap(activity);
        tabBody.removeAllViews();
    }

    /**
     * Only releases the map, and only while this tab is not selected; when the tab is selected the
     * call does nothing.
     */
    public void resumeMap() {
        if (!selected) {
            CheckinMapView cmv = tabBody.findViewWithTag(mapViewTag);
            if (cmv != null) cmv.releaseMap(activity);
        }
    }

    /**
     * Each call builds a new full-size ListView over campaignData.campaigns and adds it to
     * tabBody; clearContent removes it again.
     */
    public void showCampaignList() {
        ListView listView = new ListView(getContext());
        CheckinCampaignAdapter checkinCampaignAdapter = new CheckinCampaignAdapter(activity, campaignData.campaigns, isLogin);
        checkinCampaignAdapter.setListener(new CheckinCampaignAdapter.CampaignActionListener() {

            @Override
            public void onDetailClick(CheckinCampaignData checkinCampaignData) {
                activity.logContentWithValue("checkin0001", "display", "gpsCampaignInfo", checkinCampaignData.id);
                // An item flagged needUpdate after a check-in is fetched again through the
                // presenter instead of being opened from the cached data.
                if (checkinCampaignData.needUpdate) activity.presenter.fetchCampaign(String.valueOf(checkinCampaignData.id));
                else openCampaignDetail(checkinCampaignData);
            }

            @Override
            public void onApplyClick(CheckinCampaignData checkinCampaignData) {
                if (checkinCampaignData.needUpdate) activity.presenter.fetchCampaign(String.valueOf(checkinCampaignData.id));
                else openCampaignDetail(checkinCampaignData);
            }

        });
        listView.setAdapter(checkinCampaignAdapter);
        // A row tap needs Google Play services for the map; when they report any code other than
        // SUCCESS, the platform error dialog is shown and nothing is fetched.
        listView.setOnItemClickListener(new DebouncedClickListener((DebouncedClickListener.ItemClickCallback) (parent, view, position, id) -> {
            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
            if (errorCode != ConnectionResult.SUCCESS) {
                // Google PlayServicesが利用可能でない場合
                activity.setTheme(R.style.AppCompatDialogTheme);
                Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 0);
                d.show();
                activity.setTheme(R.style.default_theme);
            } else {
                activity.logButtonClick("checkin0001", "gpsCampaignMap");
                CheckinCampaignData checkinCampaignData = checkinCampaignAdapter.getItem(position);
                // Sends the campaign id as a string together with its isCheckinEnabled flag.
                activity.presenter.fetchCampaignWithExtra(String.valueOf(checkinCampaignData.id), checkinCampaignData.isCheckinEnabled);
            }
        }));
        listView.setSelector(R.drawable.checkin_campaign_list_selector);
        listView.setDrawSelectorOnTop(true); // リストの選択項目背景色を表示させる
        listView.setTag(listViewTag);
        tabBody.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing unless expanded; moves translationY from slideHeight back to 0.
     */
    public void collapseHeader() {
        if (isOpen) {
            isOpen = false;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", slideHeight, 0);
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }

    /**
     * Empties tabBody, releasing any map, and marks the tab unselected. It then animates from
     * -slide back to 0 and shows the arrow in place of the close and help buttons. The inherited
     * hideBlackScreen runs only when the animation ends.
     */
    public void slideOutHeader(float slide) {
        clearContent();
        selected = false;

        // 実際のUI遷移部分
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY",
                slide * -1f,
                0);
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideBlackScreen();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();

        findViewById(R.id.head_close_iv).setVisibility(View.GONE);
        findViewById(R.id.head_arrow_iv).setVisibility(View.VISIBLE);

        findViewById(R.id.head_help_iv).setVisibility(View.GONE);
    }

    /**
     * Returns 1 when the tab was selected and has been slid out, 0 when nothing happened.
     */
    public int slideOutIfShown(float slide) {
        if (selected) {
            slideOutHeader(slide);
            return 1;
        } else
            return 0;
    }

    /**
     * Sets isOpen without checking it first; every call animates translationY from 0 to
     * slideHeight and shows the arrow instead of close and help.
     */
    public void expandHeader() {
        isOpen = true;
        selected = false;

        findViewById(R.id.head_close_iv).setVisibility(View.GONE);
        findViewById(R.id.head_arrow_iv).setVisibility(View.VISIBLE);

        findViewById(R.id.head_help_iv).setVisibility(View.GONE);


        // 展開部分のみ
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, slideHeight);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    /**
     * Adds a pin image at the bottom centre of tabBody, marks the tab selected, shows close and
     * help, and moves the view up by slide. The campaign fetch starts only in onAnimationEnd,
     * after the view has finished moving.
     */
    public void slideInHeader(float slide) {
        // ピン画像を追加
        ImageView iv = new ImageView(getContext());
        Bitmap pinBitmap = BitmapUtils.loadAssetFit(getContext(), "checkin/list/pin_image.png", 0);
        iv.setBackground(new BitmapDrawable(getResources(), pinBitmap));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        );

        tabBody.addView(iv, params);

        selected = true;
        // クローズボタンの表示
        findViewById(R.id.head_close_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.head_arrow_iv).setVisibility(View.GONE);

        findViewById(R.id.head_help_iv).setVisibility(View.VISIBLE);

        // 実際のUI遷移部分
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY",
                0,
                slide * -1f);
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                activity.presenter.fetchCheckinCampaigns();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Every campaign whose id matches gets one more check-in and needUpdate, so the next detail or
     * apply tap on it fetches again. If the list is shown, its adapter is told to redraw.
     */
    public void incrementCheckinCount(int cpid) {
        for (int i = 0; i < campaignData.campaigns.size(); i++) {
            CheckinCampaignData c = campaignData.campaigns.get(i);
            if (c.id == cpid) {
                c.checkinNumber = c.checkinNumber + 1;
                c.needUpdate = true;
            }
        }
        ListView listView = tabBody.findViewWithTag(listViewTag);
        if (listView != null)
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Ignored when no map view is present.
     */
    public void updateMapMarker(int spotId) {
        CheckinMapView cmv = tabBody.findViewWithTag(mapViewTag);
        if (cmv != null) cmv.checkIn(spotId);
    }

    public void setCampaignData(CheckinCampaignList data) {
        campaignData = data;
    }

    public void setIsLogin(boolean loggedIn) {isLogin = loggedIn;}

    /**
     * The map starts INVISIBLE and is made visible only in onMapLoaded, then slides in. When its
     * close animation ends, the map is released and removed and isMapMode returns to false.
     */
    public void setMapView(CheckinCampaignDetail detail) {
        isMapMode = true;
        CheckinMapView mapView = new CheckinMapView(activity, detail, activity.locator);

        // 表示時ログ
        activity.trackScreen("checkinMap0001");

        // 地図はINVISIBLEにしておき、完了後VISIBLEにする
        mapView.setVisibility(INVISIBLE);
        mapView.setTag(mapViewTag);
        mapView.setOnCheckinMapListener(new CheckinMapView.CheckinMapListener() {
            @Override
            public void onMapLoaded() {
                mapView.setVisibility(VISIBLE);
                mapView.slideIn();
            }

            @Override
            public void onBackPressed() {
                mapView.slideOut();
            }

            @Override
            public void onSpotSelected(CheckinPoint point) {
                // The spot id goes as a string along with the whole point object.
                activity.presenter.postCheckinPoint(String.valueOf(point.checkinPointId), point);
            }

            @Override
            public void onCloseAnimationEnd() {
                isMapMode = false;
                mapView.releaseMap(activity);
                tabBody.removeView(mapView);
            }
        });
        tabBody.addView(mapView);
    }

    /**
     * Does nothing until campaign data is set; otherwise marks each matching campaign cleared and
     * redraws the list if it is shown.
     */
    public void markCampaignCleared(int campaignId) {
        if (campaignData != null && campaignData.campaigns != null) {
            for (int i = 0; i < campaignData.campaigns.size(); i++) {
                CheckinCampaignData c = campaignData.campaigns.get(i);
                if (c.id == campaignId) {
                    c.isClear = true;
                }
            }
            ListView listView = tabBody.findViewWithTag(listViewTag);
            if (listView != null)
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The black background here is replaced by checkinBackColor once initHeader runs.
     */
    public CheckInBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabBody.setBackgroundColor(Color.BLACK);
    }
}
