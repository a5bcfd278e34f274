/*
 * Runs the home screen. It has a header showing login state, points and menu buttons, a body area
 * whose content follows the userData flags, and three stacked sliding panels for reservations,
 * stamps and GPS check-in. updateTabs computes the panel Y positions and then calls updateHeader.
 * updateHeader calls refreshState to pick the body view and showReserveInfo to place the
 * reservation and promotion pager, so those Y values must exist before the pager is positioned.
 * Taps and callbacks go to the shared presenter, whose results return through handleResponse by
 * request code and redraw parts of the screen. Check-ins start either from a location fix or from
 * a QR scan whose result arrives in onActivityResult, and a timer thread rotates urgent messages
 * through a handler.
 */
package jp.co.selsato.jrqapp.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.PromotionPagerAdapter;
import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.dialog.ConfirmDialog;
import app.dialog.HowToDialog;
import app.location.GpsLocator;
import app.net.ApiResult;
import app.listener.CloseCallback;
import app.listener.ConfirmAdapter;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinCampaignData;
import jp.co.selsato.jrqapp.data.CheckinCampaignDetail;
import jp.co.selsato.jrqapp.data.CheckinCampaignList;
import jp.co.selsato.jrqapp.data.CheckinPoint;
import jp.co.selsato.jrqapp.data.CheckinSpot;
import jp.co.selsato.jrqapp.data.PromotionData;
import jp.co.selsato.jrqapp.data.TrainReservation;
import jp.co.selsato.jrqapp.data.UrgentData;
import jp.co.selsato.jrqapp.view.CheckInBaseView;
import jp.co.selsato.jrqapp.view.CheckinPointDetailView;
import jp.co.selsato.jrqapp.view.CheckinTrainView;
import jp.co.selsato.jrqapp.view.CouponPopupView;
import jp.co.selsato.jrqapp.view.DetectableKeyboardEventFrameLayout;
import jp.co.selsato.jrqapp.view.DotPageIndicator;
import jp.co.selsato.jrqapp.view.GpsCheckinView;
import jp.co.selsato.jrqapp.view.HowToUseView;
import jp.co.selsato.jrqapp.view.PopupView;
import jp.co.selsato.jrqapp.view.PopupView2;
import jp.co.selsato.jrqapp.view.ReserveBaseView;
import jp.co.selsato.jrqapp.view.RewardMeterView;
import jp.co.selsato.jrqapp.view.RewardPopupView;
import jp.co.selsato.jrqapp.view.StampBaseView;
import jp.co.selsato.jrqapp.view.TabBaseView;
import jp.co.selsato.jrqapp.view.ThanksView;
import jp.co.selsato.jrqapp.view.TimetablePopupView;
import jp.co.selsato.jrqapp.view.TripCounterView;
import jp.co.selsato.jrqapp.view.TripStartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for tab headers, the trip start button, the check-in start button, the
 * thanks view options and reservation events. Each callback either forwards work to the presenter
 * or redraws part of the screen from userData.
 */
