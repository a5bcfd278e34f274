/*
 * Serves as the shared base activity: it starts other screens, receives and applies API responses
 * from a RequestManager, and tracks analytics through Firebase. Every screen start goes through
 * startActivityForResult with request code 999, so results flow back into onActivityResult. There,
 * an "is_finish" extra makes a whole stack of these activities close one after another. showResult
 * turns each ApiResult into updates on the shared AppDataStore, or into a dialog chosen by status
 * code and error code, and then calls the handleResponse hook. The lifecycle methods share
 * instance flags and static flags on GoogleAnalyticsApp to decide when, on return from the
 * background, the current location or a plain activity ping is sent.
 */
package jp.co.selsato.jrqapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.dialog.ConfirmDialog;
import app.dialog.HowToDialog;
import app.dialog.MaintenanceDialog;
import app.error.AgreementRequiredException;
import app.error.ApiException;
import app.error.ErrorCodeException;
import app.error.MissingFileException;
import app.error.QpTermsRequiredException;
import app.log.AppLog;
import app.location.GpsLocator;
import app.location.RequestManager;
import app.net.ApiResult;
import app.listener.ConfirmAdapter;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.application.GoogleAnalyticsApp;
import jp.co.selsato.jrqapp.data.AppDataStore;
import jp.co.selsato.jrqapp.data.CategoryList;
import jp.co.selsato.jrqapp.data.CheckinCampaignList;
import jp.co.selsato.jrqapp.data.PromotionData;
import jp.co.selsato.jrqapp.data.StampCollection;
import jp.co.selsato.jrqapp.data.TrainReservation;
import jp.co.selsato.jrqapp.data.UrgentData;
import jp.co.selsato.jrqapp.view.MaintenanceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestManager.ResultCallback, so the presenter created in onCreate reports loading,
 * error and result events back to this activity, and subclasses react through the empty hooks near
 * the end.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends FragmentActivity implements RequestManager.ResultCallback {
    /**
     * Default shared preferences, assigned in onCreate and assigned again in onResume before the
     * API key is read; it is null until onCreate runs.
     */
    public SharedPreferences	prefs;
    /**
     * The single retry dialog from showMessageDialog; it is kept so that an older one still
     * showing can be dismissed before a new one replaces it.
     */
    private ConfirmDialog		dialog;
    /**
     * Launch type read from the "startActivityType" extra in onCreate; it selects both the enter
     * animation and the exit animation, and REQUEST_CODE_5 means no custom animation.
     */
    protected int				startType;

    public	DisplayMetrics		metrics;
    /**
     * Holds the user and home-screen state that showResult fills from API responses and that
     * showMaintenanceDialog reads.
     */
    public	AppDataStore		userData			= new AppDataStore();
    /**
     * Sends requests and reports back through the ResultCallback methods; onCreate creates it with
     * this activity.
     */
    public	RequestManager		presenter;
    /**
     * Location helper; requestLocation and onResume start it, and onRequestPermissionsResult
     * forwards the permission outcome to it.
     */
    public  GpsLocator			locator;

    /**
     * True when the launching intent carried the boolean extra "notification".
     */
    protected boolean			fromNotification	= false;

    /**
     * True once this instance has resumed at least once, or when it was recreated from saved
     * state; onResume needs it before it sends any active report.
     */
    boolean wasRestarted = false;
    boolean resumed = false;
    /**
     * Set from the "is_back" extra of a returning child screen, so a plain back navigation does
     * not count as a return from the background; onResume clears it.
     */
    boolean returnedBack = false;
    /**
     * When true, the background-return report in onResume is skipped; nothing in this class sets
     * it.
     */
    boolean suppressResume = false;

    /**
     * Static, so the flag is shared by every instance: onResume sets it true, and a back key or a
     * finish cascade sets it false.
     */
    protected static boolean	isActive;

    /**
     * Checked in onResume before locating starts; this class only ever sets it to false.
     */
    private boolean				locationPending		= false;

    /**
     * Result intent built up by setFinishResult and finishWithAnimation, so that the "is_finish"
     * and "is_back" extras can both be on the result returned to the parent.
     */
    Intent	result;

    /**
     * Builds a SELECT_CONTENT event bundle and puts in only the arguments that are set. A val of 0
     * is left out, so a real value of zero cannot be logged; for example ("a", null, "c", 5) sends
     * category "a", name "c" and value "5".
     */
    private void logSelectContent(String cat, String brand, String name, long val) {
        GoogleAnalyticsApp app = (GoogleAnalyticsApp) getApplication();
        FirebaseAnalytics instance = app.getFirebaseAnalytics();
        Bundle bundle = new Bundle();
        if (cat != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, cat);
        }
        if (brand != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, brand);
        }
        if (name != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        }
        // The value goes in as a String, not as a number.
        if (val != 0) {
            bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(val));
        }
        instance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * A null name is ignored, so trackScreenRes and trackScreen can be passed a missing name
     * without effect.
     */
    private void sendScreenView(String screenName) {
        if (screenName == null) {
            return;
        }
        GoogleAnalyticsApp app = (GoogleAnalyticsApp) getApplication();
        FirebaseAnalytics instance = app.getFirebaseAnalytics();
        instance.setCurrentScreen(this, screenName, null);
    }

    //-----------------------------
    // メッセージ報告
    //-----------------------------

    private void showMessageDialog(final String message) {
        // The flag is turned back on so that onResume can again consider the background-return
        // report.
        GoogleAnalyticsApp.showDialogEnabled = true;

        // Only one retry dialog is visible at a time; the previous one is closed before it is
        // replaced.
        if(dialog != null) {
            if( dialog.isShowing()) {
                dialog.dismissDialog();
            }
        }
        dialog = new ConfirmDialog(this, "", false, message, "#ff0000");
        // Confirming repeats the request the presenter last sent, so the same dialog serves both
        // the no-network case and the server-error case.
        dialog.setListener(new ConfirmAdapter() {
            @Override
            public void onConfirm() {
                presenter.retryLastRequest();
            }
        });

        dialog.show();
        // Subclasses receive null here, which tells them the failure came without an
        // ApiErrorResult.
        onApiResult( null );
    }

    /**
     * Returns true only when a network is available and the view intent was launched; when offline
     * it shows the no-network advice instead and returns false.
     */
    public boolean openUrl(String url) {
        if(AppUtils.isNetworkConnected(this)) {
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Uses the plain platform start, so the viewer is not started with request code 999
            // and sends nothing back to onActivityResult.
            startActivityDirect(intent);

            return true;
        }else {
        	new ConfirmDialog(this, "", false, AppMessages.radioAdvice).show();
        }

        return false;
    }

    /**
     * Resolves three string resource ids first, then logs them with the same rules as
     * logSelectContent.
     */
    public void logSelectContentRes(int cat, int brand, int name, long val) {
        String category = getResources().getString(cat);
        String brandName = getResources().getString(brand);
        String itemName = getResources().getString(name);

        logSelectContent(category, brandName, itemName, val);
    }

    public void logContent(String cat, String brand) {
        logSelectContent(cat, brand, null, 0);
    }

    public void logContentWithName(String cat, String brand, String name) {
        logSelectContent(cat, brand, name, 0);
    }

    public void logContentWithValue(String cat, String brand, String name, long val) {
        logSelectContent(cat, brand, name, val);
    }

    /**
     * Records a screen view and then a content event with no value.
     */
    public void trackScreenAndContent(String screenName, String cat, String brand, String name) {
        sendScreenView(screenName);
        logSelectContent(cat, brand, name, 0);
    }

    public void trackScreenRes(int screenNameRes) {
        String screenName = getResources().getString(screenNameRes);
        sendScreenView(screenName);
    }

    public void trackScreen(String screenName) {
        sendScreenView(screenName);
    }

    /**
     * Marks the result "is_finish"; when this activity closes, the parent's onActivityResult sees
     * the mark, marks its own result and closes as well, and this repeats up the stack.
     */
    public void setFinishResult() {

        if( result == null ) {
            result = new Intent();
        }

        // The extra is added to the same intent that finishWithAnimation later adds "is_back" to,
        // so the parent gets both.
        result.putExtra( "is_finish", true );
        setResult(Activity.RESULT_OK, result);
    }

    /**
     * Passes the HTTP status, the server error code and the originating response to the
     * onApiResult hook after handleApiError has shown its dialog.
     */
    class ApiErrorResult {
        int	httpStatus;
        int errorCode;
        ApiResult<String> response;

        public ApiErrorResult(int httpStatus, int errorCode, ApiResult<String> response) {
            this.httpStatus = httpStatus;
            this.errorCode = errorCode;
            this.response = response;
        }
    }

    /**
     * Returns true when the error JSON has a non-null "code" and a dialog or a screen change was
     * started for it. It returns false when "code" is null or a JSON read fails, and showResult
     * then shows the generic server error.
     */
    public boolean handleApiError(JSONObject json, int code, ApiResult<String> result) {
        GoogleAnalyticsApp.showDialogEnabled = true;

        HashMap<String, String> params = result.getParams();
        /**
         * 認証エラー
         */
        trackScreen( "dialog_loginError" );

        // Nothing is handled without a server error code; the caller shows the fallback dialog
        // instead.
        if(!json.isNull("code")) {
            try {
                // getInt throws when "code" is not numeric, which skips to the catch and makes the
                // method return false.
                int newCode = json.getInt("code");

                if(!json.isNull("code")) {
                    String message = json.getString("message");

                    if(json.has("alert") && !json.isNull("alert")) {
                        json.getInt("alert");
                    }

                    if(json.has("restart") && !json.isNull("restart")) {
                        json.getInt("restart");
                    }

                    // An empty message gets a fixed text for 4xx statuses only: 403 or 404 gives
                    // the login error, and any other 400 to 499 gives the authentication error; a
                    // 500 keeps an empty message.
                    if(message == null || message.length() <= 0 || message.isEmpty()) {
                        if(code == 403 || code == 404) {
                            message = AppMessages.loginError;
                        } else if(code >= 400 && code <= 499) {
                            message = AppMessages.authError;
                        }
                    }

                    // Code 11 only passes the submitted credentials to the presenter and shows no
                    // dialog.
                    if (newCode == 11) {
                        // The credentials come from the parameters of the failed request, not from
                        // preferences.
                        String email = params.get("jr_kyushu_web_id");
                        String password = params.get("password");

                        presenter.updateCredentials(email, password);
                    } else if (newCode == 18) {
                        Intent intent = new Intent(this, AskActivity.class);
                        intent.putExtra("force_return", true);
                        // REQUEST_CODE_5 is used, so startActivityWithType keeps the default
                        // system transition.
                        startActivityWithType(WebUrls.REQUEST_CODE_5, intent);
                        setFinishResult();
                        finish();

                    } else if (newCode == 100) {
                        // Code 100 shows the maintenance dialog with an empty title.
                        showMaintenanceDialog("", message);
                    } else if (newCode == 999) {
                        // Code 999 asks the user to update; confirming opens this package's store
                        // page through openUrl, which does nothing but show advice when offline.
                        String newVersionMsg = AppMessages.newVersionAvailable;
                        ConfirmDialog updateDialog = new ConfirmDialog(this, "", false, newVersionMsg, "#ff0000");
                        updateDialog.setListener(new ConfirmAdapter() {
                            @Override
                            public void onConfirm() {
                                openUrl("market://details?id=" + BaseActivity.this.getPackageName());
                            }
                        });
                        updateDialog.show();
                    } else if (newCode == 1003) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(this, "", false, AppMessages.deviceChanged, "#ff0000");
                        confirmDialog.setListener(new ConfirmAdapter() {
                            @Override
                            public void onConfirm() {
                                // These values are read before the clear so that they can be
                                // written back after it.
                                boolean notification = prefs.getBoolean("notification", false);
                                boolean is_notification = prefs.getBoolean("is_notification", false);
                                int kiyaku_version = prefs.getInt("kiyaku_version", 0);
                                String terms_version = prefs.getString(WebUrls.PREF_KEY_SPQTV, "{}");

                                // Wipes every preference, including credentials and the API key;
                                // only the keys written back below remain.
                                prefs.edit().clear().commit();

                                // A fresh udid is generated, and the introduction and agreement
                                // flags are set to true so the intro and terms screens are not
                                // shown again.
                                prefs.edit().putString("udid", AppUtils.generateUuid()).commit();
                                prefs.edit().putBoolean("introduction", true).commit();

                                prefs.edit().putBoolean("notification", notification).commit();
                                prefs.edit().putBoolean("is_notification", is_notification).commit();
                                prefs.edit().putBoolean("is_agree", true).commit();
                                prefs.edit().putInt("kiyaku_version", kiyaku_version).commit();
                                prefs.edit().putString(WebUrls.PREF_KEY_SPQTV, terms_version).commit();

                                Intent intent = new Intent(BaseActivity.this, AskActivity.class);
                                intent.putExtra("force_return", true);
                                startActivityWithType(WebUrls.REQUEST_CODE_7, intent);
                                setFinishResult();
                                finish();
                            }
                        });
                        confirmDialog.show();
                    } else if (newCode == 9999) {
                        new ConfirmDialog(this, "", false, message).show();
                    } else {
                        // A 404 on request code 26 is only reported, without sending the user to
                        // AskActivity.
                        if (code == 404 && result.getRequestCode() == 26) {
                            new ConfirmDialog(this, "", false, message).show();
                        } else if (code == 403 || code == 404) {
                            ConfirmDialog conf = new ConfirmDialog(this, "", false, message, "#ff0000");
                            conf.setListener(new ConfirmAdapter() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(BaseActivity.this, AskActivity.class);
                                    intent.putExtra("force_return", true);
                                    startActivityWithType(WebUrls.REQUEST_CODE_7, intent);
                                    setFinishResult();
                                    finish();
                                }
                            });
                            conf.show();
                        } else {
                            new ConfirmDialog(this, "", false, message, "#ff0000").show();
                        }
                    }

                    // The hook runs right after the dialog is queued, in every handled branch,
                    // even before the user has answered.
                    onApiResult(new ApiErrorResult(code, newCode, result));

                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A JSON read failure was printed and falls through to false.
        return false;
    }

    /**
     * Shows a non-closable maintenance dialog whose menu actions depend on the user state. A
     * non-empty auth code with connect status FLAG_ON gives "home0003" when there are train
     * reservations and "home0001" otherwise; any other state gives "home0002".
     */
    public void showMaintenanceDialog(String title, String message) {
        String type;
        // getAuthCode is dereferenced, so it must not be null here.
        if(userData.getAuthCode().length() > 0 && userData.getConnectStatus() == WebUrls.FLAG_ON) {
            type = userData.getTrainReservations().size() > 0 ? "home0003" : "home0001";
        } else {
            type = "home0002";
        }
        // The view is built first so the MenuActionListener can be attached after the dialog is
        // shown.
        MaintenanceView view = new MaintenanceView(BaseActivity.this);
        view.setTitleAndMessage(title, message);
        MaintenanceDialog dialog = new MaintenanceDialog();
        dialog.setView(view);
        dialog.setShowCloseButton(false);
        dialog.show(this.getFragmentManager(), "maintenance");
        dismissDialogByTag(this.getFragmentManager(), "maintenance");
        view.set(new MenuActionListener(BaseActivity.this, type));
        // Dismissal also closes the current WebActivity and FavoriteListActivity instances.
        dialog.setDismissListener(new MaintenanceDialog.DismissListener() {
            @Override
            public void onDismiss() {
                WebActivity.finishCurrentInstance();
                FavoriteListActivity.closeInstance();
            }
        });
    }

    /**
     * Every typed start uses request code 999 so that onActivityResult here receives the child's
     * result; the type is passed on as "startActivityType" for the child's animations.
     */
    public void startActivityWithType(int type, Intent intent) {
        intent.putExtra("startActivityType", type);
        super.startActivityForResult(intent, 999);

        // For animated types the system transition is turned off, because the child plays its own
        // view animation in playEnterAnimation.
        if (type != WebUrls.REQUEST_CODE_5) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Bypasses the overridden startActivity below, so the launched screen is not started with
     * request code 999.
     */
    public void startActivityDirect(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * finish may be called from any thread; the real finish runs on the UI thread. For animated
     * types it waits until the exit animation ends.
     */
    @Override
    public void finish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishWithAnimation(startType);
            }
        });
    }

    /**
     * Only REQUEST_CODE_1D, REQUEST_CODE_3 and REQUEST_CODE_7 have an enter animation; other types
     * play nothing, and onEnterAnimationEnd is then never called.
     */
    public void playEnterAnimation(int type) {
        Animation anim = null;

        if(type == WebUrls.REQUEST_CODE_1D) {
            anim = AnimationUtils.loadAnimation(this, R.anim.activity_from_bottom_to_top_open_enter);
        } else if(type == WebUrls.REQUEST_CODE_3) {
            anim = AnimationUtils.loadAnimation(this, R.anim.activity_from_right_to_left_open_enter);
        } else if (type == WebUrls.REQUEST_CODE_7) {
            anim = AnimationUtils.loadAnimation(this, R.anim.activity_as_open_enter);
        }
        if(anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Subclasses can wait for this hook before starting work that should not
                    // overlap the slide-in.
                    onEnterAnimationEnd();
                }
            });

            // The animation runs on the content view, not on the window, so the layout must
            // already be set when this runs.
            findViewById(android.R.id.content).startAnimation(anim);
        }
    }

    /**
     * Reuses the retry dialog, so confirming resends the last request.
     */
    @Override
    public void showNoNetwork() {
        showMessageDialog(AppMessages.radioAdvice);
    }
    /**
     * The callback only records an analytics event; no loading UI is managed here.
     */
    @Override
    public void hideLoading() {

        logContent("nowLoading", "display");
    }

    @Override
    public void hideDownloadProgress() {
        logContent("connecting", "display");
    }

    @Override
    public void showDownloadProgress() {
        trackScreen("download0001");
    }

    /**
     * A server failure also opens the retry dialog, with the maintenance message.
     */
    @Override
    public void showError() {
        showMessageDialog(AppMessages.serverMaintenance);
    }

    /**
     * An empty result is treated as data ready, so subclasses handle both cases through
     * onDataReady.
     */
    @Override
    public void showEmpty() {
        onDataReady();
    }

    /**
     * Only results from starts made with request code 999 and returning RESULT_OK are looked at;
     * every start through this class uses 999.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.logValue("onActivityResult", "onActivityResult : " + this.getClass().getName());

        // onCreate sets RESULT_OK on every instance, so a child with no extras still gets here,
        // and the null checks below stop the processing.
        if(requestCode == 999 && resultCode == Activity.RESULT_OK) {
            if(intent != null) {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    boolean is_finish = extras.getBoolean("is_finish", false);
                    boolean showDialog = extras.getBoolean("showGeorgeAlertDialog", false);

                    // A child that finished with "is_finish" makes this activity skip its exit
                    // animation and pass the mark on to its own parent.
                    if (is_finish) {
                        isActive = false;
                        setFinishResult();
                        super.finish();
                    }

                    // "do_reload" refreshes rail points, even when this activity is about to
                    // finish.
                    boolean do_reload = extras.getBoolean("do_reload", false);
                    if (do_reload) {
                        presenter.fetchRailPoints();
                    }

                    // Sets returnedBack, so the following onResume treats this as an in-app return
                    // and not as a return from the background.
                    returnedBack = extras.getBoolean( "is_back", false );
                    if( showDialog ) {
                        new ConfirmDialog(BaseActivity.this, AppMessages.radioAdvice).show();
                    }
                }
            }
        }
    }

    /**
     * Sets up the shared helpers in a fixed order: the preferences and display metrics are needed
     * before the layout, the bitmap helpers and the presenter use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logValue("onCreate", this.getClass().getName());

        // A saved state means the system recreated this activity, which allows the
        // background-return report on the first onResume.
        if( savedInstanceState != null ) {
            wasRestarted = savedInstanceState.getBoolean("is_restart", false);
        }

        // On API 26 only, the app's targetSdkVersion is set to O while the framework's onCreate
        // runs, and the original value is restored right after.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            int targetVersion = getApplicationInfo().targetSdkVersion;
            ApplicationInfo appInfo = getApplicationInfo();
            appInfo.targetSdkVersion = Build.VERSION_CODES.O;
            super.onCreate(savedInstanceState);
            appInfo.targetSdkVersion = targetVersion;
        } else {
            super.onCreate(savedInstanceState);
        }

        // Must be set before the notification-ID reset below and before any callback reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing extra defaults to REQUEST_CODE_5, which means no enter animation and an
        // immediate finish.
        startType = getIntent().getIntExtra("startActivityType", WebUrls.REQUEST_CODE_5);
        metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // The metrics are filled just above, because applyWindowMetrics and setDisplayMetrics read
        // them.
        LayoutUtil.applyWindowMetrics(this, getWindow(), metrics);

        //画像
        BitmapUtils.setDisplayMetrics(metrics);

        //ファイルの保存場所
        AppUtils.setRootPath(getFilesDir().getPath());

        //通信初期設定
        presenter = new RequestManager(this);

        //位置情報初期設定
        locator = new GpsLocator(this);

        //受信済み通知IDを1日ごとにリセット
        long now = System.currentTimeMillis();
        long last = prefs.getLong("received_notification_id_delete_millis", 0);
        // 24*60*60*1000 is 86,400,000 ms. On the first run the stored time is 0, so the set is
        // cleared at once; after that it is cleared at most once per 24 hours.
        if (now - last >= 24 * 60 * 60 * 1000) {
            prefs.edit().putStringSet("received_notification_id", new HashSet<String>()).commit();
            prefs.edit().putLong("received_notification_id_delete_millis", now).commit();
        }

        // Stored for subclasses; nothing here reads it.
        fromNotification = getIntent().getBooleanExtra("notification", false);

        // A default OK result means the parent's onActivityResult always runs, even when this
        // screen sets no extras.
        setResult(Activity.RESULT_OK);

        // The launch type decides the enter animation; REQUEST_CODE_5 screens appear without one.
        if (startType != WebUrls.REQUEST_CODE_5) {
            playEnterAnimation(startType);
        }
    }

    @Override
    public void onDestroy() {
        AppLog.logValue("onDestroy", this.getClass().getName());

        super.onDestroy();
    }

    /**
     * Back marks the app inactive and goes through the animated finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.logValue("onKey", "onKey : " + keyCode);

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            isActive = false;
            finish();
        }
        // super.onKeyDown is never called, and false is returned for every key.
        return false;
    }

    @Override
    protected void onPause() {
        AppLog.logValue("onPause", "onPause : " + this.getClass().getName());

        super.onPause();
        // Cleared after super.onPause; onResume sets it again.
        resumed = false;
    }

    /**
     * Only the first grant result counts. Granted reports 0 to the locator; denied, or an empty
     * array from a cancelled request, reports -1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locator.reportStatus(0);
            } else {
                locator.reportStatus(-1);
            }
        } else {
            locator.reportStatus(-1);
        }
    }

    /**
     * Copies the saved "is_restart" flag into the app-wide background flag, so a recreated
     * activity can send the background-return report in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        AppLog.logValue("onRestoreInstanceState", this.getClass().getName());
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            GoogleAnalyticsApp.isInBackground = savedInstanceState.getBoolean("is_restart", false);
        }
    }

    /**
     * Sends an active report, with location when possible, only when a screen that resumed before
     * comes back from the background.
     */
    @Override
    public void onResume() {
        AppLog.logValue("onResume", "onResume : " + this.getClass().getName());

        super.onResume();
        // Both flags are set on every resume before the report check.
        isActive = true;
        resumed = true;

        // All six conditions must hold: a prior resume or a restore, not a return from a child, a
        // booted app, no suppression, the app flagged as in background, and dialogs enabled.
        if(wasRestarted && !returnedBack && prefs.getBoolean("is_booted", false) && !suppressResume && GoogleAnalyticsApp.isInBackground && GoogleAnalyticsApp.showDialogEnabled) {
            GoogleAnalyticsApp.isInBackground = false;

            // Preferences are read again here because a child screen may have changed the API key.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String api_key = prefs.getString("api_key", "");

            if(api_key.length() > 0) {
                // Without an API key nothing is sent, which keeps unregistered installs from
                // reporting.
                if(!locationPending) {
                    // Mode 2 is the active-report mode. Status 0 retries locating; any other
                    // status, or an error, falls back to sendActive without a location.
                    locator.startLocating(this, new GpsLocator.LocationCallback() {
                                @Override
                                public void onStatus( int status ) {
                                    if( status == 0 ) {
                                        locator.retryLocate();
                                    } else {
                                        presenter.sendActive();
                                    }
                                }

                                @Override
                                public void onError(int errorCode ) {
                                    presenter.sendActive();
                                }

                                @Override
                                public void onLocation(Location location) {
                                    presenter.sendLocationActive(location);
                                }
                            },
                            2);
                }

                // Cleared only on the path where an API key exists.
                locationPending = false;
            }
        }

        // From now on any later resume counts as a restart, and the back mark is consumed for this
        // resume.
        wasRestarted = true;
        returnedBack = false;
    }

    /**
     * The flag written here is read back by onCreate and onRestoreInstanceState when the system
     * recreates the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.logValue("onSaveInstanceState", this.getClass().getName());

        outState.putBoolean("is_restart", true);

        // The current auth code is written to preferences so it is still there if the process is
        // killed while in the background.
        if(userData.getAuthCode().length() > 0) {
            //user_hashだけ事前に保存
            AppUtils.setStringPreference(this, "user_hash", userData.getAuthCode());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        AppLog.logValue("onStart", "onStart : " + this.getClass().getName());

        super.onStart();
    }

    @Override
    public void onStop() {
        AppLog.logValue("onStop", "onStop : " + this.getClass().getName());

        super.onStop();
    }

    /**
     * Runs in up to three stages: throw for the failure, parse and apply the body, then act on the
     * failure that was caught. Each error type is stored in its own local, so its dialog opens
     * outside the try, and because only one throw can happen, at most one of the handling blocks
     * after the try runs.
     */
    @Override
    public void showResult(ApiResult<String> result) {
        int apiCode = result.getRequestCode();
        int statusCode = result.getStatusCode();
        String body = result.getBody();
        ApiException e = null;
        ErrorCodeException errorCodeException = null;
        AgreementRequiredException agreementRequiredException = null;
        QpTermsRequiredException qpTermsRequiredException = null;

        try {
            // Status -1 is the transport failure; the catch below reports it as a failed image
            // download and ends the method.
            if (statusCode == -1) {
                //通信エラー
                throw new MissingFileException();
            }

            // Any status under 400 counts as success, but a body with an "error" key is still
            // treated as an API error.
            if (statusCode < 400) {
                // success
                JSONObject json = new JSONObject(body);

                if (json.has("error")) {
                    JSONObject error = new JSONObject(json.getString("error"));
                    throw new ApiException(error, statusCode, result);
                }

                // These request codes skip every shared-state update and check below and go
                // straight to the subclass hook.
                if (apiCode == 18 || apiCode == 25 || apiCode == 30 || apiCode == 19) {
                    handleResponse(result);
                    return;
                }

                // Flags at the top level are copied only when present, so an earlier value stays
                // when a response leaves one out.
                if (json.has("is_ride_effect")) {
                    userData.setRideEffect(json.getInt("is_ride_effect"));
                }
                if (json.has("is_login_effect")) {
                    userData.setLoginEffect(json.getInt("is_login_effect"));
                }
                if (json.has("is_bonus_chance")) {
                    userData.setBadgeCount(json.getInt("is_bonus_chance"));
                }
                if (json.has("is_checkin_enabled")) {
                    userData.setCheckinEnabled(json.getBoolean("is_checkin_enabled"));
                }
                if (json.has("is_qr_enabled")) {
                    userData.setQrEnabled(json.getBoolean("is_qr_enabled"));
                }
                if (json.has("app_version")) {
                    userData.setAppVersion( json.getString( "app_version" ) );
                }

                if (json.has("stamp_max_amount")) {
                    userData.setStampMaxAmount(json.getInt("stamp_max_amount"));
                }
                if (json.has("stamp_max_bonus")) {
                    userData.setStampMaxBonus(json.getInt("stamp_max_bonus"));
                }

                // The first successful home load (1, 22 or 32) marks the app as booted, which
                // onResume requires.
                if (result.getRequestCode() == 1 || result.getRequestCode() == 22 || result.getRequestCode() == 32) {
                    boolean isBooted = prefs.getBoolean("is_booted", false);
                    if(!isBooted) {
                        AppUtils.setBooleanPreference(this, "is_booted", true);
                    }
                }

                if (!json.isNull("user")) {
                    // The terms check runs only when both "user" and the QP terms version key are
                    // non-null in the response.
                    if (!json.isNull(WebUrls.PREF_QP_KIYAKU_VERSION)) {
                        JSONObject user = json.getJSONObject("user");
                        if (!user.isNull("jr_connect_status")) {
                            userData.setConnectStatus(user.getInt("jr_connect_status"));
                        }

                        if (!user.isNull("jr_user_hash")) {
                            userData.setAuthCode(user.getString("jr_user_hash"));
                        }

                        // Per-user terms check, done only when the connect status equals
                        // FLAG_ON and a user hash is present. Stored
                        // versions are a JSON object keyed by web id, with "default" when none is
                        // stored. A user with no entry counts as version 0. Example: stored 3 and
                        // server 4 gives a prompt; stored 4 and server 4 does not.
                        if (userData.getConnectStatus() == WebUrls.FLAG_ON &&
                                userData.getAuthCode() != null && userData.getAuthCode().length() > 0) {
                            String username = prefs.getString("jr_kyushu_web_id", "default");
                            JSONObject versions = new JSONObject(prefs.getString(WebUrls.PREF_KEY_SPQTV, "{}"));
                            int localVersion = versions.has(username) ? versions.getInt(username) : 0;
                            int version = json.getInt(WebUrls.PREF_QP_KIYAKU_VERSION);
                            int sequence = json.getInt(WebUrls.PREF_KIYAKU_VERSION_2);

                            if (localVersion < version) {
                                // Request 32 opens the QP terms web screen directly; other
                                // requests first show the agreement alert.
                                if (result.getRequestCode() == 32) {
                                    throw new QpTermsRequiredException( version, sequence );
                                } else {
                                    throw new AgreementRequiredException(version, sequence);
                                }
                            }
                        }
                    }
                }

                // A general terms version newer than the stored one stops processing with
                // ErrorCodeException; requests 17, 12 and 0 are exempt.
                if (json.has("kiyaku_version")) {
                    if (result.getRequestCode() != 17 && result.getRequestCode() != 12 && result.getRequestCode() != 0) {
                        int version = prefs.getInt("kiyaku_version", 0);
                        // With nothing stored yet (0) the server's version is saved and no prompt
                        // is shown. With 2 stored and 3 from the server, ErrorCodeException(3) is
                        // thrown.
                        if (version > 0) {
                            int newVersion = json.getInt("kiyaku_version");
                            if (version < newVersion) {
                                throw new ErrorCodeException(newVersion);
                            }
                        } else {
                            AppUtils.setIntPreference(this, "kiyaku_version", json.getInt("kiyaku_version"));
                        }
                    }
                }

                // A server alert is shown through the application object, and processing goes on.
                if (json.has("alert")) {
                    JSONObject alert = json.getJSONObject("alert");
                    GoogleAnalyticsApp app = (GoogleAnalyticsApp) getApplication();
                    app.showErrorDialog(alert.getString("message"));
                }

                // Applies the request-specific parts of the body; request codes not listed here
                // only go on to handleResponse.
                switch (apiCode) {
                    case 1:
                    case 22:
                    case 32:
                        // Cases 1, 22 and 32 refresh the home data; a null substitute URL is
                        // stored as an empty string.
                        if(!json.isNull("doredore_substitute_url")) {
                            userData.setDoredoreSubstituteUrl(json.getString("doredore_substitute_url"));
                        } else {
                            userData.setDoredoreSubstituteUrl("");
                        }

                        // The urgent and promotion lists are replaced as a whole and only when
                        // present; otherwise the earlier lists stay.
                        if(!json.isNull("quickreport")) {
                            JSONArray ar = json.getJSONArray("quickreport");
                            List<UrgentData> urgentList = new ArrayList<>();

                            for(int k = 0;k < ar.length(); k ++) {
                                urgentList.add(new UrgentData(ar.getJSONObject(k)));
                            }

                            userData.setUrgentList(urgentList);
                        }

                        if(!json.isNull("promotion")) {
                            JSONArray ar = json.getJSONArray("promotion");
                            List<PromotionData> promotionList = new ArrayList<>();

                            for(int k = 0;k < ar.length(); k ++) {
                                promotionList.add(new PromotionData(ar.getJSONObject(k)));
                            }

                            userData.setPromotionList(promotionList);
                        }

                        // For these requests a missing flag means off, unlike the top-level block,
                        // which leaves an earlier value alone.
                        if (!json.has("is_checkin_enabled")) {
                            userData.setCheckinEnabled(false);
                        }
                        if (!json.has("is_qr_enabled")) {
                            userData.setQrEnabled(false);
                        }

                        //データを保存
                        if(!json.isNull("my_all_stamp_num")) {
                            userData.setAllStampCount(json.getInt("my_all_stamp_num"));
                        }
                        if(!json.isNull("year_total_ride_count")) {
                            userData.setRideCount(json.getInt("year_total_ride_count"));
                        }
                        if(!json.isNull("year_total_erail_point")) {
                            userData.setRewardPoints(json.getInt("year_total_erail_point"));
                        }
                        //乗車開始日
                        if(!json.isNull("year_ride_start_date")) {
                            userData.setRideStartDate(json.getString("year_ride_start_date"));
                        }
                        //乗車終了日
                        if(!json.isNull("year_ride_end_date")) {
                            userData.setRideEndDate(json.getString("year_ride_end_date"));
                        }
                        //Eレールポイント開始日
                        if(!json.isNull("year_erail_start_date")) {
                            userData.setErailStartDate(json.getString("year_erail_start_date"));
                        }
                        //Eレールポイント終了日
                        if(!json.isNull("year_erail_end_date")) {
                            userData.setErailEndDate(json.getString("year_erail_end_date"));
                        }
                        if(!json.isNull("jr_connect_status")) {
                            userData.setConnectStatus(json.getInt("jr_connect_status"));
                        }
                        if(!json.isNull("is_train_incident")) {
                            userData.setMode(json.getInt("is_train_incident"));
                        }

                        if (!json.isNull("latest_release_date")) {
                            userData.setLatestReleaseDate(json.getString("latest_release_date"));
                        }

                        if(!json.isNull("user")) {
                            JSONObject user = json.getJSONObject("user");

                            // getInt here throws if the user object has no "jr_connect_status";
                            // the generic catch then shows the server error.
                            userData.setConnectStatus(user.getInt("jr_connect_status"));

                            //スタンプコレクションの取得
                            JSONArray stamp_list		= json.getJSONArray("collection");
                            List<StampCollection> stampCollections	= new ArrayList<>();

                            // A stamp entry that fails to parse is skipped alone, so one bad entry
                            // does not drop the collection; a missing "collection" array still
                            // fails the whole response.
                            for(int k = 0; k < stamp_list.length(); k ++) {
                                try {
                                    stampCollections.add(new StampCollection(stamp_list.getJSONObject(k)));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            userData.setStampCollections(stampCollections);

                            if(!user.isNull("code")) {
                                userData.setUserId(user.getString("code"));
                            }
                            if(!user.isNull("meter")) {
                                userData.setMeter(user.getInt("meter"));
                            }
                            if(!user.isNull("jr_user_hash")) {
                                userData.setAuthCode(user.getString("jr_user_hash"));
                                AppUtils.setStringPreference(this, "user_hash", user.getString("jr_user_hash"));
                            }
                            if(!user.isNull("user_name")) {
                                userData.setUserName(user.getString("user_name"));
                            }
                            if(!user.isNull("user_rank")) {
                                userData.setUserRank(user.getInt("user_rank"));
                            }

                            // An empty "e_rail_point" string sets the reservation flag and keeps
                            // the old point value; any other value clears the flag and must parse
                            // as an int.
                            if(!user.isNull("e_rail_point")) {
                                if(user.getString("e_rail_point").length() == 0) {
                                    userData.setReservationFlag(true);
                                } else {
                                    userData.setReservationFlag(false);
                                    userData.setERailPoint(user.getInt("e_rail_point"));
                                }

                            }
                        }

                        //列車予約状況
                        if(!json.isNull("reservation")) {
                            // The train reservations are replaced only when the key is non-null;
                            // showMaintenanceDialog uses their count to choose the menu type.
                            JSONArray list = json.getJSONArray("reservation");
                            List<TrainReservation> reservations = new ArrayList<>();

                            for(int k = 0;k < list.length(); k ++) {
                                reservations.add(new TrainReservation(list.getJSONObject(k)));
                            }

                            userData.setTrainReservations(reservations);
                        }

                        if (!json.isNull("checkin_campaigns")) {
                            CheckinCampaignList list = CheckinCampaignList.fromJson(
                                    json.getJSONArray("checkin_campaigns"));

                            userData.setCheckinCampaignList(list);
                        }
                        if (!json.isNull("coupon_tags")) {
                            CategoryList categories = CategoryList.fromJson(
                                    json.getJSONArray("coupon_tags"));

                            userData.setCategories(categories);
                        }
                        if (!json.isNull("new_coupon")) {
                            userData.setNewCouponCount(json.getInt("new_coupon"));
                        }

                        // Request 22 downloads stamp images for the collection; 1 and 32 download
                        // them for the campaign. Both use the lists just stored.
                        presenter.setShowLoadingDialog(true);
                        if (result.getRequestCode() == 22) {
                            presenter.downloadStampsForCollection(userData.getStampCollections(), userData.getCheckinCampaignList());
                        } else {
                            presenter.downloadStampsForCampaign(userData.getStampCollections(), userData.getCheckinCampaignList());
                        }
                        break;

                    // The login response carries user fields at the top level, not inside "user".
                    case 12:
                        if(!json.isNull("user_name")) {
                            userData.setUserName(json.getString("user_name"));
                        }
                        if(!json.isNull("user_rank")) {
                            userData.setUserRank(json.getInt("user_rank"));
                        }
                        if(!json.isNull("e_rail_point")) {
                            if(json.getString("e_rail_point").length() == 0) {
                                userData.setReservationFlag(true);
                            } else {
                                userData.setReservationFlag(false);
                                userData.setERailPoint(json.getInt("e_rail_point"));
                            }
                        }
                        // The auth code is set whenever the key exists, but it is saved to
                        // preferences only when the value is non-null.
                        if(json.has("user_hash")) {
                            userData.setAuthCode(json.getString("user_hash"));
                            if(!json.isNull("user_hash")) {
                                prefs.edit().putString("user_hash", json.getString("user_hash")).commit();
                            }
                        }
                        break;

                    // Logout removes the stored credentials and resets the in-memory user data.
                    case 13:
                        prefs.edit().remove("user_hash").commit();
                        prefs.edit().remove("jr_kyushu_web_id").commit();
                        prefs.edit().remove("password").commit();
                        userData.reset();
                        break;

                    // Refreshes only the point value, with the same empty-string rule as above.
                    case 15:
                        if(!json.isNull("e_rail_point")) {
                            if(json.getString("e_rail_point").length() == 0) {
                                userData.setReservationFlag(true);
                            } else {
                                userData.setReservationFlag(false);
                                userData.setERailPoint(json.getInt("e_rail_point"));
                            }
                        }
                        break;

                    // getString throws if either key is missing, which leads to the generic
                    // server-error dialog.
                    case 17:
                        //データを保存
                        userData.setAuthCode(json.getString("user_hash"));

                        prefs.edit().putString("user_hash", json.getString("user_hash")).commit();
                        prefs.edit().putString("api_key", json.getString("api_key")).commit();
                        break;

                    // Here the API key is read from the nested "user" object.
                    case 0:
                        AppUtils.setStringPreference(this, "api_key", json.getJSONObject("user").getString("api_key"));
                        break;

                    default:
                        break;
                }

                // The hook runs after the shared state is updated; a ParseException or
                // JSONException from it is caught below and shown as a server error.
                handleResponse(result);

            } else {
                //request errors
                if (apiCode == 12) {
                    // A failed login request also records the login-error screen before the body
                    // is parsed.
                    trackScreen( "dialog_loginError" );
                }

                // The error body must hold an "error" string that is itself JSON; otherwise the
                // generic catch shows the server error.
                JSONObject json = new JSONObject(body);
                JSONObject error = new JSONObject(json.getString("error"));
                throw new ApiException(error, statusCode, result);
            }
        } catch (MissingFileException e1) {
            // Dialogs are enabled again before the fixed image-download message; nothing else is
            // done for this failure.
            GoogleAnalyticsApp.showDialogEnabled = true;

            new ConfirmDialog(this, "", false, AppMessages.imageDownloadFailed, "#ff0000").show();
            return;
        } catch (ApiException e1) {
            // API errors are only recorded here; they are handled after the try.
            e = e1;
        } catch (ErrorCodeException e1) {
            errorCodeException = e1;
        } catch (AgreementRequiredException e1) {
            agreementRequiredException = e1;
        } catch (QpTermsRequiredException e1) {
            qpTermsRequiredException = e1;
        } catch (Exception e1) {
            // Any other failure, a parse error included, gets the retry dialog with the
            // server-error message.
            e1.printStackTrace();
            if (apiCode == 12) {
                trackScreen( "dialog_loginError" );
            }
            showMessageDialog(AppMessages.serverError);
        }

        // An unhandled API error falls back to the server-error retry dialog.
        if (e != null) {
            // handleApiError returns false when the error has no usable "code".
            if (!handleApiError(e.getJson(), e.getCode(), e.getResult())) {
                if (apiCode == 12) {
                    trackScreen("dialog_loginError");
                }
                showMessageDialog(AppMessages.serverError);
            }

            return;
        }

        // On a general terms update the user must read a notice first; closing it opens
        // AgreementActivity with the new version.
        if (errorCodeException != null) {
            GoogleAnalyticsApp.showDialogEnabled = true;
            errorCodeException.printStackTrace();

            final int code = errorCodeException.getCode();

            // ConfirmDialog is used as an AlertDialog.Builder here, so the dismiss listener is set
            // on the builder.
            AlertDialog.Builder builder = new ConfirmDialog(this, "", false, AppMessages.termsUpdated);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                    // The version extra is set only when the code is non-zero.
                    if (code != 0) {
                        intent.putExtra("kiyaku_version", code);
                    }
                    intent.putExtra("force_return", true);

                    startActivityWithType(WebUrls.REQUEST_CODE_7, intent);
                    onDialogDismissed();
                }
            });
            builder.show();

            return;
        }

        // The per-user QP terms prompt also opens AgreementActivity, carrying the version, the
        // sequence and the QP flag.
        if (agreementRequiredException != null) {
            GoogleAnalyticsApp.showDialogEnabled = true;
            agreementRequiredException.printStackTrace();

            final int version = agreementRequiredException.getVersion();
            final int sequence = agreementRequiredException.getSequence();

            // The flow starts only when the alert is dismissed, so nothing happens while it is
            // still shown.
            AlertDialog.Builder builder = new ConfirmDialog(this, "", false, AppMessages.termsUpdatedAlert);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                    intent.putExtra(WebUrls.PREF_QP_TERMS_VERSION, version);
                    intent.putExtra(WebUrls.PREF_KIYAKU_VERSION_3, sequence);
                    intent.putExtra(WebUrls.PREF_FORCE_RETURN, true);
                    intent.putExtra(WebUrls.PREF_QP_TERMS_FLAG, true);
                    startActivityWithType(WebUrls.REQUEST_CODE_7, intent);
                    onDialogDismissed();
                }
            });
            builder.show();

            return;
        }

        // From request 32 the QP terms web page opens directly, with no alert first.
        if (qpTermsRequiredException != null) {
            GoogleAnalyticsApp.showDialogEnabled = true;

            final int version = qpTermsRequiredException.getVersion();
            final int sequence = qpTermsRequiredException.getSequence();

            Intent intent = new Intent(BaseActivity.this, QpTermsWebActivity.class);
            intent.putExtra(WebUrls.PREF_KIYAKU_VERSION_3, sequence);
            intent.putExtra(WebUrls.PREF_QP_TERMS_VERSION, version);
            intent.putExtra(WebUrls.PREF_QP_TERMS_FLAG_FROM_JR_LOGIN, true);
            intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL);
            intent.putExtra("actionParam", "migration");
            // Opens with the bottom-to-top animation, and the finish mark means this stack closes
            // once this screen finishes.
            startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
            setFinishResult();
        }
    }

    /**
     * Plain startActivity calls are redirected to request code 999, so their results also reach
     * onActivityResult.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivityForResult(intent, 999);
    }

    /**
     * Mode 3 is the passive variant of the onResume flow; every outcome ends in a passive report,
     * with location when one is found.
     */
    public void requestLocation() {
        locator.startLocating(this, new GpsLocator.LocationCallback() {
            @Override
            public void onStatus(int status) {
                if( status == 0 ) {
                    locator.retryLocate();
                } else {
                    presenter.sendPassive();
                }
            }

            @Override
            public void onError(int errorCode) {
                //位置情報取得できない場合
                presenter.sendPassive();
            }

            @Override
            public void onLocation(Location location) {
                presenter.sendLocationPassive(location);
            }
        }, 3);
    }

    /**
     * An empty hook for subclasses.
     */
    public void onLoadingChanged(boolean loading) {

    }

    public void onConnectionChanged(boolean onlined) {

    }

    protected void onDialogDismissed() {

    }

    public void onDataReady() {

    }

    /**
     * Gets every response after the shared data is applied, and gets request codes 18, 19, 25 and
     * 30 with no processing; exceptions thrown here become the server-error dialog.
     */
    public void handleResponse(ApiResult<String> result) throws ParseException, JSONException {

    }
    /**
     * Called after an API error dialog, with the error details, or with null from the retry
     * dialog.
     */
    public void onApiResult(ApiErrorResult result) {

    }

    protected void onEnterAnimationEnd() {

    }

    /**
     * Dismisses a fragment dialog by tag, but only when it is showing. Only the exact classes
     * DialogFragment, HowToDialog and MaintenanceDialog match, because getClass().equals does not
     * match subclasses.
     */
    public void dismissDialogByTag(final FragmentManager manager, final String tag){
        if(manager == null) return;
        Fragment fragment = manager.findFragmentByTag(tag);

        if(fragment == null) return;
        if(fragment.getClass().equals(DialogFragment.class) ||
                fragment.getClass().equals(HowToDialog.class) ||
                fragment.getClass().equals(MaintenanceDialog.class)){

            DialogFragment dialog = (DialogFragment) fragment;
            Dialog instance = dialog.getDialog();

            // A fragment whose dialog is not created yet, or is already hidden, is left as it is.
            if(instance == null || !instance.isShowing()) return;

            instance.dismiss();
        }
    }

    /**
     * Closes at once, with no exit animation and no "is_back" result.
     */
    public void finishActivity() {
        super.finish();
    }

    /**
     * Always marks the result with "is_back", so the parent's next onResume does not send a
     * background report. REQUEST_CODE_5 closes at once; the animated types close when the exit
     * animation ends.
     */
    public void finishWithAnimation(int type) {
        Animation anim = null;

        if( result == null ) {
            result = new Intent();
        }
        // The intent is reused, so an "is_finish" set earlier is kept next to "is_back".
        result.putExtra( "is_back", true );
        setResult( Activity.RESULT_OK, result );

        setProgressBarIndeterminateVisibility( false );

        // Screens without an enter animation also close without an exit animation.
        if(type == WebUrls.REQUEST_CODE_5) {
            super.finish();
            return;
        } else if(type == WebUrls.REQUEST_CODE_1D) {
            anim = AnimationUtils.loadAnimation(this, R.anim.activity_from_bottom_to_top_close_exit);
        } else if(type == WebUrls.REQUEST_CODE_3) {
            anim = AnimationUtils.loadAnimation(this, R.anim.activity_from_right_to_left_close_exit);
        } else if(type == WebUrls.REQUEST_CODE_7) {
            anim = AnimationUtils.loadAnimation(this, R.anim.activity_as_close_exit);
        }
        if(anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The finish waits until the animation ends, and the system transition is then
                    // turned off so that no second animation plays.
                    BaseActivity.super.finish();

                    overridePendingTransition(0, 0);
                }
            });

            findViewById(android.R.id.content).startAnimation(anim);
        }
    }
}
