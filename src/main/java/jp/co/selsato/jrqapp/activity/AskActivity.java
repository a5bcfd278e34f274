/*
 * Offers three choices: log in, open the new-member web page, or continue without registering.
 * Each choice checks prefs for "api_key". With a key it acts at once. Without one it calls
 * presenter.register() and records in needsLocation which path to resume. handleResponse continues
 * by request code: 0 resumes that saved path, and 30 opens HomeActivity and closes this screen and
 * AgreementActivity. onCreate also asks for notification consent, by a one-time dialog below API
 * 33 or by runtime permission from API 33 on.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.dialog.ConfirmDialog;
import app.location.GpsLocator;
import app.net.ApiResult;
import app.listener.ConfirmAdapter;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

/**
 * Login and registration chooser. The latest instance is kept in currentActivity, until it is
 * destroyed, so that resetAndFinish can close it from another screen.
 */
public class AskActivity extends BaseActivity {
    /**
     * Set just before presenter.register(): false from the login button and true from the
     * not-registered button. handleResponse reads it on request code 0 to choose between sending a
     * location and opening LoginActivity.
     */
    private boolean needsLocation = false;
    /**
     * Copied from the "force_return" extra in onCreate and not reassigned afterwards. It is passed
     * to both flagged location sends, and on request code 30 it also resets the connect status and
     * removes "user_hash".
     */
    private boolean forceReturn = false;
    static BaseActivity currentActivity;
    static boolean hasResumed = false;