public class HomeActivity extends BaseActivity implements TabBaseView.TabEventListener,
        TripStartView.OnTripStartClickListener,
        GpsCheckinView.CheckinStartListener, ThanksView.ThanksListener, ReserveBaseView.ReserveEventListener {

    // スクリーンの状態を保持するフラグ
    // screen layout related variables
    boolean hasReservation = false, hasStampReward = false,
            hasTripStart = false, hasCompleted = false, hasCheckinStart = false;

    /**
     * Copied from userData.isQrEnabled() by refreshState. When this and hasCheckinStart are both
     * true, the check-in start button opens the QR reader instead of requesting a location fix.
     */
    boolean cameraEnabled = false;
    /**
     * Screen name used for analytics. updateTabs and updateHeader set it to home0001 (logged in,
     * no reservations), home0003 (logged in with reservations) or home0002 (not logged in). It
     * stays null until one of them runs.
     */
    public String currentTag;
    /**
     * スリップされる画面の初期Y位置
     */
    int reserveY, stampY, checkinY;
    /**
     * Meter value from the last reward response. A value of 100 is stored in userData as is but
     * kept here as 0, so the next TripCounterView built by refreshState starts from an empty dial.
     */
    int meterProgress = 0;
    /**
     * Static, so it is shared by every instance of this activity. It becomes true at the end of
     * onResume and false in onDestroy; nothing here sets it false on pause.
     */
    static boolean isResumed;

    /**
     * 背景画像の数を記憶する変数
     */
    int backgroundCount = 9;
    /**
     * Scaled by the screen height ratio in onCreate. updateTabs adds it back each time a tab
     * height is subtracted, so neighbouring tabs overlap by this many pixels.
     */
    public int margin = 5;
    /**
     * Scaled the same way as margin. updateTabs adds it to all three stored panel Y values after
     * the panels are positioned, and showReserveInfo adds it again when it places the reservation
     * block.
     */
    int spacing = 7;

    /**
     * Black layer at 65 percent alpha. onConnectionChanged shows it and onLoadingChanged hides it,
     * whatever argument either one receives.
     */
    FrameLayout backScreen;

    // blocks the background view behind popups
    FrameLayout blurScreen;
    /**
     * Read from the saved instance state under "is_restart". When true, onCreate skips picking a
     * background and laying out the tabs.
     */
    boolean isRestart = false;
    /**
     * ログイン状態
     */
    public boolean isLoggedIn;
    /**
     * Height of the camera tab bitmap, stored each time updateTabs runs.
     */
    float cameraTabHeight;
    /**
     * Tags set on the body views in refreshState. onResume finds the views again through these
     * tags, because onStop drops the direct references.
     */
    String tripStartTag = "trip_start_view_tag", checkinStartTag = "checkin_start_view_tag";

    /**
     * Rotates urgent messages every 5 seconds after a 1 second delay. updateHeader cancels and
     * replaces it on each rebuild, and onDestroy cancels it.
     */
    private Timer urgencyTimer;

    /**
     * Created in updateHeader, so it is bound to the looper of the thread that runs that method.
     * The timer thread posts the start of the slide-out animation through it.
     */
    private Handler urgencyHandler;
    /**
     * Index of the next urgent message to slide in. The message currently on screen is the one
     * just before it, wrapping to the last entry when this is 0.
     */
    private int urgencyIndex;

    /**
     * Notice id as a string. It is set by an urgent-message tap or a long hold on a pager page,
     * and case 39 of handleResponse parses it with Integer.parseInt to find the matching notice.
     */
    private String informationId;

    /**
     * True from the start of a slide-out until its slide-in ends. The urgent banner's touch
     * listener consumes touches while it is set, so a tap cannot open a message that is halfway
     * out.
     */
    private boolean urgencyAnimating;

    /**
     * Returns true when the package manager can return info for the package. NameNotFoundException
     * is the only case that gives false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hides the dim layer whatever isShown says. The timetable and coupon popups call it with
     * false when they close, which undoes the earlier onConnectionChanged call.
     */
    @Override
    public void onLoadingChanged(boolean isShown) {
        backScreen.setVisibility(View.GONE);
    }

    /**
     * Shows the dim layer whatever enabled says. The timetable button calls this with false just
     * before it opens its popup.
     */
    @Override
    public void onConnectionChanged(boolean enabled) {
        backScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Number of train reservations. It is refreshed from userData in onNewIntent, in response
     * codes 1 and 22, and in updateHeader. It decides the analytics tag, the reservation arrow,
     * and the page the jump button opens.
     */
    int reserveCount = 0;
    /**
     * Held only so the trip progress can be stopped in onPause and clearBodyInfo and restarted in
     * onResume. onStop sets it to null, and onResume finds the view again by tripStartTag.
     */
    TripStartView tripStartView = null;

    /**
     * Logs the press as a "pushButton" event on the given screen.
     */
    public void logButtonClick(String screenName, String contentName) {
        logContentWithName(screenName, "pushButton", contentName);
    }

    @Override
    public void onTabChanged(int index, boolean backToHome) {
        // 予約
        if (index == 0) {
            // backToHome closes the reservation panel and collapses the stamp and check-in panels
            // under it. currentTag is tracked again because the home screen is visible once more.
            if (backToHome) {
                trackScreen(currentTag);
                ((ReserveBaseView) findViewById(R.id.reserve_base)).collapseHeader(reserveY);
                ((StampBaseView) findViewById(R.id.stamp_base)).collapseHeader();
                ((CheckInBaseView) findViewById(R.id.checkin_base)).collapseHeader();
            } else {
                // A logged-in user opens the reservation panel straight away. The stamp and
                // check-in panels are expanded as well, which pushes them out of the way.
                if (isLoggedIn) {
                    trackScreen("webview_reservation");
                    logButtonClick(currentTag, "reservation");
                    logButtonClick("dialog_ticketResearvation", "dateAndTime");
                    // 表示操作
                    ((ReserveBaseView) findViewById(R.id.reserve_base)).expandHeader(reserveY, userData);
                    ((StampBaseView) findViewById(R.id.stamp_base)).expandHeader();
                    ((CheckInBaseView) findViewById(R.id.checkin_base)).expandHeader();
                } else {
                    // Vertical LinearLayout
                    LinearLayout parent = new LinearLayout(this);
                    // A logged-out user gets a popup with three stacked images: a title, a button
                    // that proceeds to reservations anyway, and a login button. The touch
                    // listeners are attached after the popup is added to the root and shown.
                    parent.setOrientation(LinearLayout.VERTICAL);

                    ImageView title = new ImageView(this);
                    title.setImageBitmap(BitmapUtils.loadAssetFit(this, "reserve/notlogin_pop_title.png", 0));
                    parent.addView(title);
                    final ImageView screen = new ImageView(this);
                    screen.setBackground(new BitmapDrawable(
                            getResources(), BitmapUtils.loadAssetFit(this, "reserve/notlogin_pop_btn01.png", 0)
                    ));
                    parent.addView(screen);
                    ImageView login = new ImageView(this);
                    login.setBackground(new BitmapDrawable(
                            getResources(), BitmapUtils.loadAssetFit(this, "reserve/notlogin_pop_btn02.png", 0)
                    ));
                    parent.addView(login);

                    // The close callback only logs the close. It does not open any panel.
                    final PopupView popup = new PopupView(this);
                    popup.itemLayout.addView(parent);
                    popup.setOnCallback(new CloseCallback() {
                        @Override
                        public void onClose() {
                            logButtonClick("dialog_noLogingTicketResearvation", "close");
                        }
                    });
                    ((FrameLayout) findViewById(R.id.root)).addView(popup);
                    popup.show();

                    // Proceeding without login tracks the reservation web view, dismisses the
                    // popup and opens the same three panels as the logged-in path.
                    screen.setOnTouchListener(new ButtonTouchListener(
                            new ButtonTouchListener.TouchClickCallback() {
                                @Override
                                public void onClick(View v) {
                                    trackScreenAndContent("webview_reservation", "home0001", "pushButton", "reservation");
                                    logButtonClick("dialog_noLogingTicketResearvation", "dateAndTime");
                                    popup.dismiss(HomeActivity.this);
                                    // 表示操作
                                    ((ReserveBaseView) findViewById(R.id.reserve_base)).expandHeader(reserveY, userData);
                                    ((StampBaseView) findViewById(R.id.stamp_base)).expandHeader();
                                    ((CheckInBaseView) findViewById(R.id.checkin_base)).expandHeader();
                                }
                            },
                            "reserve/notlogin_pop_btn01.png",
                            "reserve/notlogin_pop_btn01_on.png",
                            0));
                    // The login button dismisses the popup and opens AskActivity through
                    // startActivityWithType with REQUEST_CODE_1D.
                    login.setOnTouchListener(new ButtonTouchListener(
                            new ButtonTouchListener.TouchClickCallback() {
                                @Override
                                public void onClick(View v) {
                                    logButtonClick("dialog_noLogingTicketResearvation", "login");
                                    // ログイン
                                    popup.dismiss(HomeActivity.this);
                                    final Intent intent = new Intent(HomeActivity.this, AskActivity.class);
                                    startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                                }
                            },
                            "reserve/notlogin_pop_btn02.png",
                            "reserve/notlogin_pop_btn02_on.png",
                            0));
                }
            }

        } else if (index == 1) {
            // スタンプ
            if (backToHome) {
                // Closing the stamp panel slides it back up to stampY and collapses the check-in
                // panel that was expanded when it opened.
                trackScreen(currentTag);
                ((StampBaseView) findViewById(R.id.stamp_base)).slideUpHeader(stampY);
                ((CheckInBaseView) findViewById(R.id.checkin_base)).collapseHeader();
            } else {
                // The collection data is handed over before the panel slides down, so the panel
                // shows the user's current stamps as it opens.
                logButtonClick(currentTag, "stampCollection");
                // 表示操作
                ((StampBaseView) findViewById(R.id.stamp_base)).setCollectionData(userData.getStampCollections());
                ((StampBaseView) findViewById(R.id.stamp_base)).slideDownHeader(stampY);
                ((CheckInBaseView) findViewById(R.id.checkin_base)).expandHeader();
            }
        } else if (index == 2) {
            // GPSチェックイン
            if (backToHome) {
                // Closing the GPS panel only slides the check-in base out to checkinY. The other
                // two panels are left where they are.
                trackScreen(currentTag);
                ((CheckInBaseView) findViewById(R.id.checkin_base)).slideOutHeader(checkinY);

            } else {
                // Opening the GPS panel tracks the check-in screen, logs the press against the
                // current home tag and slides the check-in base in.
                trackScreen("checkin0001");
                logButtonClick(currentTag, "gps");
                ((CheckInBaseView) findViewById(R.id.checkin_base)).slideInHeader(checkinY);
            }
        }
    }

    /**
     * Maps the thanks view's option index to an action. Options 1 and 0 fetch the login and
     * reservation thanks from the server, and option 2 changes only local state before redrawing.
     */
    @Override
    public void onOptionSelected(int optionIndex) {
        // Option 1 requests the login thanks without logging a button press first.
        if (optionIndex == 1) {
            presenter.fetchLoginThanks();
        } else if (optionIndex == 0) {
            logContentWithName("takeTrain", "pushButton", "close");
            presenter.fetchReservationThanks();
        } else if (optionIndex == 2) {
            logContentWithName("researvation", "pushButton", "close");
            // Option 2 sets the status code to FLAG_OFF, which is not FLAG_ON, so
            // the completion view is not chosen.
            userData.setStatusCode(WebUrls.FLAG_OFF);
            // Redraws the body from the cleared status straight away, without waiting for any
            // server reply.
            refreshState();
        }
    }


    @Override
    public void onReserveCompleted() {
        // Setting the status code to FLAG_ON makes hasCompleted true, so refreshState
        // shows the completion view (ThanksView type 2).
        presenter.fetchTrainReservations();
        userData.setStatusCode(WebUrls.FLAG_ON);
        refreshState();
    }

    /**
     * Picks a random background: nextInt(9) gives 0 to 8, so the file is 1.png to 9.png. The new
     * image goes into background_view beneath the appear_bg overlay, and the overlay, still
     * holding the previous image, fades from opaque to clear over 750 ms.
     */
    public void showBackgroundImage() {
        findViewById(R.id.appear_bg).setVisibility(View.VISIBLE);
        final Bitmap bg = BitmapUtils.loadScaledAsset(this,
                String.format("home/background/%d.png", new Random().nextInt(backgroundCount) + 1),
                LayoutUtil.screenWidth);
        ImageView iv = (ImageView) findViewById(R.id.background_view);
        iv.setImageDrawable(new BitmapDrawable(getResources(), bg));
        // The animation starts at alpha 1. The overlay therefore first covers the new background
        // with the old image before fading, which makes the change look like a cross-fade.
        ObjectAnimator anim = ObjectAnimator.ofFloat(findViewById(R.id.appear_bg), "alpha", 1f, 0f);
        anim.setDuration(750);
        anim.setInterpolator(new LinearInterpolator());
        // Only onAnimationEnd does any work. It copies the new bitmap into the overlay, so the
        // next call fades out from the image now on screen.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ImageView iv = (ImageView) findViewById(R.id.appear_bg);
                iv.setImageDrawable(new BitmapDrawable(getResources(), bg));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }


    /**
     * Records the reward index as the value of a "meter" display event. It shows nothing on
     * screen.
     */
    public void showMeterReward(int rewardIndex) {
        logContentWithValue("reward", "display", "meter", rewardIndex);
    }


    /**
     * Hands the reservation redirect URL to openUrl unchanged.
     */
    @Override
    public void onReserveRedirect(String url) {
        openUrl(url);
    }

    /**
     * Called when reward popups finish or when there are no rewards. It redraws the body from the
     * userData flags, removes the blur layer and asks the presenter to send the default location.
     */
    public void resetScreen() {
        refreshState();
        hideBlurScreen();
        presenter.sendDefaultLocation();
    }

    /**
     * Hides the 85 percent black layer that showBlurScreen put behind reward and check-in popups.
     */
    public void hideBlurScreen() {
        blurScreen.setVisibility(View.GONE);
    }

    /**
     * Stops the trip progress and the check-in animation before their views are removed, and drops
     * both references. Every body redraw in refreshState, and the reward and check-in responses,
     * start by calling this.
     */
    public void clearBodyInfo() {
        if (tripStartView != null) {
            tripStartView.stopProgress();
            tripStartView = null;
        }
        if (checkinStartView != null) {
            checkinStartView.pauseTripAnimation();
            checkinStartView = null;
        }
        ((FrameLayout) findViewById(R.id.body_info_fl)).removeAllViews();
    }

    /**
     * 0 means a QR scan that is not tied to a map point, as from the camera button or the check-in
     * start button. A nonzero value is the map point chosen in the case 27 detail view, and the QR
     * result is then posted as a check-in at that point.
     */
    private int pendingPointId = 0;
    private boolean isCreated = false;

    /**
     * Handles three request codes: 999 (a screen returning with a reset flag), 9999 (a result
     * shown as a toast) and 111 (the QR camera). It then passes the result on to super, except
     * where a null extras bundle makes the 9999 or 111 branch return early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reset flag comes from the "is_reset_layout" extra. A missing intent or a missing
        // bundle leaves it false.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            boolean resetScreen = false;
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    resetScreen = bundle.getBoolean("is_reset_layout", false);
                }
            }

            // On reset, the auth hash is reloaded from the default shared preferences into
            // userData and returnedBack is cleared. The default location is then sent so the home
            // data can be refetched.
            if (resetScreen) {
                prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                userData.setAuthCode(prefs.getString("user_hash", ""));
                returnedBack = false;
                presenter.sendDefaultLocation();
                // The empty intent replaces data, so super receives this result without its
                // extras.
                data = new Intent();
            }
        } else if (requestCode == 9999) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) return;

                if (bundle.getInt("result_type") == 1) {
                    Toast.makeText(HomeActivity.this, "結果:" + bundle.getString("result_string"), Toast.LENGTH_LONG).show();
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(HomeActivity.this, "失敗", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 111 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) return;

            if (bundle.getInt("result_type") == 1) {
                // A location fix is requested first so the check-in records where the code was
                // read. The scanned text is kept final for use inside the callback.
                final String resultString = bundle.getString("result_string");
                // QRコードを読んだ位置でチェックインする
                locator.requestLocation(this, new GpsLocator.LocationCallback() {
                    @Override
                    public void onError(int reason) {
                        // Without a pending map point, the scan is still posted, with a null
                        // location. A point check-in instead stops with an error dialog, where
                        // reason 5 gives the invalid-location message and any other reason the
                        // general failure message.
                        if (pendingPointId == 0) {
                            presenter.postQrCheckin(null, resultString);
                        } else {
                            String message;
                            if (reason == 5) {
                                message = AppMessages.locationInvalid;
                            } else {
                                message = AppMessages.checkinFailed;
                            }

                            ConfirmDialog d = new ConfirmDialog(HomeActivity.this, "", false, message);
                            d.show();
                            presenter.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onLocation(Location location) {
                        // The location picks the endpoint. A general scan goes to postQrCheckin,
                        // while a chosen point goes to postCheckinPointQr with pendingPointId.
                        if (pendingPointId == 0)
                            presenter.postQrCheckin(location, resultString);
                        else {
                            presenter.postCheckinPointQr(location, resultString, pendingPointId);
                        }
                    }

                    @Override
                    public void onStatus(int state) {
                        // State 0 asks the locator to try again. Any other state ends the attempt
                        // with the failure dialog and closes the loading dialog.
                        if (state == 0) {
                            locator.retryLocate();
                        } else {
                            ConfirmDialog d = new ConfirmDialog(HomeActivity.this, "", false, AppMessages.checkinFailed);
                            d.show();
                            presenter.dismissLoadingDialog();
                        }
                    }
                });
            } else if (bundle.getInt("result_type") == 2) {
                // A failed scan shows the check-in failure dialog and closes any loading dialog
                // the presenter has open.
                ConfirmDialog d = new ConfirmDialog(HomeActivity.this, "", false, AppMessages.checkinFailed);
                d.show();
                presenter.dismissLoadingDialog();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the press against the current home tag. The scan result comes back to onActivityResult
     * under request code 111.
     */
    private void startQrReader() {
        logContentWithName(currentTag, "pushButton", "QRreader");
        Intent intent = new Intent(HomeActivity.this, QrCameraActivity.class);
        startActivityForResult(intent, 111);
    }

    /**
     * Shown when the camera permission was refused. Confirming opens this app's details page in
     * system settings through a "package:" URI built from getPackageName().
     */
    private void showCameraPermissionDialog() {
        final ConfirmDialog permissionDialog = new ConfirmDialog(this, "エラー", true,
                "QR読取はカメラを使用します\n\nカメラへのアクセス許可をお願いします", "#ff0000", "設定画面", "キャンセル");
        permissionDialog.setListener(new ConfirmAdapter() {
            @Override
            public void onConfirm() {
                // The package URI lets the settings screen open directly on this app's entry.
                String settings = "package:" + getPackageName();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(settings));
                startActivity(intent);
            }
        });
        permissionDialog.show();
    }

    /**
     * With both QR check-in and check-in start enabled, the button opens the QR reader and clears
     * pendingPointId so the scan is posted as a general QR check-in. Otherwise it requests a
     * location fix and posts a location check-in.
     */
    @Override
    public void onCheckinStartClick(View v) {
        // Both flags come from refreshState, so they reflect userData as of the last body redraw.
        if (cameraEnabled && hasCheckinStart) {
            pendingPointId = 0;
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startQrReader();
                return;
            }

            // When the system says a rationale should be shown, the settings dialog appears
            // instead of a new request. Otherwise the permission is requested with code 0, which
            // onRequestPermissionsResult treats as the camera request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        } else {
            // The GPS path logs the press as "checkIn" against the current home tag before asking
            // for a location fix.
            logButtonClick(currentTag, "checkIn");
            // Same callback shape as the QR path. Here a fix goes to postLocationCheckin, and an
            // error or a nonzero status ends in a dialog.
            locator.requestLocation(this, new GpsLocator.LocationCallback() {
                @Override
                public void onError(int reason) {
                    String message;
                    if (reason == 5) {
                        message = AppMessages.locationInvalid;
                    } else {
                        message = AppMessages.checkinFailed;
                    }

                    ConfirmDialog d = new ConfirmDialog(HomeActivity.this, "", false, message);
                    d.show();
                    presenter.dismissLoadingDialog();
                }

                @Override
                public void onLocation(Location location) {
                    presenter.postLocationCheckin(location);
                }

                @Override
                public void onStatus(int state) {
                    if (state == 0) {
                        locator.retryLocate();
                    } else {
                        ConfirmDialog d = new ConfirmDialog(HomeActivity.this, "", false, AppMessages.checkinFailed);
                        d.show();
                        presenter.dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Sets up keyboard tracking for the reservation header and scales margin and spacing. It lays
     * out the background and tabs unless this is a restart, shows the tutorial on first use,
     * styles the two dim layers, and records that the app has booted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root layout reports keyboard height changes, and the reservation panel moves its
        // header by that height.
        setContentView(R.layout.activity_home);
        ((DetectableKeyboardEventFrameLayout) findViewById(R.id.root))
                .setKeyboardListener(new DetectableKeyboardEventFrameLayout.KeyboardListener() {
                    @Override
                    public void onKeyboardShown(int keyboardHeight) {
                        ((ReserveBaseView) findViewById(R.id.reserve_base)).showHeader(keyboardHeight);
                    }

                    @Override
                    public void onKeyboardHidden(int keyboardHeight) {
                        ((ReserveBaseView) findViewById(R.id.reserve_base)).hideHeader(keyboardHeight);
                    }
                });

        // Scaling must happen before updateTabs, which uses margin and spacing to compute the
        // panel positions.
        margin = LayoutUtil.scaleValue(margin, LayoutUtil.heightRatio);
        spacing = LayoutUtil.scaleValue(spacing, LayoutUtil.heightRatio); // original value is 7
        // 画面の再起動の場合
        if (savedInstanceState != null) {
            // The flag defaults to false when the saved state has no "is_restart" entry.
            isRestart = savedInstanceState.getBoolean("is_restart", false);
        }

        // On a restart both calls are skipped, so currentTag and the panel Y values are not set
        // here.
        if (!isRestart) {
            setRandomBackground();
            updateTabs();
        }

        // The tutorial overlay appears while the "howtouse" preference is false or missing.
        if (!prefs.getBoolean("howtouse", false)) {
            logScreenEvent(currentTag, "display", "tutorial");
            HowToUseView view = new HowToUseView(this, true);
            ((FrameLayout) findViewById(R.id.root)).addView(view);
        }
        // The dim layers are looked up here, after the possible updateTabs call. A popup that
        // calls onConnectionChanged or onLoadingChanged before this point would find backScreen
        // still null.
        backScreen = (FrameLayout) findViewById(R.id.back_screen);
        backScreen.setBackgroundColor(Color.BLACK);
        backScreen.setAlpha(0.65f);

        // Styles the blur layer that reward and check-in popups sit on; showBlurScreen and
        // hideBlurScreen toggle it.
        blurScreen = (FrameLayout) findViewById(R.id.blur_screen);
        blurScreen.setBackgroundColor(Color.BLACK);
        blurScreen.setAlpha(0.85f);
        // commit() writes the "is_booted" flag synchronously, so it is stored by the time onCreate
        // returns.
        prefs.edit().putBoolean("is_booted", true).commit();
    }

    /**
     * Cancelling the urgency timer stops its background thread, so it no longer posts animations
     * to the destroyed activity's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        // The timer may never have been created when there were fewer than two urgent messages,
        // hence the null check.
        if (urgencyTimer != null) urgencyTimer.cancel();
    }

    /**
     * The back key first tries to close the check-in map. It then closes any open panel, and
     * finishes the screen only when nothing was closed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back fall through to return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (((CheckInBaseView) findViewById(R.id.checkin_base)).isMapMode) {
                if (((CheckInBaseView) findViewById(R.id.checkin_base)).tryCloseMap())
                    return true;
            }
            // Each call returns how many panels it closed. With only the stamp panel open, the sum
            // is 0 + 0 + 1 = 1, so the key is consumed and the home screen is tracked again.
            int closeCount = ((CheckInBaseView) findViewById(R.id.checkin_base)).slideOutIfShown(checkinY)
                    + ((ReserveBaseView) findViewById(R.id.reserve_base)).collapseIfExpanded(reserveY)
                    + ((StampBaseView) findViewById(R.id.stamp_base)).tryCloseHeader(stampY);
            ((StampBaseView) findViewById(R.id.stamp_base)).collapseHeader();
            ((CheckInBaseView) findViewById(R.id.checkin_base)).collapseHeader();
            // The stamp and check-in headers were collapsed above whether or not anything was
            // open.
            if (closeCount > 0) {
                trackScreen(currentTag);
                return true;
            } else {
                // With nothing to close, the finish result is set before super handles back. The
                // method then returns false regardless of what super returned.
                setFinishResult();
                super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    /**
     * Called when the activity is brought forward with a new intent. The new intent is stored,
     * then the reservation count, background and tabs are refreshed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first created the
        // activity.
        setIntent(intent);
        reserveCount = userData.getTrainReservations().size();
        showBackgroundImage();
        updateTabs();
    }

    /**
     * Stops the trip progress and the check-in animation while the screen is hidden. onResume
     * restarts them through the tag lookup.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (tripStartView != null) tripStartView.stopProgress();
        if (checkinStartView != null) checkinStartView.pauseTripAnimation();
    }

    /**
     * Request code 0 belongs to the camera request made by the check-in start, camera and map
     * point buttons. Any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // An empty grantResults array, as when the request is interrupted, is treated like a
            // denial and shows the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startQrReader();
            } else {
                showCameraPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Tracks the screen, re-lays out the tabs if the user came back from another screen, then
     * resumes the map. The body views are found again by tag, because onStop cleared the fields.
     */
    @Override
    public void onResume() {
        if (currentTag != null) trackScreen(currentTag);

        // updateTabs runs before super.onResume.
        if (returnedBack) updateTabs();

        super.onResume();

        ((CheckInBaseView) findViewById(R.id.checkin_base)).resumeMap();
        // findViewWithTag returns null when the body currently shows a different view, and then
        // nothing is restarted.
        tripStartView = (TripStartView) findViewById(R.id.body_info_fl).findViewWithTag(tripStartTag);
        if (tripStartView != null) tripStartView.restartProgress();
        checkinStartView = (GpsCheckinView) findViewById(R.id.body_info_fl).findViewWithTag(checkinStartTag);
        if (checkinStartView != null) checkinStartView.resumeTripAnimation();

        isResumed = true;
    }

    /**
     * Closes the stamp and check-in panels and resets their headers to match the reservation
     * panel, finishes any open collection list screen, and drops the body view references.
     */
    @Override
    public void onStop() {
        ((StampBaseView) findViewById(R.id.stamp_base)).tryCloseHeader(stampY);
        ((CheckInBaseView) findViewById(R.id.checkin_base)).slideOutIfShown(checkinY);
        // If the reservation panel is open, the other two headers stay expanded, as onTabChanged
        // left them; otherwise they are collapsed.
        if (!((ReserveBaseView) findViewById(R.id.reserve_base)).selected) {
            ((StampBaseView) findViewById(R.id.stamp_base)).collapseHeader();
            ((CheckInBaseView) findViewById(R.id.checkin_base)).collapseHeader();
        } else {
            ((StampBaseView) findViewById(R.id.stamp_base)).expandHeader();
            ((CheckInBaseView) findViewById(R.id.checkin_base)).expandHeader();
        }
        // CollectionListActivity.instance is a static reference, so a collection screen left open
        // behind this one is closed when home stops.
        BaseActivity btn = CollectionListActivity.instance;
        if (btn != null) btn.finishActivity();
        super.onStop();
        // remove references
        tripStartView = null;
        // Both fields are found again by tag in onResume.
        checkinStartView = null;
    }

    /**
     * Logs the trip start press and asks the presenter to draw a lot.
     */
    @Override
    public void onTripStartClick(View v) {
        logButtonClick(currentTag, "tripstart");
        presenter.drawLot();
    }

    /**
     * A click on a panel header collapses the stamp and check-in headers.
     */
    @Override
    public void onHeaderClicked() {
        ((StampBaseView) findViewById(R.id.stamp_base)).collapseHeader();
        ((CheckInBaseView) findViewById(R.id.checkin_base)).collapseHeader();
    }

    /**
     * Same as logContentWithName, with the event name passed by the caller instead of fixed to
     * "pushButton".
     */
    public void logScreenEvent(String screenName, String event, String contentName) {
        logContentWithName(screenName, event, contentName);
    }

    /**
     * Puts the same random bitmap into both the background and the overlay, so the image appears
     * without a fade. onCreate uses this; later changes go through showBackgroundImage.
     */
    public void setRandomBackground() {
        final Bitmap bg = BitmapUtils.loadScaledAsset(this,
                String.format("home/background/%d.png", new Random().nextInt(backgroundCount) + 1),
                LayoutUtil.screenWidth);
        ImageView iv = (ImageView) findViewById(R.id.background_view);
        iv.setImageDrawable(new BitmapDrawable(getResources(), bg));
        // Filling appear_bg as well keeps the first showBackgroundImage fade starting from this
        // image.
        iv = (ImageView) findViewById(R.id.appear_bg);
        iv.setImageDrawable(new BitmapDrawable(getResources(), bg));
    }

    /**
     * Held so clearBodyInfo and onPause can stop its animation. It is null whenever the body shows
     * something other than the check-in start view.
     */
    GpsCheckinView checkinStartView = null;

    /**
     * Each flag compares a userData field with FLAG_ON, except the check-in and camera
     * flags, which are booleans.
     */
    public void refreshState() {
        // userData is read afresh on every call, so callers change its fields first and then call
        // this method to redraw.
        hasReservation = userData.getRideEffect() == WebUrls.FLAG_ON;
        hasStampReward = userData.getLoginEffect() == WebUrls.FLAG_ON;
        hasTripStart = userData.getMeter() == WebUrls.FLAG_ON;
        hasCompleted = userData.getStatusCode() == WebUrls.FLAG_ON;
        // These two flags also gate the QR path in onCheckinStartClick.
        hasCheckinStart = userData.isCheckinEnabled();
        cameraEnabled = userData.isQrEnabled();

        // update body info
        findViewById(R.id.body_info_fl).setBackground(new BitmapDrawable(getResources(),
                BitmapUtils.loadAssetFitMetrics(this, "home/win_gradation.png", metrics, 1)));
        // The body is emptied first, so exactly one view is added below.
        clearBodyInfo();
        // The body view is chosen in this priority order: completion thanks (type 2), ride thanks
        // (type 0), login thanks (type 1), check-in start, trip start, and finally the trip
        // counter. For example, if both hasReservation and hasTripStart are true, only the type 0
        // thanks view is shown.
        if (hasCompleted) {
            trackScreen("completion0001");
            ThanksView tv = new ThanksView(this, 2);
            ((FrameLayout) findViewById(R.id.body_info_fl)).addView(tv);
        } else if (hasReservation) {
            ThanksView tv = new ThanksView(this, 0);
            ((FrameLayout) findViewById(R.id.body_info_fl)).addView(tv);
        } else if (hasStampReward) {
            ThanksView tv = new ThanksView(this, 1);
            ((FrameLayout) findViewById(R.id.body_info_fl)).addView(tv);
        } else if (hasCheckinStart) {
            checkinStartView = new GpsCheckinView(this);
            checkinStartView.setTag(checkinStartTag);
            ((FrameLayout) findViewById(R.id.body_info_fl)).addView(checkinStartView);
        } else if (hasTripStart) {
            tripStartView = new TripStartView(this);
            tripStartView.setTag(tripStartTag);
            ((FrameLayout) findViewById(R.id.body_info_fl)).addView(tripStartView);
        } else {
            // The trip counter is drawn without the gradation background that was set above.
            findViewById(R.id.body_info_fl).setBackground(null);
            TripCounterView counter = new TripCounterView(this);
            // The zero size is replaced by resizeToBitmap on the next line. The gravity keeps the
            // counter centered in the body.
            counter.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
            counter.resizeToBitmap();
            // The dial shows meterProgress, which the reward response resets from 100 to 0.
            counter.setAngle(meterProgress);
            LayoutUtil.setMargin(counter, 0, 50);
            ((FrameLayout) findViewById(R.id.body_info_fl)).addView(counter);
        }
    }

    /**
     * Promotions the user has not hidden. updateHeader rebuilds the list. showReserveInfo and the
     * hide dialog read it and assume the pager shows reservation pages first, then these
     * promotions.
     */
    private List<PromotionData> promotions;

    /**
     * Computes the resting Y of the three panels from the bottom of the screen upward, rebuilds
     * the header, then positions and sizes the panels. For example, with a screen height of 1920,
     * a camera tab of 150, a reservation tab of 160 and a margin of 5, checkinY is 1770, stampY is
     * 1625 and reserveY is 1470, before spacing is added.
     */
    public void updateTabs() {
        // Sets the same tag as updateHeader. That matters only until updateHeader runs further
        // down.
        if (userData.getAuthCode().length() > 0
                && userData.getConnectStatus() == WebUrls.FLAG_ON) {
            if (userData.getTrainReservations().size() > 0)
                currentTag = "home0003";
            else
                currentTag = "home0001";
        } else {
            currentTag = "home0002";
        }
        // The camera tab bitmap sets the height for both the check-in tab and the stamp tab.
        Bitmap cameraTab = BitmapUtils.loadAssetFitMetrics(HomeActivity.this, "checkin/toptab_cam.png", metrics, 1);
        cameraTabHeight = cameraTab.getHeight();
        // The check-in tab sits flush with the bottom edge, one tab height above it.
        checkinY = (int) (LayoutUtil.screenHeight - cameraTab.getHeight());
        // Each tab moves up by the height of the one below it, minus margin, so the tabs overlap
        // slightly.
        stampY = checkinY - cameraTab.getHeight() + margin;

        Bitmap reserveTab = BitmapUtils.loadAssetFitMetrics(HomeActivity.this, "home/toptab_yoyaku.png", metrics, 1);
        // The reservation tab is placed above the stamp tab the same way, using its own bitmap
        // height.
        reserveY = stampY - reserveTab.getHeight() + margin;

        // updateHeader runs while the Y values still lack spacing. The reservation block placed by
        // showReserveInfo during this call is therefore computed from the unspaced reserveY.
        updateHeader();

        LayoutUtil.setPosition(findViewById(R.id.checkin_base), 0, checkinY);
        LayoutUtil.setHeight(findViewById(R.id.checkin_base), (int) LayoutUtil.screenHeight);
        ((CheckInBaseView) findViewById(R.id.checkin_base)).initHeader(HomeActivity.this, margin);

        ((CheckInBaseView) findViewById(R.id.checkin_base)).setOnTabHeaderClickEvent(this);
        LayoutUtil.setPosition(findViewById(R.id.stamp_base), 0, stampY);
        LayoutUtil.setHeight(findViewById(R.id.stamp_base), (int) LayoutUtil.screenHeight);
        ((StampBaseView) findViewById(R.id.stamp_base)).initHeader(HomeActivity.this);
        ((StampBaseView) findViewById(R.id.stamp_base)).setOnTabHeaderClickEvent(this);

        // headerHeight is the reservation tab height itself, so the difference on the next line is
        // 0 and the reservation panel is exactly one screen tall.
        int headerHeight = reserveTab.getHeight();

        LayoutUtil.setPosition(findViewById(R.id.reserve_base), 0, reserveY);
        // Each panel is one screen high, so the panel can cover the whole screen when it is open.
        LayoutUtil.setHeight(findViewById(R.id.reserve_base), (int) LayoutUtil.screenHeight + (reserveTab.getHeight() - headerHeight));
        ((ReserveBaseView) findViewById(R.id.reserve_base)).setOnTabHeaderClickEvent(this);
        ((ReserveBaseView) findViewById(R.id.reserve_base)).setOnReserveEventListener(this);

        // The views were positioned without spacing. The stored values used by later animations
        // and by showReserveInfo include it.
        reserveY += spacing;
        stampY += spacing;
        checkinY += spacing;
        // Only the reservation tab bitmap is recycled here, after its last use.
        reserveTab.recycle();
    }

    /**
     * Dispatches presenter responses by request code. Codes 35, 26 and 39 catch their own parse
     * errors; in the other cases a malformed body throws JSONException to the caller.
     */
    @Override
    public void handleResponse(ApiResult<String> result) throws JSONException {
        // Codes that are not listed fall through to the default branch, which does nothing.
        switch (result.getRequestCode()) {
            // Code 1 and code 22 do the same thing: refresh the reservation count, fade in a new
            // background and re-lay out the tabs and header.
            case 1:
                reserveCount = userData.getTrainReservations().size();
                showBackgroundImage();
                updateTabs();
                break;

            // Meter reward: entries of type 3 carry the meter values, and every other entry is
            // queued as a popup reward on the meter view. If several type 3 entries arrive, the
            // last one wins.
            case 3: {
                JSONObject json = new JSONObject(result.getBody());
                clearBodyInfo();
                float headerHeight, bottomHeight;
                headerHeight = findViewById(R.id.header_ll).getHeight();
                // Uses half the body height, plus the header height, as the vertical position
                // handed to RewardMeterView.
                bottomHeight = findViewById(R.id.body_info_fl).getHeight() / 2;
                // Created before the JSON is read, so popup rewards can be attached to it.
                RewardMeterView meterView = new RewardMeterView(this, headerHeight + bottomHeight);
                List<JSONObject> popupRewards = new ArrayList<>();
                int before = 0;
                int after = 0;
                int value = 0;
                // Without a "reward" key, before, after and value all stay 0, and the meter
                // animates from 0 by 0.
                if (json.has("reward")) {
                    JSONArray rewardAry = json.getJSONArray("reward");
                    for (int i = 0; i < rewardAry.length(); i++) {
                        JSONObject rewardJson = rewardAry.getJSONObject(i);
                        // getInt throws JSONException when an entry has no "type", which aborts
                        // the whole response.
                        if (rewardJson.getInt("type") == 3) {
                            before = rewardJson.getInt("before_meter");
                            after = rewardJson.getInt("after_meter");
                            value = rewardJson.getInt("value");
                        } else {
                            popupRewards.add(rewardJson);
                        }
                    }
                    meterView.setReward(popupRewards);
                }

                meterProgress = after; // 記憶する
                userData.setMeterProgress(meterProgress); // データに記憶する
                // For example, before_meter 60, after_meter 100 and value 40: userData stores 100,
                // the field becomes 0, and the view animates from 60 by 40.
                if (meterProgress == 100) meterProgress = 0;
                // アニメーション開始します
                ((FrameLayout) findViewById(R.id.root)).addView(meterView);
                // The meter view is added to the root layer, above the body that clearBodyInfo
                // emptied.
                meterView.animateMeter(before, value);
            }
            break;

            // Codes 7 and 21 share a path. The body is redrawn first, then any rewards are shown;
            // code 7 also tracks the off-train screen and marks its rewards with origin 1, while
            // code 21 uses origin -1.
            case 7:
            case 21: {
                // The body is redrawn from userData before the body is parsed, so it is updated
                // even if parsing then throws.
                refreshState();
                JSONObject json = new JSONObject(result.getBody());
                if (result.getRequestCode() == 7) trackScreen("offtrain0001");
                // With no "reward" key, showRewardView is not called, so resetScreen does not run
                // and the blur is not touched.
                if (json.has("reward")) {
                    JSONArray rewardAry = json.getJSONArray("reward");
                    List<JSONObject> rewards = new ArrayList<>();
                    for (int i = 0; i < rewardAry.length(); i++) {
                        JSONObject rewardJson = rewardAry.getJSONObject(i);
                        rewards.add(rewardJson);
                    }
                    // An empty reward array still reaches showRewardView, which then resets the
                    // screen directly.
                    showRewardView(rewards, result.getRequestCode() == 7 ? 1 : -1, false);
                }
                break;
            }

            // Campaign detail: the "checkin_campaign" object opens in the check-in panel. Any
            // failure is printed and nothing is shown.
            case 35:
                try {
                    JSONObject json = new JSONObject(result.getBody());
                    CheckinCampaignData detail =
                            new CheckinCampaignData(json.getJSONObject("checkin_campaign"));
                    ((CheckInBaseView) findViewById(R.id.checkin_base)).openCampaignDetail(detail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Looks up the notice whose id matches informationId. When it is found, its JSON opens
            // in InformationDetailActivity; otherwise an expiry dialog appears.
            case 39: {
                // お知らせ一覧から選択中のお知らせを探す
                JSONObject information = null;
                try {
                    // A parse failure here, or a non-numeric informationId, is caught below,
                    // leaves information null, and ends in the expiry dialog.
                    JSONArray infoAry = new JSONObject(result.getBody()).getJSONArray("information");
                    if (infoAry.length() > 0) {
                        JSONObject latest = infoAry.getJSONObject(0);
                        // The first entry's start_at is stored as "latest_release_date", which
                        // updateHeader compares to decide whether to show the new-notice badge.
                        prefs.edit().putString("latest_release_date", latest.getString("start_at")).commit();
                    }
                    for (int i = 0; i < infoAry.length(); i++) {
                        // The loop keeps scanning after a match, so with duplicate ids the last
                        // match is used.
                        if (infoAry.getJSONObject(i).getInt("id") == Integer.parseInt(informationId)) {
                            information = infoAry.getJSONObject(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // break inside the if skips the expiry dialog.
                if (information != null) {
                    Intent intent = new Intent(this, InformationDetailActivity.class);
                    intent.putExtra("information_detail", information.toString());
                    startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                    break;
                }
                // Reached when no notice matched informationId or the body could not be read.
                new ConfirmDialog(this, "", false, "お知らせ掲載の有効期限が切れました").show();
                break;
            }

            // Identical to code 1.
            case 22:
                reserveCount = userData.getTrainReservations().size();
                showBackgroundImage();
                updateTabs();
                break;

            // Opens the notice list screen, passing the raw response body as the "information"
            // extra.
            case 23: {
                Intent intent = new Intent(this, InformationActivity.class);
                intent.putExtra("information", result.getBody());
                startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                break;
            }

            // Check-in campaign list. The first time, identified by a missing or false
            // PREF_KEY_SPSICD, an explanation dialog appears and the GPS check waits until it is
            // dismissed; later calls check GPS at once. Then the campaigns are loaded into the
            // panel and their downloads start.
            case 24: {
                // The flag is written right after the dialog is shown, so the explanation appears
                // only once per install.
                if (!prefs.getBoolean(WebUrls.PREF_KEY_SPSICD, false)) {
                    String content = AppMessages.checkinExplanation;
                    ConfirmDialog dialog = new ConfirmDialog(this, AppMessages.checkinAdded, false, content);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                            // Checking GPS on dismiss keeps the two dialogs from stacking on top
                            // of each other.
                            if (!locator.isGpsAvailable()) {
                                ConfirmDialog disabled = new ConfirmDialog(HomeActivity.this, AppMessages.locationEnable, false, AppMessages.locationFeature);
                                disabled.setListener(new ConfirmAdapter() {
                                    @Override
                                    public void onConfirm() {
                                        logButtonClick("checkin0001", "noGps");
                                    }
                                });
                                disabled.show();
                            }
                        }
                    });
                    dialog.show();

                    // commit() saves the flag synchronously.
                    prefs.edit().putBoolean(WebUrls.PREF_KEY_SPSICD, true).commit();
                } else {
                    if (!locator.isGpsAvailable()) {
                        ConfirmDialog dialog = new ConfirmDialog(this, AppMessages.locationEnable, false, AppMessages.locationFeature);
                        dialog.setListener(new ConfirmAdapter() {
                            @Override
                            public void onConfirm() {
                                logButtonClick("checkin0001", "noGps");
                            }
                        });
                        dialog.show();
                    }
                }

                // Parsing happens after the dialogs are shown. If the body has no
                // "checkin_campaigns", JSONException is thrown, but the dialogs are already on
                // screen.
                JSONObject json = new JSONObject(result.getBody());
                JSONArray campaigns = json.getJSONArray("checkin_campaigns");
                CheckinCampaignList list = CheckinCampaignList.fromJson(campaigns);
                ((CheckInBaseView) findViewById(R.id.checkin_base)).setCampaignData(list);

                // The same list object is given to both the panel and the download, so both work
                // from one parsed copy.
                presenter.downloadCheckinCampaigns(list);
                break;
            }

            // Code 25 only asks the check-in panel to show its campaign list.
            case 25:
                ((CheckInBaseView) findViewById(R.id.checkin_base)).showCampaignList();
                break;

            // Map data for one campaign. The response extra is an Integer type, and type 1 is
            // passed as true when the check-in points are loaded.
            case 26: {
                try {
                    // A non-Integer extra throws ClassCastException, which the catch prints; the
                    // map is then left unchanged.
                    int type = (Integer) result.getExtra();
                    JSONObject json = new JSONObject(result.getBody());
                    CheckinCampaignDetail detail =
                            new CheckinCampaignDetail(json.getJSONObject("checkin_campaign"));
                    // Points are loaded into the detail object before the map receives it.
                    detail.loadCheckinPoints(json.getJSONArray("checkin_points"), type == 1);
                    ((CheckInBaseView) findViewById(R.id.checkin_base)).setMapView(detail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            // Detail popup for a tapped map point. Any existing "pointDetail" dialog is closed
            // first, so only one is open at a time.
            case 27: {
                HowToDialog howToDialog = null;
                // The extra must be the CheckinPoint that was tapped. Its id is used in every log
                // entry and check-in below.
                final CheckinPoint point = (CheckinPoint) result.getExtra();
                if (point.alreadyCheckedIn) {
                    logContentWithValue("checkinMap0001", "display", "checked", point.checkinPointId);
                } else {
                    logContentWithValue("checkinMap0001", "display", "preCheckIn", point.checkinPointId);
                }
                JSONObject json = new JSONObject(result.getBody());
                // The lookup uses the same tag as the show call at the end of this case, and case
                // 29 uses it too to close the popup after a successful point check-in.
                if ((howToDialog = (HowToDialog) getFragmentManager().findFragmentByTag("pointDetail")) != null) {
                    howToDialog.dismiss();
                }

                // The detail view also receives GPS availability as it stands when the popup
                // opens.
                CheckinSpot spot = new CheckinSpot(json);
                final CheckinPointDetailView pointDetailView =
                        new CheckinPointDetailView(this, spot, point, locator.isGpsAvailable());
                pointDetailView.setOnCheckinPointDetailPopupViewListener(new CheckinPointDetailView.CheckinPointDetailPopupViewListener() {
                    @Override
                    public void onCheckin(final CheckinPoint point) {
                        // Set before either path, so a QR result for this point arrives in
                        // onActivityResult as a point check-in.
                        pendingPointId = point.checkinPointId;
                        // Points that accept QR follow the same permission flow as the camera
                        // button. A granted permission opens the reader straight away.
                        if (point.qrEnabled) {
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                startQrReader();
                                return;
                            }
                            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.CAMERA)) {
                                showCameraPermissionDialog();
                            } else {
                                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                            }
                        } else {
                            // Points without QR use a location fix posted through
                            // postCheckinAtPoint. An error or a nonzero status shows a dialog
                            // instead.
                            logContentWithValue("checkinMap0001", "pushButton", "checkIn", point.checkinPointId);
                            locator.requestLocation(HomeActivity.this, new GpsLocator.LocationCallback() {
                                @Override
                                public void onError(int reason) {
                                    String message;
                                    if (reason == 5) {
                                        message = AppMessages.locationInvalid;
                                    } else {
                                        message = AppMessages.checkinFailed;
                                    }
                                    ConfirmDialog d = new ConfirmDialog(HomeActivity.this, "", false, message);
                                    d.show();
                                }

                                @Override
                                public void onLocation(Location location) {
                                    presenter.postCheckinAtPoint(location, point.checkinPointId);
                                }

                                @Override
                                public void onStatus(int state) {
                                    if (state == 0) {
                                        locator.retryLocate();
                                    } else {
                                        ConfirmDialog d = new ConfirmDialog(HomeActivity.this, "", false, AppMessages.checkinFailed);
                                        d.show();
                                    }
                                }
                            });
                        }
                    }
                });
                // The dialog hosts the detail view, and its close listener logs the close with the
                // point id.
                HowToDialog dialog = new HowToDialog();
                dialog.setView(pointDetailView);
                dialog.setCloseListener(new HowToDialog.CloseListener() {
                    @Override
                    public void onClose() {
                        logContentWithValue("checkinMap0001", "pushButton", "close", point.checkinPointId);
                    }
                });
                // Shown through the fragment manager under the "pointDetail" tag.
                dialog.show(getFragmentManager(), "pointDetail");
            }
            break;

            case 28: {
                // The pending and refreshing flags are cleared whether or not the check-in
                // succeeded. A checkin_result equal to FLAG_ON counts as success.
                clearBodyInfo();
                userData.setCheckinEnabled(false);
                userData.setQrEnabled(false);
                JSONObject json = new JSONObject(result.getBody());
                // On success, the train animation plays on the root layer, and when it ends the
                // blur is hidden and the rewards are shown with origin 2. Any other result shows
                // the out-of-range dialog.
                if (json.getInt("checkin_result") == WebUrls.FLAG_ON) {
                    final List<JSONObject> rewards = new ArrayList<>();
                    if (json.has("reward")) {
                        JSONArray ar = json.getJSONArray("reward");
                        for (int i = 0; i < ar.length(); i++) {
                            rewards.add(ar.getJSONObject(i));
                        }
                    }

                    final CheckinTrainView view = new CheckinTrainView(this);
                    ((FrameLayout) findViewById(R.id.root)).addView(view);
                    view.setOnCheckinViewListener(new CheckinTrainView.CheckinViewListener() {
                        @Override
                        public void onFinish() {
                            hideBlurScreen();
                            showRewardView(rewards, 2, false);
                        }
                    });
                    view.playIntroAnimation();
                } else {
                    // The failure dialog is given only the out-of-range message.
                    final ConfirmDialog d = new ConfirmDialog(this, AppMessages.checkinOutOfRange);
                    d.show();
                }
            }
            break;

            // Point check-in result. On success the point detail popup is closed before the
            // rewards are collected and the train animation plays.
            case 29: {
                JSONObject json = new JSONObject(result.getBody());
                if (json.getInt("checkin_result") == WebUrls.FLAG_ON) {
                    DialogFragment fragment = null;
                    // The found fragment is held as a DialogFragment, so dismiss() is called
                    // without depending on HowToDialog's own methods.
                    if ((fragment = (HowToDialog) getFragmentManager().findFragmentByTag("pointDetail")) != null) {
                        fragment.dismiss();
                    }
                    final List<JSONObject> rewards = new ArrayList<>();
                    if (json.has("reward")) {
                        JSONArray ar = json.getJSONArray("reward");
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject rewardJson = ar.getJSONObject(i);
                            rewards.add(rewardJson);
                            // Type 4 rewards carry the checked-in point. Every campaign listed
                            // under it is marked cleared and counted up, and the point's map
                            // marker is refreshed.
                            if (rewardJson.getInt("type") == 4) {
                                // this is a campaign
                                JSONObject checkinPoint = rewardJson.getJSONObject("checkin_point");
                                JSONArray campaigns = checkinPoint.getJSONArray("campaigns");
                                int pointId = checkinPoint.getInt("checkin_point_id");
                                for (int j = 0; j < campaigns.length(); j++) {
                                    JSONObject campaign = campaigns.getJSONObject(j);
                                    int id = campaign.getInt("campaign_id");
                                    ((CheckInBaseView) findViewById(R.id.checkin_base)).markCampaignCleared(id);
                                    ((CheckInBaseView) findViewById(R.id.checkin_base)).incrementCheckinCount(id);
                                }
                                ((CheckInBaseView) findViewById(R.id.checkin_base)).updateMapMarker(pointId);
                            }
                        }
                    }
                    // Same ending as case 28: when the animation finishes, the blur is removed and
                    // the collected rewards are shown with origin 2.
                    final CheckinTrainView view = new CheckinTrainView(this);
                    ((FrameLayout) findViewById(R.id.root)).addView(view);
                    view.setOnCheckinViewListener(new CheckinTrainView.CheckinViewListener() {
                        @Override
                        public void onFinish() {
                            hideBlurScreen();
                            showRewardView(rewards, 2, false);
                        }
                    });
                    view.playIntroAnimation();
                } else {
                    final ConfirmDialog d = new ConfirmDialog(this, AppMessages.checkinOutOfRange);
                    d.show();
                }
            }
            break;

            case 14: { // 予約履歴を取る
                // A null or missing "reservation" key leaves the stored list untouched. Otherwise
                // the list is replaced completely by the parsed entries.
                JSONObject json = new JSONObject(result.getBody());
                // JSONObject.isNull is true both for an absent key and for a JSON null.
                if (!json.isNull("reservation")) {
                    JSONArray reservationAry = json.getJSONArray("reservation");
                    List<TrainReservation> reservationList = new ArrayList<>();
                    for (int i = 0; i < reservationAry.length(); i++) {
                        reservationList.add(new TrainReservation(reservationAry.getJSONObject(i)));
                    }
                    userData.setTrainReservations(reservationList);
                }
                // Guarantees a non-null list before a copy of it is handed to the pager.
                if (userData.getTrainReservations() == null) {
                    userData.setTrainReservations(new ArrayList<TrainReservation>());
                }
                // The pager receives a copy, so later changes to userData's list do not reach the
                // adapter already shown.
                showReserveInfo(new ArrayList<>(userData.getTrainReservations()));
                break;
            }

            // Code 15 rebuilds the header and everything it contains, including the body and the
            // pager.
            case 15:
                updateHeader();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the header, the body, the urgent banner and the reservation area from userData, and
     * attaches a touch handler to every header button. The whole body sits in one try block, so an
     * exception, for example from parsing a stored date, stops the rest of the rebuild and is only
     * printed.
     */
    public void updateHeader() {
        meterProgress = userData.getMeterProgress();
        reserveCount = userData.getTrainReservations().size();
        // A user counts as logged in when the auth code is non-empty and the connect status equals
        // FLAG_ON.
        try {
            // check login state
            if (userData.getAuthCode().length() > 0 && userData.getConnectStatus() == WebUrls.FLAG_ON) {
                isLoggedIn = true;
                if (reserveCount > 0)
                    currentTag = "home0003";
                else
                    currentTag = "home0001";
            } else {
                isLoggedIn = false;
                currentTag = "home0002";
            }

            // The navigation line image is refreshed on every rebuild, whatever the login state.
            findViewById(R.id.navi_line_iv).setBackground(new BitmapDrawable(getResources(),
                    BitmapUtils.loadAssetFitMetrics(this, "home/navi_line.png", metrics, 1)));
            // update login state view
            if (isLoggedIn) {
                // The member-number field gets one third of the screen minus a scaled 90 px. On a
                // 1080 px screen with widthRatio 1 that leaves 270 px. The text size is fitted to that
                // width, and then the width is released to wrap content.
                int width = (int) (LayoutUtil.screenWidth / 3f);
                // The left header area gets a third of the screen width, and the member number
                // text gets that width minus the scaled 90 px.
                LayoutUtil.setWidth(findViewById(R.id.header_left_fl), width);
                findViewById(R.id.header_left_fl).setVisibility(View.VISIBLE);
                findViewById(R.id.erail_point_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.point_conf_change_iv)
                        .setBackground(new BitmapDrawable(getResources(),
                                BitmapUtils.loadAssetFitMetrics(this, "home/pointkakunin.png", metrics, 1)));

                width -= LayoutUtil.scaleValue(90f, LayoutUtil.widthRatio);
                TextView tv = (TextView) findViewById(R.id.main_tv);
                LayoutUtil.setWidth(tv, width);
                // A base text size is set before fitTextSize runs, so the fit starts from the
                // scaled 36 size.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(36));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.fitTextSize(tv, userData.getUserId(), width));
                tv.setText(userData.getUserId()); // 会員番号セット
                // Once the text size is fixed, the width is released, so the view wraps the number
                // it shows.
                LayoutUtil.setWidth(tv, ViewGroup.LayoutParams.WRAP_CONTENT);

                tv = (TextView) findViewById(R.id.sub_tv);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(20));
                LayoutUtil.setMargins(tv, 10, 0, 40, 0);

                // 点数ラベル操作
                tv = (TextView) findViewById(R.id.erail_title_tv);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(21));
                tv.setText(AppMessages.pointsRemaining);

                // 点数
                tv = (TextView) findViewById(R.id.erail_point_tv);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(36));
                // While the reservation flag is set, a dash is shown instead of the point balance.
                if (userData.isReservationFlag()) {
                    tv.setText(" - ");
                } else {
                    // The format groups thousands and pads to at least three characters. For
                    // example, 12345 becomes "12,345" and 5 becomes "  5".
                    tv.setText(String.format("%1$,3d", userData.getBalanceErailCount())); // 点数セット
                }
                // P
                tv = (TextView) findViewById(R.id.erail_p_tv);
                tv.setText("P");
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(24));

                // Gives the right header block a side margin in the logged-in layout; the
                // logged-out branch hides the left block and the point value.
                LayoutUtil.setMargin(findViewById(R.id.header_right_fl), 20, 0);
            } else {
                // 未登録
                findViewById(R.id.header_left_fl).setVisibility(View.GONE);
                // Logged out, the title and unit labels show the not-logged-in and
                // feature-restricted messages, and the button shows the login image.
                findViewById(R.id.erail_point_tv).setVisibility(View.GONE);
                findViewById(R.id.point_conf_change_iv)
                        .setBackground(new BitmapDrawable(getResources(),
                                BitmapUtils.loadAssetFitMetrics(this, "home/home_login_btn01.png", metrics, 1)));
                TextView tv = (TextView) findViewById(R.id.erail_title_tv);
                tv.setText(AppMessages.notLoggedIn);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(36));
                tv = (TextView) findViewById(R.id.erail_p_tv);
                tv.setText(AppMessages.featureRestricted);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(20));
            }
            // The header shadow is refreshed in both login states.
            findViewById(R.id.header_shadow).setBackground(new BitmapDrawable(getResources(),
                    BitmapUtils.loadAssetFitMetrics(this, "home/top_navi_shadow.png", metrics, 1)));
            // update body info
            Bitmap bgBm = BitmapUtils.loadAssetFitMetrics(this, "home/win_gradation.png", metrics, 1);
            // The body height is taken from the gradation bitmap, which is recycled once it has
            // been measured. refreshState loads its own copy for the background.
            findViewById(R.id.body_info_fl).getLayoutParams().height = bgBm.getHeight();
            bgBm.recycle();
            // Redraws the body from the current flags, after the login state and header have been
            // set.
            refreshState();
            // The mode picks both the idle and the pressed image of the service status button. The
            // touch listener attached further down receives the two paths chosen here.
            int mode = userData.getMode();
            // 運行状況ボタン imageを初期化する
            String inactivePath = "home/top_unkou.png";
            String activePath = "home/top_unkou_on.png";
            // When mode equals FLAG_ON, the service-status button switches to its red
            // images, both for the idle state and for the pressed state passed to the touch
            // listener below.
            if (mode == WebUrls.FLAG_ON) {
                findViewById(R.id.service_conf_iv)
                        .setBackground(new BitmapDrawable(getResources(),
                                BitmapUtils.loadAssetFit(this, "home/top_unkou_red.png", 1)));
                inactivePath = "home/top_unkou_red.png";
                activePath = "home/top_unkou_red_on.png";
            } else {
                findViewById(R.id.service_conf_iv)
                        .setBackground(new BitmapDrawable(getResources(),
                                BitmapUtils.loadAssetFitMetrics(this, "home/top_unkou.png", metrics, 1)));
            }
            // メニューボタン
            findViewById(R.id.timetable_iv)
                    .setBackground(new BitmapDrawable(getResources(),
                            BitmapUtils.loadAssetFitMetrics(this, "home/top_jikoku.png", metrics, 1)));
            LayoutUtil.setMargin(findViewById(R.id.timetable_iv), 10, 0);
            findViewById(R.id.information_iv)
                    .setBackground(new BitmapDrawable(getResources(),
                            BitmapUtils.loadAssetFitMetrics(this, "home/top_osirase.png", metrics, 1)));
            findViewById(R.id.campaign_iv)
                    .setBackground(new BitmapDrawable(getResources(),
                            BitmapUtils.loadAssetFit(this, "home/top_cam.png", 1)));
            findViewById(R.id.support_iv)
                    .setBackground(new BitmapDrawable(getResources(),
                            BitmapUtils.loadAssetFit(this, "home/top_support.png", 1)));

            // 新着お知らせの有無を判定する
            Date zeroDate = new Date(0);
            // Both dates default to the epoch.
            Date newDate;
            // The value comes from the first notice in the last notice list response.
            String dateString = prefs.getString("latest_release_date", "");
            // Parsed with the pattern yyyy-MM-dd HH:mm:ss. A string that does not match throws
            // ParseException into the outer catch, and everything after this point is skipped.
            newDate = dateString.length() > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString) : zeroDate;
            dateString = userData.getLatestReleaseDate();
            // A null, empty or "0" value from userData leaves the date at the epoch.
            Date readDate = new Date(0);
            if (dateString != null && dateString.length() > 0 && !dateString.equals("0"))
                readDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
            // The badge is shown when the stored date is earlier than userData's date. With no
            // stored date, the stored date is the epoch, so the badge shows whenever userData has
            // any later date.
            if (newDate.before(readDate)) {
                findViewById(R.id.new_information_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.new_information_iv).setBackground(new BitmapDrawable(getResources(),
                        BitmapUtils.loadAssetFitMetrics(this, "home/info_batch.png", metrics, 1)));
            } else {
                findViewById(R.id.new_information_iv).setVisibility(View.GONE);
            }

            findViewById(R.id.campaign_iv)
                    .setBackground(new BitmapDrawable(getResources(),
                            BitmapUtils.loadAssetFit(this, "home/top_cam.png", 1)));

            findViewById(R.id.setting_iv)
                    .setBackground(new BitmapDrawable(getResources(),
                            BitmapUtils.loadAssetFit(this, "home/top_setting.png", 1)));

            LayoutUtil.setMargins(findViewById(R.id.setting_iv), 39, 0, 0, 0);
            findViewById(R.id.camera_iv)
                    .setBackground(new BitmapDrawable(getResources(),
                            BitmapUtils.loadAssetFit(this, "home/top_camera.png", 1)));
            LayoutUtil.setMargins(findViewById(R.id.camera_iv), 39, 10, 0, 0);
            findViewById(R.id.present_iv)
                    .setBackground(new BitmapDrawable(getResources(),
                            BitmapUtils.loadAssetFit(this, "home/top_present.png", 1)));
            LayoutUtil.setMargins(findViewById(R.id.present_iv_layout), 39, 10, 0, 0);
            // The urgency banner appears only when there is at least one urgent message. It shows
            // entry 0 with urgencyIndex one past it, as after a tick, and clears the animating
            // flag, so touches are accepted straight away.
            if (userData != null && userData.getUrgentList().size() > 0) {
                // The animating flag is cleared here because a ticker cancelled partway through a
                // slide would otherwise leave it set and block all taps.
                urgencyAnimating = false;
                findViewById(R.id.urgency_info).setVisibility(View.VISIBLE);
                urgencyIndex = 0;
                findViewById(R.id.urgency_arrow)
                        .setBackground(new BitmapDrawable(getResources(),
                                BitmapUtils.loadAssetFit(this, "home/kinkyu_rinkicon_on.png", 1)));
                LayoutUtil.setMargins(findViewById(R.id.urgency_arrow), 300, 0, 0, 0);
                final TextView textView = ((TextView) findViewById(R.id.urgency_text));
                // The listener is replaced on every rebuild, so only the latest one handles taps
                // on the banner.
                findViewById(R.id.urgency_info).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning true while a slide runs consumes the touch without opening
                        // anything.
                        if(urgencyAnimating){
                            return true;
                        }
                        // 表示中のメッセージは一つ前のインデックス
                        int urgencyPressIndex = urgencyIndex-1;
                        // For example, with 3 messages and urgencyIndex wrapped back to 0, the
                        // press index -1 becomes 2, the last message, which is the one on screen.
                        if(urgencyPressIndex < 0){
                            urgencyPressIndex = userData.getUrgentList().size() - 1;
                        }else if(urgencyPressIndex > userData.getUrgentList().size()-1){
                            urgencyPressIndex = 0;
                        }
                        String urgencyUrl = userData.getUrgentList().get(urgencyPressIndex).url;
                        // A missing URL or the literal string "null" means the message has no
                        // link, and its notification_id is used to fetch the notice instead.
                        if (urgencyUrl != null && !urgencyUrl.equals("null")) {
                            openUrl(urgencyUrl);
                        }
                        else {
                            informationId = userData.getUrgentList().get(urgencyPressIndex).notification_id;
                            presenter.fetchSelectedNotice();
                        }
                        // The URL or notice fetch runs as soon as a touch event arrives, before
                        // any gesture check.
                        return false;
                    }
                });
                // Shows entry 0 and leaves urgencyIndex at 1, ready for the first tick.
                textView.setText(userData.getUrgentList().get(urgencyIndex++).message);
                // Any ticker from an earlier rebuild is cancelled before a new one may be created.
                if (urgencyTimer != null) {
                    urgencyTimer.cancel();
                    urgencyTimer = null;
                }
                // The timer is started only with two or more messages. With exactly one message
                // the text stays still.
                if (userData.getUrgentList().size() > 1) {
                    // The handler is created here, on the thread running updateHeader, and the
                    // timer thread posts through it.
                    urgencyHandler = new Handler();
                    urgencyTimer = new Timer();
                    // TimerTask.run executes on the Timer's own thread. It builds the animations
                    // there, and only startAnimation is posted back through the handler.
                    urgencyTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The flag is set at the start of the tick, before the slide-out is
                            // even posted, so taps are blocked from that moment.
                            urgencyAnimating = true;
                            final TextView text = (TextView) findViewById(R.id.urgency_text);
                            final Animation slideOut = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_to_leave);
                            slideOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    final Animation slideIn = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_to_enter);
                                    // The text changes between the two halves. With 3 messages the
                                    // banner shows 0, 1, 2, 0, and so on, and urgencyIndex then
                                    // points at the next one.
                                    text.setText(userData.getUrgentList().get(urgencyIndex).message);
                                    slideIn.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            urgencyAnimating = false;
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    text.startAnimation(slideIn);
                                    // The index is advanced after the slide-in starts, and wraps
                                    // to 0 at the end of the list.
                                    urgencyIndex++;
                                    if (urgencyIndex >= userData.getUrgentList().size()) {
                                        urgencyIndex = 0;
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            // Posting keeps the animation start off the timer thread.
                            urgencyHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    text.startAnimation(slideOut);
                                }
                            });
                        }
                    }, 1000, 5000);
                }
            } else {
                // A ticker left from earlier notices would read past the now empty list.
                if (urgencyTimer != null) urgencyTimer.cancel();
                // INVISIBLE rather than GONE keeps the banner's space in the layout.
                findViewById(R.id.urgency_info).setVisibility(View.INVISIBLE);
            }
            // 非表示にされたものを除いたプロモーション
            promotions = new ArrayList<>();
            // The hidden-id preference is read and split again for each promotion. Ids are stored
            // joined by ";" and compared as strings.
            for (int i = 0; i < userData.getPromotionList().size(); i++) {
                PromotionData data = userData.getPromotionList().get(i);
                // The "promotions" preference is read through AppUtils, which the hide dialog in
                // showReserveInfo also writes to.
                String p = AppUtils.getStringPreference(this, "promotions");
                List<String> list = Arrays.asList(p.split(";"));
                if (!list.contains(data.id))
                    promotions.add(data);
            }
            // The reservation area is shown when a logged-in user has reservations or when at
            // least one promotion remains.
            if ((reserveCount > 0 && isLoggedIn) || promotions.size() != 0) {
                showReserveInfo(new ArrayList<>(userData.getTrainReservations()));
            } else {
                // Otherwise the whole reservation and promotion area is removed from the layout.
                findViewById(R.id.reserve_info_rl).setVisibility(View.GONE);
            }
            ((StampBaseView) findViewById(R.id.stamp_base)).setIsLogin(isLoggedIn);
            ((CheckInBaseView) findViewById(R.id.checkin_base)).setIsLogin(isLoggedIn);


            // The login button shows the login images while logged out and the point check images
            // while logged in. The touch listener gets the matching pair.
            String inactiveId = "home/home_login_btn01.png";
            String activeId = "home/home_login_btn01_on.png";
            if (isLoggedIn) {
                inactiveId = "home/pointkakunin.png";
                activeId = "home/pointkakunin_on.png";
            }
            // This single button covers both states. The click handler checks isLoggedIn again
            // when it fires, not just when it was attached.
            findViewById(R.id.point_conf_change_iv)
                    .setOnTouchListener(new ButtonTouchListener(
                            new ButtonTouchListener.TouchClickCallback() {
                                @Override
                                public void onClick(View v) {
                                    // Logged in, a popup offers the point history web page and a
                                    // second button that launches another app by package name. If
                                    // that app is not installed, its store page opens instead.
                                    if (isLoggedIn) {
                                        final HowToDialog dialog = new HowToDialog();
                                        // Vertical LinearLayout
                                        LinearLayout parent = new LinearLayout(HomeActivity.this);
                                        parent.setOrientation(LinearLayout.VERTICAL);

                                        ImageView title = new ImageView(HomeActivity.this);
                                        title.setImageBitmap(BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/mypage_popup_title.png", 0));
                                        parent.addView(title);
                                        ImageView point = new ImageView(HomeActivity.this);
                                        Bitmap pointBg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/mypage_popup_btn01.png", 0);
                                        point.setBackground(new BitmapDrawable(getResources(), pointBg));
                                        point.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                                            @Override
                                            public void onClick(View v) {
                                                trackScreen("webview_eRailPoint");
                                                logButtonClick(currentTag, "checkHistory");
                                                Intent tempIntent = new Intent(HomeActivity.this, WebActivity.class);
                                                tempIntent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_H);
                                                tempIntent.putExtra("actionParam", "pointState");
                                                startActivityWithType(WebUrls.REQUEST_CODE_1D, tempIntent);
                                                dialog.dismiss();
                                            }
                                        }, "home/service/mypage_popup_btn01.png", "home/service/mypage_popup_btn01_on.png", 0));
                                        parent.addView(point);
                                        ImageView kyupo = new ImageView(HomeActivity.this);
                                        Bitmap kyupoBg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/mypage_popup_btn02.png", 0);
                                        kyupo.setBackground(new BitmapDrawable(getResources(), kyupoBg));
                                        kyupo.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                                            @Override
                                            public void onClick(View v) {
                                                // アプリがあれば起動し、なければストアを開く
                                                if (isPackageInstalled("jp.co.selsato.kyupoapp")) {
                                                    // The launch intent comes from the package manager
                                                    // for the installed package.
                                                    Intent intent = getPackageManager().getLaunchIntentForPackage("jp.co.selsato.kyupoapp");
                                                    startActivity(intent);
                                                } else {
                                                    // If no app can handle the store URI,
                                                    // ActivityNotFoundException is caught and the
                                                    // store's web page opens instead.
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.selsato.kyupoapp")));
                                                    } catch (ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.co.selsato.kyupoapp")));
                                                    }
                                                }
                                                dialog.dismiss();
                                            }
                                        }, "home/service/mypage_popup_btn02.png", "home/service/mypage_popup_btn02_on.png", 0));
                                        parent.addView(kyupo);

                                        // The dialog hosts the built layout, and its close
                                        // listener logs the close.
                                        dialog.setView(parent);
                                        dialog.setCloseListener(new HowToDialog.CloseListener() {
                                            @Override
                                            public void onClose() {
                                                logButtonClick("dialog_trainSerVice", "close");
                                            }
                                        });
                                        dialog.show(getFragmentManager(), "serviceDialog");
                                        return;
                                    }
                                    // Logged out, the click logs "login" and opens AskActivity.
                                    logButtonClick(currentTag, "login");
                                    Intent intent = new Intent(HomeActivity.this, AskActivity.class);
                                    startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                                }
                            },
                            inactiveId,
                            activeId,
                            1));
            // 運行状況ボタンをクリックした
            findViewById(R.id.service_conf_iv)
                    .setOnTouchListener(new ButtonTouchListener(
                            new ButtonTouchListener.TouchClickCallback() {
                                // Logs under the service dialog screen. Both layouts of the popup
                                // below call it.
                                private void openGeorgeSite() {
                                    logButtonClick("dialog_trainSerVice", "georgeKun");
                                    // With no substitute URL, the built-in web page opens. Otherwise
                                    // that URL is opened.
                                    if (TextUtils.isEmpty(userData.getDoredoreSubstituteUrl())) {
                                        Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                                        intent.putExtra("linkURL", "https://guide.example/ip/");
                                        intent.putExtra("georgeFlag", 1);
                                        intent.putExtra("georgeFavButton", true);
                                        startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                                    } else {
                                        openUrl(userData.getDoredoreSubstituteUrl());
                                    }
                                }

                                @Override
                                public void onClick(View v) {
                                    // A new dialog is built on each click and shown under the
                                    // "serviceDialog" tag.
                                    final HowToDialog dialog = new HowToDialog();
                                    // Vertical LinearLayout
                                    LinearLayout parent = new LinearLayout(HomeActivity.this);
                                    parent.setOrientation(LinearLayout.VERTICAL);

                                    ImageView title = new ImageView(HomeActivity.this);
                                    title.setImageBitmap(BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/unkou_popup_title.png", 0));
                                    parent.addView(title);
                                    ImageView transportation = new ImageView(HomeActivity.this);
                                    Bitmap tbg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/unkou_popup01_btn01.png", 0);
                                    transportation.setBackground(new BitmapDrawable(getResources(), tbg));
                                    transportation.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                                        @Override
                                        public void onClick(View v) {
                                            logButtonClick("dialog_trainSerVice", "transportation");
                                            openUrl("https://www.railway.example/trains/info/");
                                        }
                                    }, "home/service/unkou_popup01_btn01.png", "home/service/unkou_popup01_btn01-on.png", 0));
                                    parent.addView(transportation);
                                    // A failed read is treated as no data, which selects the
                                    // shorter layout.
                                    ArrayList dataList;
                                    try {
                                        dataList = (ArrayList) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_02);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dataList = null;
                                    }
                                    // A null list counts as empty.
                                    if ((dataList == null ? new ArrayList<>() : dataList).size() > 0) {
                                        trackScreen("popup_trainSerVice0001");
                                        ImageView george = new ImageView(HomeActivity.this);
                                        Bitmap gbg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/unkou_popup01_btn02.png", 0);
                                        george.setBackground(new BitmapDrawable(getResources(), gbg));
                                        george.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                                            @Override
                                            public void onClick(View v) {
                                                openGeorgeSite();
                                                dialog.dismiss();
                                            }
                                        }, "home/service/unkou_popup01_btn02.png", "home/service/unkou_popup01_btn02-on.png", 0));
                                        parent.addView(george);
                                        ImageView doredore = new ImageView(HomeActivity.this);
                                        // With no substitute URL, this button opens the favorite
                                        // list. Otherwise it shows the pressed image and only an
                                        // unavailability notice.
                                        if (TextUtils.isEmpty(userData.getDoredoreSubstituteUrl())) {
                                            Bitmap dbg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/unkou_popup01_btn03.png", 0);
                                            doredore.setBackground(new BitmapDrawable(getResources(), dbg));
                                            doredore.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                                                @Override
                                                public void onClick(View v) {
                                                    logButtonClick("dialog_trainSerVice", "favorite");
                                                    Intent intent = new Intent(HomeActivity.this, FavoriteListActivity.class);
                                                    intent.putExtra("favorite_type", WebUrls.REQUEST_CODE_2A);
                                                    startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                                                    dialog.dismiss();
                                                }
                                            }, "home/service/unkou_popup01_btn03.png", "home/service/unkou_popup01_btn03-on.png", 0));
                                        } else {
                                            Bitmap dbg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/unkou_popup01_btn03-on.png", 0);
                                            doredore.setBackground(new BitmapDrawable(getResources(), dbg));
                                            doredore.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                                                @Override
                                                public void onClick(View v) {
                                                    new ConfirmDialog(HomeActivity.this, "現在どれどれはご利用できません").show();

                                                }
                                            }, "home/service/unkou_popup01_btn03-on.png", "home/service/unkou_popup01_btn03-on.png", 0));
                                        }
                                        parent.addView(doredore);
                                    } else {
                                        // The shorter layout tracks a different screen name and
                                        // uses its own images for the same action.
                                        trackScreen("popup_trainSerVice0002");
                                        ImageView george = new ImageView(HomeActivity.this);
                                        Bitmap gbg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/service/unkou_popup02_btn02.png", 0);
                                        george.setBackground(new BitmapDrawable(getResources(), gbg));
                                        george.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                                            @Override
                                            public void onClick(View v) {
                                                openGeorgeSite();
                                                dialog.dismiss();
                                            }
                                        }, "home/service/unkou_popup02_btn02.png", "home/service/unkou_popup02_btn02-on.png", 0));
                                        parent.addView(george);
                                    }
                                    // The dialog hosts the built layout, and its close listener
                                    // logs the close.
                                    dialog.setView(parent);
                                    dialog.setCloseListener(new HowToDialog.CloseListener() {
                                        @Override
                                        public void onClose() {
                                            logButtonClick("dialog_trainSerVice", "close");
                                        }
                                    });
                                    dialog.show(getFragmentManager(), "serviceDialog");
                                }
                            },
                            inactivePath,
                            activePath,
                            1));
            // 時刻表のボタンをクリックした
            findViewById(R.id.timetable_iv)
                    .setOnTouchListener(new ButtonTouchListener(
                            new ButtonTouchListener.TouchClickCallback() {
                                @Override
                                public void onClick(View v) {
                                    // Shows the dim layer before the timetable popup opens. The
                                    // popup's close listener hides it again through
                                    // onLoadingChanged.
                                    onConnectionChanged(false);
                                    logButtonClick(currentTag, "timetable");
                                    ArrayList list;
                                    try {
                                        // The saved list decides what the popup offers: a failed
                                        // read or a null list counts as empty.
                                        list = (ArrayList) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_01);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        list = null;
                                    }
                                    if (list == null) {
                                        list = new ArrayList<>();
                                    }
                                    // The popup is told whether saved entries exist, both when it
                                    // is built and when trackAndOpen opens it.
                                    TimetablePopupView popup = new TimetablePopupView(HomeActivity.this, list.size() > 0);
                                    popup.setOnPopupViewCloseListener(new PopupView2.OnCloseListener() {
                                        @Override
                                        public void onClose() {
                                            onLoadingChanged(false);
                                            logContentWithName("dialog_timeTable", "pushButton", "close");
                                            trackScreen(currentTag);
                                        }
                                    });
                                    ((FrameLayout) findViewById(R.id.root)).addView(popup);
                                    popup.trackAndOpen(HomeActivity.this, list.size() > 0);
                                }
                            },
                            "home/top_jikoku.png",
                            "home/top_jikoku_on.png",
                            1));
            findViewById(R.id.information_iv).setOnTouchListener(new ButtonTouchListener(
                    new ButtonTouchListener.TouchClickCallback() {
                        @Override
                        public void onClick(View v) {
                            // Only asks the presenter for the notice list; the result comes back
                            // through handleResponse.
                            presenter.fetchNotice();
                        }
                    },
                    "home/top_osirase.png",
                    "home/top_osirase_on.png",
                    1));
            // The coupon badge is made visible when the new coupon count is above zero.
            if (userData.getNewCouponCount() > 0) {
                findViewById(R.id.new_coupon_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.new_coupon_iv).setBackground(new BitmapDrawable(getResources(),
                        BitmapUtils.loadAssetFitMetrics(this, "home/info_batch.png", metrics, 1)));
            }
            findViewById(R.id.present_iv).setOnTouchListener(new ButtonTouchListener(
                    new ButtonTouchListener.TouchClickCallback() {
                        @Override
                        public void onClick(View v) {
                            // The popup receives the coupon count as it is when the button is
                            // tapped, plus the current analytics tag.
                            final CouponPopupView popup = new CouponPopupView(HomeActivity.this, userData.getNewCouponCount(), currentTag);
                            popup.setOnPopupViewCloseListener(new PopupView2.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    onLoadingChanged(false);
                                }
                            });
                            ((FrameLayout) findViewById(R.id.root)).addView(popup);
                            popup.open(HomeActivity.this);
                        }
                    },
                    "home/top_present.png",
                    "home/top_present_on.png",
                    1));
            // Logged in, the campaign button opens the campaign web page. Logged out, a dialog
            // with a single button leads to login.
            findViewById(R.id.campaign_iv).setOnTouchListener(new ButtonTouchListener(
                    new ButtonTouchListener.TouchClickCallback() {
                        @Override
                        public void onClick(View v) {
                            logButtonClick(currentTag, "campaign");
                            if (isLoggedIn) {
                                trackScreen("campaign0001");
                                Intent tempIntent = new Intent(HomeActivity.this, WebActivity.class);
                                tempIntent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_P);
                                tempIntent.putExtra("actionParam", "campaign");
                                startActivityWithType(WebUrls.REQUEST_CODE_1D, tempIntent);
                                return;
                            }
                            final HowToDialog dialog = new HowToDialog();
                            // Vertical LinearLayout
                            LinearLayout parent = new LinearLayout(HomeActivity.this);
                            parent.setOrientation(LinearLayout.VERTICAL);

                            ImageView title = new ImageView(HomeActivity.this);
                            Bitmap tbg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/campaign_pop_title.png", 0);
                            title.setBackground(new BitmapDrawable(getResources(), tbg));
                            parent.addView(title);
                            ImageView completed = new ImageView(HomeActivity.this);
                            Bitmap cbg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/campaign_pop_btn01.png", 0);
                            completed.setBackground(new BitmapDrawable(getResources(), cbg));
                            completed.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                                @Override
                                public void onClick(View v) {
                                    // The only button in the logged-out dialog opens AskActivity
                                    // and closes the dialog.
                                    Intent intent = new Intent(HomeActivity.this, AskActivity.class);
                                    startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                                    dialog.dismiss();
                                }
                            }, "home/campaign_pop_btn01.png", "home/campaign_pop_btn01_on.png", 0));
                            parent.addView(completed);
                            dialog.setView(parent);
                            dialog.show(getFragmentManager(), "campaign");
                        }
                    },
                    "home/top_cam.png",
                    "home/top_cam_on.png",
                    1));
            findViewById(R.id.support_iv).setOnTouchListener(new ButtonTouchListener(
                    new ButtonTouchListener.TouchClickCallback() {
                        @Override
                        public void onClick(View v) {
                            // Opens the support page through openUrl with no logging.
                            openUrl("https://support.example/request/");
                        }
                    },
                    "home/top_support.png",
                    "home/top_support_on.png",
                    1));

            findViewById(R.id.setting_iv).setOnTouchListener(new ButtonTouchListener(
                    new ButtonTouchListener.TouchClickCallback() {
                        @Override
                        public void onClick(View v) {
                            // The settings screen receives the current login state as the
                            // "isLogin" extra.
                            logButtonClick(currentTag, "setting");
                            Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                            intent.putExtra("isLogin", isLoggedIn);
                            startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                        }
                    },
                    "home/top_setting.png",
                    "home/top_setting_on.png",
                    1));

            findViewById(R.id.camera_iv).setOnTouchListener(new ButtonTouchListener(
                    new ButtonTouchListener.TouchClickCallback() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the pending point makes the scan a general QR check-in,
                            // even if a map point was chosen earlier.
                            pendingPointId = 0;
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                startQrReader();
                                return;
                            }

                            // Same permission flow as onCheckinStartClick. A granted permission
                            // opens the reader, and otherwise either the rationale dialog or a
                            // request with code 0 follows.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.CAMERA)) {
                                showCameraPermissionDialog();
                            } else {
                                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                            }
                        }
                    },
                    "home/top_camera.png",
                    "home/top_camera_on.png",
                    1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBlurScreen() {
        blurScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Reacts only to error code 7000 on request 28, the location check-in. Both check-in flags are
     * cleared and the body is redrawn, so the check-in start view is replaced.
     */
    @Override
    public void onApiResult(ApiErrorResult errorResult) {
        if (errorResult != null) {
            // A null errorResult is ignored.
            if (errorResult.response.getRequestCode() == 28) {
                if (errorResult.errorCode == 7000) {
                    userData.setCheckinEnabled(false);
                    userData.setQrEnabled(false);
                    refreshState();
                }
            }
        }
    }

    /**
     * An empty list goes straight to resetScreen. Otherwise the blur is shown under a reward
     * popup, which calls resetScreen when it finishes. origin is passed through: 1 from code 7, 2
     * after a check-in animation, and -1 from code 21.
     */
    public void showRewardView(final List<JSONObject> rewards, int origin, boolean isAddingReward) {
        // resetScreen also hides the blur and sends the default location, so both paths end with
        // the same screen state.
        if (rewards.size() > 0) {
            showBlurScreen();
            RewardPopupView view = new RewardPopupView(HomeActivity.this, rewards, userData, isLoggedIn, origin);
            view.setOnRewardViewListener(new RewardPopupView.RewardViewListener() {
                @Override
                public void onFinished() {
                    resetScreen();
                }
            });
            ((FrameLayout) findViewById(R.id.root)).addView(view);
        } else {
            resetScreen();
        }
    }

    /**
     * Places the reservation and promotion block just above the reservation tab and fills the
     * pager with reservations followed by promotions. For example, with reserveY 1477, a
     * background 300 high and spacing 7, the block top is 1184.
     */
    public void showReserveInfo(final List<TrainReservation> reservations) {
        Bitmap reserve_info_bg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/yoyaku_back.png", 1);
        // The block takes the height of its background bitmap, which is also used in the Y
        // calculation below.
        LayoutUtil.setHeight(findViewById(R.id.reserve_info_rl), reserve_info_bg.getHeight());
        // 表示する
        LayoutUtil.setPosition(findViewById(R.id.reserve_info_rl), 0, reserveY - reserve_info_bg.getHeight() + spacing);
        // The block is made visible here because updateHeader hides it when there is nothing to
        // show.
        findViewById(R.id.reserve_info_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.reserve_info_shadow).setBackground(new BitmapDrawable(getResources(),
                BitmapUtils.loadAssetFit(this, "home/top_yoyaku_shadow.png", 1)));
        LayoutUtil.setHeight(findViewById(R.id.reserve_info_shadow),
                BitmapUtils.getScaledDimension(this, "home/top_yoyaku_shadow.png", 1, 1));

        findViewById(R.id.reserve_info_back).setBackground(new BitmapDrawable(getResources(), reserve_info_bg));
        LayoutUtil.setMargin(findViewById(R.id.reserve_info_iv), 70, 0);
        findViewById(R.id.reserve_info_iv).setBackground(new BitmapDrawable(getResources(),
                BitmapUtils.loadAssetFit(HomeActivity.this, "home/yoyaku_titlemark.png", 1)));
        ((TextView) findViewById(R.id.reserve_info_tv)).setText("ご予約情報");
        ((TextView) findViewById(R.id.reserve_info_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(26));
        LayoutUtil.setMargins(findViewById(R.id.reserve_list_iv), 0, 10, 50, 0);
        Bitmap reserve_list_bg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/yoyakuichiran.png", 1);
        findViewById(R.id.reserve_list_iv).setBackground(new BitmapDrawable(getResources(), reserve_list_bg));
        // The list button's height is passed to the adapter, which receives it together with the
        // pages.
        final int buttonHeight = reserve_list_bg.getHeight();
        findViewById(R.id.reserve_list_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                trackScreen("webview_reservationList");

                // The registration list press is logged only for a logged-in user with
                // reservations, but the web page opens in every case.
                if (isLoggedIn && reservations.size() > 0) {
                    logContentWithName("home0003", "pushButton", "registrationList");
                }

                Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_G);
                intent.putExtra("actionParam", "reserve");
                startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
            }
        },
                "home/yoyakuichiran.png",
                "home/yoyakuichiran_on.png",
                1));


        // The reservation arrow is hidden when reserveCount is 0. The promotion block below may
        // change this again.
        if (reserveCount == 0) {
            findViewById(R.id.reserve_info_up).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.reserve_info_up).setVisibility(View.VISIBLE);
        }
        LayoutUtil.setMargin(findViewById(R.id.reserve_forword_iv), 10, 0);
        findViewById(R.id.reserve_forword_iv).setBackground(new BitmapDrawable(getResources(),
                BitmapUtils.loadAssetFit(this, "home/arrow_left.png", 1)));
        LayoutUtil.setMargins(findViewById(R.id.reserve_next_iv), 0, 0, 10, 0);
        findViewById(R.id.reserve_next_iv).setBackground(new BitmapDrawable(getResources(),
                BitmapUtils.loadAssetFit(this, "home/arrow_right.png", 1)));
        final ViewPager pager = (ViewPager) findViewById(R.id.reserve_pager);
        // Four arrow widths are reserved. For example, with an arrow 60 px wide the pager is 1080
        // - 240 = 840 px wide on a 1080 px screen.
        final int size = BitmapUtils.getScaledDimension(this, "home/arrow_left.png", 1, 0) * 4;
        LayoutUtil.setWidth(pager, (int) (LayoutUtil.screenWidth - size));
        // Tapping a reservation page opens its URL with ACTION_VIEW. Holding a page stores its id
        // and fetches that notice.
        PromotionPagerAdapter adapter = new PromotionPagerAdapter(this, reservations, promotions, buttonHeight);
        adapter.setListener(new PromotionPagerAdapter.OnReserveInfoListener() {
            @Override
            public void onReserveTap(String reservationUrl) {
                Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(reservationUrl));
                startActivity(intent);
            }

            @Override
            public void onReserveHold(String id) {
                informationId = id;
                presenter.fetchSelectedNotice();
            }
        });
        // Old listeners, pages and dots are cleared first, so repeated calls do not stack
        // indicators or listeners.
        pager.clearOnPageChangeListeners();
        pager.removeAllViews();
        ((LinearLayout) findViewById(R.id.pager_dots_container)).removeAllViews();
        pager.setAdapter(adapter);

        // The dot indicator is given both the total page count and the number of promotions.
        pager.addOnPageChangeListener(new DotPageIndicator(HomeActivity.this, (LinearLayout) findViewById(R.id.pager_dots_container), adapter.getCount(), promotions.size()));

        findViewById(R.id.reserve_forword_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                pager.arrowScroll(View.FOCUS_LEFT);
            }
        }, "home/arrow_left.png", "home/arrow_left_on.png", 1, 500));

        findViewById(R.id.reserve_next_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                pager.arrowScroll(View.FOCUS_RIGHT);
            }
        }, "home/arrow_right.png", "home/arrow_right_on.png", 1, 500));

        // The next arrow is shown when there is more than one reservation or more than one
        // promotion. The back arrow starts hidden.
        if (reservations.size() > 1) {
            findViewById(R.id.reserve_next_iv).setVisibility(View.VISIBLE);
        } else if (promotions.size() > 1) {
            findViewById(R.id.reserve_next_iv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.reserve_next_iv).setVisibility(View.INVISIBLE);
        }
        // The page change listener is given only the dots container, so nothing here shows the
        // back arrow again.
        findViewById(R.id.reserve_forword_iv).setVisibility(View.INVISIBLE);
        // Jumps to the first reservation whose defaultFlag is 1. The setCurrentItem call at the
        // end of this method then moves the pager to the last page.
        for(int i = 0;i < reservations.size();i++){
            if(reservations.get(i).defaultFlag == 1){
                pager.setCurrentItem(i);
                break;
            }
        }
        // When promotions exist, a jump button to the reservations is set up if there are any
        // reservations. The promotion header and its hide button are then styled.
        if(promotions.size() > 0){
            if(userData.getTrainReservations().size() > 0){
                findViewById(R.id.goto_reserve_info).setVisibility(View.VISIBLE);
                findViewById(R.id.goto_reserve_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves to page reserveCount - 1, the last reservation page, because the
                        // reservation pages come first.
                        pager.setCurrentItem(reserveCount - 1);
                    }
                });
            }else{
                findViewById(R.id.goto_reserve_info).setVisibility(View.GONE);
            }
            LayoutUtil.setMargin(findViewById(R.id.pr_info_iv), 70, 0);
            findViewById(R.id.pr_info_iv).setBackground(new BitmapDrawable(getResources(),
                    BitmapUtils.loadAssetFit(this, "home/heading_line_yellow.png", 1)));
            ((TextView) findViewById(R.id.pr_info_tv)).setText("PR情報");
            ((TextView) findViewById(R.id.pr_info_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(26));
            LayoutUtil.setMargins(findViewById(R.id.pr_delete_iv), 0, 10, 50, 0);
            Bitmap close_bg = BitmapUtils.loadAssetFit(HomeActivity.this, "home/close_promotion.png", 1);
            findViewById(R.id.pr_delete_iv).setBackground(new BitmapDrawable(getResources(), close_bg));
            findViewById(R.id.pr_delete_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View v) {
                    // Confirming hides the current promotion for good by adding its id to the
                    // "promotions" preference, then rebuilds the header so the list drops it.
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(HomeActivity.this);
                    alertDlg.setMessage("今後この情報を表示しない");
                    alertDlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 予約ページの後ろに並ぶプロモーションのインデックス
                            int i = pager.getCurrentItem()-userData.getTrainReservations().size();
                            // For example, with 2 reservations and the pager on page 3, the
                            // promotion index is 1.
                            String id = promotions.get(i).id;
                            String p = AppUtils.getStringPreference(HomeActivity.this, "promotions");
                            List<String> list = Arrays.asList(p.split(";"));
                            if(!list.contains(id)) {
                                p += ";" + id;
                                AppUtils.setStringPreference(HomeActivity.this, "promotions", p);
                                updateHeader();
                            }
                        }
                    });
                    alertDlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDlg.show();
                }
            }, "home/close_promotion.png", "home/close_promotion_on.png", 1));
            // With both reservations and promotions, the reservation arrow is shown and the jump
            // button is hidden with a slide-out animation. With promotions only, the promotion
            // arrow is shown instead.
            if(userData.getTrainReservations().size() > 0){
                findViewById(R.id.reserve_info_up).setVisibility(View.VISIBLE);
                findViewById(R.id.pr_info_up).setVisibility(View.INVISIBLE);
                findViewById(R.id.goto_reserve_info).setVisibility(View.GONE);
                // Starts the slide-out animation on the jump button that was just set to GONE.
                Animation animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.view_from_right_to_left_hide);
                findViewById(R.id.goto_reserve_info).startAnimation(animation);
            }else{
                findViewById(R.id.reserve_info_up).setVisibility(View.INVISIBLE);
                findViewById(R.id.pr_info_up).setVisibility(View.VISIBLE);
            }
        }else{
            // Without promotions, the promotion arrow and the jump button are both hidden.
            findViewById(R.id.pr_info_up).setVisibility(View.INVISIBLE);
            findViewById(R.id.goto_reserve_info).setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.view_from_right_to_left_hide);
            findViewById(R.id.goto_reserve_info).startAnimation(animation);
        }
        // This runs last, so the pager ends on the final page. For example, with 5 pages it shows
        // page 4.
        pager.setCurrentItem(adapter.getCount() - 1);
    }

    /**
     * Passes state to markCampaignCleared as the campaign id.
     */
    public void updateCheckinState(int state) {
        ((CheckInBaseView) findViewById(R.id.checkin_base)).markCampaignCleared(state);
    }
}