    /**
     * Does nothing when currentActivity is null. Otherwise it puts "is_reset_layout" on that
     * activity's result Intent, creating the Intent if absent, and finishes it. An exception is
     * printed and swallowed; in that case currentActivity is not cleared.
     */
    public static void resetAndFinish(){
        if(currentActivity!=null) {
            try {
                if (currentActivity.result == null) {
                    currentActivity.result = new Intent();
                }
                currentActivity.result.putExtra("is_reset_layout", true);
                currentActivity.finish();
                currentActivity = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already points at this instance during
        // base-class setup. The POST_NOTIFICATIONS check at the end of this method goes through
        // this field rather than this.
        currentActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        forceReturn = getIntent().getBooleanExtra("force_return", false);

        // INVISIBLE rather than GONE, so the button still takes its space and the margins set
        // below keep the layout unchanged.
        if(forceReturn){
            findViewById(R.id.close_iv).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.loginTitleIv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "login/login_and_registration_txt.png", metrics, 0)));
        ((TextView)findViewById(R.id.before_login_tv)).setText(AppMessages.memberLoginPrompt);
        ((TextView)findViewById(R.id.before_login_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scale(28));
        findViewById(R.id.loginIv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "login/login_and_registration_btn01.png", metrics, 0)));
        findViewById(R.id.loginIv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                logContentWithName("launch0003","pushButton","login");
                // With an "api_key" stored, LoginActivity opens at once. Without one,
                // presenter.register() runs first, and handleResponse opens LoginActivity on
                // request code 0 because needsLocation is false.
                if(prefs.contains("api_key")){
                    Intent intent = new Intent(AskActivity.this, LoginActivity.class);
                    AskActivity.this.startActivity(intent);
                }else {
                    needsLocation = false;
                    presenter.register();
                }
            }
        },"login/login_and_registration_btn01.png", "login/login_and_registration_btn01_on.png", 0 ) );
        findViewById(R.id.signUpIv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "login/login_and_registration_btn02.png", metrics, 0)));

        findViewById(R.id.signUpIv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                trackScreen("webview_newUser");
                trackScreenAndContent("webview_newUser","launch0004","pushButton","newUser");
                Intent intent = new Intent(AskActivity.this, WebActivity.class);
                intent.putExtra("linkURL", ServerUrls.NEW_MEMBER_URL);
                startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
            }
        },"login/login_and_registration_btn02.png", "login/login_and_registration_btn02_on.png", 0 ) );
        findViewById(R.id.notRegistaredIv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "login/login_and_registration_btn03.png", metrics, 0)));
        findViewById(R.id.notRegistaredIv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                trackScreen("dialog_nonLogInstart");
                trackScreenAndContent("dialog_nonLogInstart", "launch0003", "pushButton", "use");
                // Nothing is sent until the user confirms this notice.
                final ConfirmDialog dialog = new ConfirmDialog(AskActivity.this, "", false, AppMessages.loginlessNotice, "#ff0000");
                dialog.setListener(new ConfirmAdapter() {
                    @Override
                    public void onConfirm() {
                        // With a key, locating starts now and the result goes to the flagged sends
                        // with forceReturn. Without a key, registration runs first, and
                        // handleResponse's case 0 later performs the unflagged sendLocation or
                        // sendDefaultLocation.
                        if (prefs.contains("api_key")) {
                            locator.startLocating(AskActivity.this, new GpsLocator.LocationCallback() {
                                @Override
                                public void onLocation(Location location) {
                                    presenter.sendLocationFlagged(forceReturn, location);
                                }

                                @Override
                                public void onError(int i) {
                                    presenter.sendFlaggedDefault(forceReturn);
                                }

                                @Override
                                public void onStatus(int i) {
                                    // Status 0 retries the locate. Every other status falls back
                                    // to the default send, as onError does.
                                    if (i == 0) {
                                        locator.retryLocate();
                                    } else {
                                        presenter.sendFlaggedDefault(forceReturn);
                                    }
                                }
                            }, 3);
                        } else {
                            needsLocation = true;
                            presenter.register();
                        }

                    }
                });
                dialog.show();
            }
        },"login/login_and_registration_btn03.png", "login/login_and_registration_btn03_on.png", 0 ) );
        ImageView closeIv = (ImageView)findViewById(R.id.close_iv);
        closeIv.setImageBitmap( BitmapUtils.loadAssetFit(this, "login/login_and_registration_close.png", 0 ) );
        closeIv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                finish();
            }
        },"login/login_and_registration_close.png", "login/login_and_registration_close_on.png", 0 ) );

        LayoutUtil.setMargin(findViewById(R.id.loginTitleIv), 0, 100);
        LayoutUtil.setMargins(findViewById(R.id.before_login_tv), 60, 40, 60, 0);
        LayoutUtil.setMargin(findViewById(R.id.loginIv), 0, 40);
        LayoutUtil.setMargin(findViewById(R.id.signUpIv), 0, 40);

        LayoutUtil.setMargins(findViewById(R.id.notRegistaredIv), 0, 0, 0, 40);
        LayoutUtil.setMargins(findViewById(R.id.close_iv), 0, 0, 0, 60);

        // Runs only while "notification" is unset or false. The preference is set true at the end
        // of the block whether or not the dialog is confirmed, so the consent dialog below API 33
        // appears at most once while that preference stays set.
        if(!prefs.getBoolean("notification", false) ) {
            if(Build.VERSION.SDK_INT < 33){
                //ON/OFFするダイアログを表示
                final ConfirmDialog dialog = new ConfirmDialog(this, "", true,AppMessages.pushNotifyConsent, "OK", "許可しない");
                dialog.setListener(new ConfirmAdapter(){
                    @Override
                    public void onConfirm() {
                        // Only confirming stores "is_notification"; no other callback is
                        // overridden here.
                        AppUtils.setBooleanPreference(AskActivity.this, "is_notification", true);
                    }
                });
                dialog.show();
            }

            AppUtils.setBooleanPreference(this, "notification",true);
        }
        // The POST_NOTIFICATIONS runtime permission is checked on every onCreate from API 33,
        // regardless of the "notification" preference. 0 is PackageManager.PERMISSION_GRANTED, and
        // request code 2 is matched in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT >= 33){
            boolean hasNotification = (ContextCompat.checkSelfPermission(currentActivity,  (String)"android.permission.POST_NOTIFICATIONS") == 0);
            if (!hasNotification) {
                ActivityCompat.requestPermissions(currentActivity, new String[]{ "android.permission.POST_NOTIFICATIONS"}, 2);
            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only when it still refers to this instance. Destroying an older
        // instance after a newer one is created therefore keeps the newer reference.
        if (currentActivity == this) currentActivity = null;
        // hasResumed is static, so it is shared by every instance. It is true from onResume until
        // onDestroy; pausing does not reset it.
        hasResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 with a first result of 0 (granted) stores "is_notification". A
        // denial or an empty result array leaves it unchanged.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == 0) {
            AppUtils.setBooleanPreference(this, "is_notification", true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("launch0003");
        hasResumed = true;
    }


    /**
     * Request codes other than 30 and 0 are ignored.
     */
    @Override
    public void handleResponse(ApiResult<String> r){
        switch(r.getRequestCode()){
            case 30:
                // commit() writes synchronously, so "user_hash" is already removed when
                // HomeActivity starts.
                if(forceReturn){
                    userData.setConnectStatus(0);
                    prefs.edit().remove("user_hash").commit();
                }
                setFinishResult();

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("is_restart", false);

                // If HomeActivity is already in the task, CLEAR_TOP closes the activities above
                // it. AgreementActivity and this screen are then finished explicitly.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AgreementActivity.finishWithReset();
                finish();
                break;
            case 0:
                // needsLocation true means registration came from the not-registered button, so it
                // is followed by the unflagged location send. Otherwise it came from the login
                // button, and LoginActivity opens with WebUrls.REQUEST_CODE_5.
                if(needsLocation) {
                    locator.requestLocation(this, new GpsLocator.LocationCallback() {
                        @Override
                        public void onLocation(Location location) {
                            presenter.sendLocation(location);
                        }

                        @Override
                        public void onError(int i) {
                            presenter.sendDefaultLocation();
                        }

                        @Override
                        public void onStatus(int i) {
                            if (i == 0) {
                                locator.retryLocate();
                            } else {
                                presenter.sendDefaultLocation();
                            }
                        }
                    });

                } else {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    startActivityWithType(WebUrls.REQUEST_CODE_5, intent2);
                }
                break;
        }
    }


}
