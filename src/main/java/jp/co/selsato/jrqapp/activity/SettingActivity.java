/*
 * Settings screen built as a ListView of fixed rows from SettingAdapter. Each row position maps to
 * an item constant through itemIds, and a debounced click handler sends the row to a web page,
 * another screen, a dialog or an outside app. When isLoggedIn is false, rows that need an account
 * show a confirm dialog that leads to AskActivity. The notification switch goes through the
 * presenter: onNotificationChanged sends the setting, handleResponse stores it, and onApiResult
 * reverts the switch while needsRefresh marks a pending change. A static instance lets resetLayout
 * close the screen from elsewhere with an is_reset_layout result.
 */
package jp.co.selsato.jrqapp.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SettingAdapter;
import app.net.ApiResult;
import common.app.core.base.callback.DialogCallback;
import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.dialog.ConfirmDialog;
import app.dialog.HowToDialog;
import app.checkin.touch.ButtonTouchListener;
import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.util.HashMap;
import java.util.Map;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.view.AppHistoryView;

public class SettingActivity extends BaseActivity {

    /**
     * Read once from the isLogin extra in onCreate and not reassigned in this class afterwards, so
     * all login gating below uses the state at launch.
     */
    boolean isLoggedIn = false;

    /**
     * True from a notification toggle until the next handleResponse or onApiResult. It tells
     * onApiResult whether the switch has to be put back.
     */
    boolean needsRefresh = false;
    /**
     * The last requested notification state. handleResponse stores it, and the permission callback
     * flips it back when the permission is denied.
     */
    boolean notificationEnabled = false;
    SettingAdapter listAdapter;

    /**
     * Row position to item constant. It is shared with SettingAdapter and is the only way the
     * click handler identifies a row, so keys and row order have to agree.
     */
    Map<Integer,Integer> itemIds = new HashMap<Integer,Integer>();

    /**
     * Static reference to the live screen, used by resetLayout and as the Activity for the
     * permission calls.
     */
    static BaseActivity instance;
    /**
     * Set true in onResume and false in onDestroy.
     */
    static boolean visible=false;

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that
     * exception is what turns into false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Closes the current settings screen from static code. It sets is_reset_layout on the
     * inherited result intent, creating one if needed, finishes the screen and drops the
     * reference, so a second call does nothing. Any exception is only printed.
     */
    public static void resetLayout() {
        try {
            if(instance!=null) {
                if (instance.result == null) {
                    instance.result = new Intent();
                }
                instance.result.putExtra("is_reset_layout", true);
                instance.finish();
                instance = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both helpers log under screen setting0001 with action pushButton. The second also carries a
     * number, for example 1 or 0 for the notification switch.
     */
    public void logSettingClick(String value){
        logContentWithName("setting0001", "pushButton", value);
    }

    public void logSettingClickWithValue(String name, int value){
        logContentWithValue("setting0001", "pushButton", name, value);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else, so the static reference already points at this screen
        // while the rest of onCreate runs.
        instance = this;
        super.onCreate(savedInstanceState);

        // Positions 0 to 20 map one to one onto item constants. Adding or moving a row means
        // renumbering every key after it.
        itemIds.put(0, WebUrls.ITEM_LOGIN);
        itemIds.put(1, WebUrls.ITEM_NOTIFICATION);
        itemIds.put(2, WebUrls.ITEM_SECTION_HEADER);
        itemIds.put(3, WebUrls.ITEM_MODIFY_PROFILE);
        itemIds.put(4, WebUrls.ITEM_CREDIT_CARD);
        itemIds.put(5, WebUrls.ITEM_SUGOCA);
        itemIds.put(6, WebUrls.ITEM_EX_MEMBER);
        itemIds.put(7, WebUrls.ITEM_SUGOCA_HISTORY);

        itemIds.put(8, WebUrls.ITEM_REGISTRATION_LIST);
        itemIds.put(9, WebUrls.ITEM_APP_INFO);

        itemIds.put(10, WebUrls.ITEM_HOW_TO_USE);
        itemIds.put(11, WebUrls.ITEM_POINT_APP);

        itemIds.put(12, WebUrls.ITEM_EXPRESS_BOOKING);
        itemIds.put(13, WebUrls.ITEM_FAQ);

        itemIds.put(14, WebUrls.ITEM_INQUIRY);
        itemIds.put(15, WebUrls.ITEM_NET_RESERVATION);
        itemIds.put(16, WebUrls.ITEM_SMART_RESERVATION);
        itemIds.put(17, WebUrls.ITEM_BARRIER_FREE);

        itemIds.put(18, WebUrls.ITEM_APP_TERMS);
        itemIds.put(19, WebUrls.ITEM_WEB_AGREEMENT);
        itemIds.put(20, WebUrls.ITEM_APP_VERSION);

        setContentView(R.layout.activity_setting);

        // Defaults to false when the caller passes no isLogin extra, so every account row then
        // shows the login prompt.
        isLoggedIn = getIntent().getBooleanExtra("isLogin", false);

        View header_fl = findViewById(R.id.header_fl);
        header_fl.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));

        View imgClose = findViewById(R.id.close_iv);
        imgClose.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
        LayoutUtil.adjustPosition(imgClose, 20, 0);

        TextView txtTitle = (TextView) findViewById(R.id.title_tv);
        txtTitle.setText(AppMessages.appSettings);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(36));

        // Same close handling as the header image elsewhere: the pressed image on touch, then
        // finish.
        findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "webview/webview_close.png", "webview/webview_close_on.png", 0));

        // The adapter starts from the stored is_notification and PREF_KEY_SPRAE preferences, both
        // defaulting to false, together with the login state and the version string.
        listAdapter = new SettingAdapter(this, isLoggedIn, prefs.getBoolean("is_notification", false), WebUrls.APP_VERSION, prefs.getBoolean(WebUrls.PREF_KEY_SPRAE, false), true, itemIds);
        listAdapter.setListener(new SettingAdapter.SettingListener() {
            @Override
            public void onNotificationChanged(boolean on) {
                // The new state is recorded and marked pending before any request, so a failing
                // request can revert the switch in onApiResult.
                notificationEnabled = on;
                SettingActivity.this.needsRefresh = true;
                String state = on ? "1" : "0";

                // From API 33, turning notifications on needs the POST_NOTIFICATIONS runtime
                // permission. Without it the request is made with code 2, nothing is sent yet, and
                // onRequestPermissionsResult continues the flow. Turning off, or turning on with
                // the permission already granted, sends at once.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (on && ContextCompat.checkSelfPermission(SettingActivity.instance, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SettingActivity.instance, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
                    } else {
                        // state is taken again from notificationEnabled, which equals on at this
                        // point.
                        if(notificationEnabled==false){
                            state = "0";
                        }else{
                            state = "1";
                        }
                        presenter.sendNotificationSetting(state);
                    }
                } else {
                    presenter.sendNotificationSetting(state);
                }
            }

            @Override
            public void onLoginToggled(boolean isLogin) {
                // isLogin is the current state. When true, a confirm dialog leads to
                // presenter.logout. When false, AskActivity opens for login.
                if(isLogin){
                    logSettingClick("logout");
                    ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "", true, AppMessages.logoutWarningDetail);
                    dialog.setListener(new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            presenter.logout();
                        }
                    });
                    dialog.show();
                }else if(!isLogin) {
                    logSettingClick("login");
                    Intent intent = new Intent(SettingActivity.this, AskActivity.class);
                    startActivity(intent);
                }
            }
        });
        ((ListView)findViewById(R.id.setting_lv)).setAdapter(listAdapter);

        ((ListView)findViewById(R.id.setting_lv)).setOnItemClickListener(new DebouncedClickListener(new DebouncedClickListener.ItemClickCallback() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions not above the value of WebUrls.ITEM_NOTIFICATION are ignored here.
                // Login and notification changes arrive through the adapter listener instead.
                if(position> WebUrls.ITEM_NOTIFICATION){
                    // Account rows share one pattern. Logged out, they show the registration
                    // prompt, whose confirm button opens AskActivity. Logged in, they open
                    // WebActivity with a linkURL and an actionParam naming the section, started
                    // through startActivityWithType with REQUEST_CODE_3.
                    if(itemIds.get(position) == WebUrls.ITEM_MODIFY_PROFILE) {
                        logSettingClick("modifyProfile");
                        if(!isLoggedIn){
                            ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "", true, AppMessages.registrationRequired,"ログイン","今は登録しない");
                            dialog.setListener(new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(SettingActivity.this, AskActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }else {
                            trackScreen("webview_update");
                            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                            intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_J);
                            intent.putExtra("actionParam","member");

                            startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                        }
                    }else if(itemIds.get(position) == WebUrls.ITEM_CREDIT_CARD) {
                        if(!isLoggedIn){
                            ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "", true, AppMessages.registrationRequired,"ログイン","今は登録しない");
                            dialog.setListener(new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(SettingActivity.this, AskActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }else {
                            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                            intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_K);
                            intent.putExtra("actionParam","credit");
                            startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                            logContentWithName("setting0001", "pushButton", "creditcardRegistration");
                        }
                    }else if(itemIds.get(position) == WebUrls.ITEM_REGISTRATION_LIST) {
                        if(isLoggedIn){
                            logContentWithName("setting0001", "pushButton", "registrationList");
                            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                            intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_N);
                            intent.putExtra("actionParam","reserve");

                            startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                        }else{
                            ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "", true, AppMessages.registrationRequired,"ログイン","今は登録しない");
                            dialog.setListener(new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(SettingActivity.this, AskActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }
                    }else if (itemIds.get(position)==WebUrls.ITEM_HOW_TO_USE) {
                        logSettingClick("howToUse");
                        Intent intent = new Intent(SettingActivity.this, IntroductionActivity.class);
                        intent.putExtra("is_setting", true);
                        startActivity(intent);
                    }else if(itemIds.get(position)==WebUrls.ITEM_FAQ) {
                        logSettingClick("faq");
                        Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                        intent.putExtra("linkURL", "https://www.railco.example/app/faq/");
                        startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                    }else if(itemIds.get(position)==WebUrls.ITEM_APP_TERMS) {
                        logSettingClick("applicationaAgreement");
                        Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                        intent.putExtra("linkURL", "https://www.railco.example/app/terms/");
                        startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                    }else if(itemIds.get(position)==WebUrls.ITEM_WEB_AGREEMENT) {
                        logSettingClick("webAgreement");
                        Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                        intent.putExtra("linkURL", ServerUrls.USE_AGREEMENT_URL_M);
                        startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                    }else if(itemIds.get(position)==WebUrls.ITEM_APP_VERSION) {
                        logSettingClick("appversion");
                        Intent intent = new Intent(SettingActivity.this, CopyrightActivity.class);
                        startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                    }else if(itemIds.get(position)==WebUrls.ITEM_INQUIRY) {
                        Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                        intent.putExtra("linkURL", "https://www.railco.example/app/inquiry/");
                        startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                    }else if(itemIds.get(position)==WebUrls.ITEM_APP_INFO) {
                        logSettingClick("appInfo");
                        AppHistoryView appHistoryView = new AppHistoryView(SettingActivity.this, isLoggedIn);
                        HowToDialog dialog = new HowToDialog();
                        dialog.setView(appHistoryView);
                        dialog.show(getFragmentManager(), "historyDialog");
                    }else if(itemIds.get(position)==WebUrls.ITEM_SUGOCA) {
                        if(!isLoggedIn){
                            ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "", true, AppMessages.registrationRequired,"ログイン","今は登録しない");
                            dialog.setListener(new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(SettingActivity.this, AskActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }else {
                            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                            intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_O);
                            intent.putExtra("actionParam","sugoca");
                            startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                        }
                    }else if(itemIds.get(position)==WebUrls.ITEM_POINT_APP) {
                        // If the app is installed, it starts through its launch intent. Otherwise
                        // a market URI opens the store app, and if no activity handles that,
                        // ActivityNotFoundException falls back to the store's web page.
                        if(isPackageInstalled("jp.co.selsato.kyupoapp")){
                            Intent i = getPackageManager().getLaunchIntentForPackage("jp.co.selsato.kyupoapp");
                            startActivity(i);
                        }else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=jp.co.selsato.kyupoapp")));
                            } catch (ActivityNotFoundException e) {

                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=jp.co.selsato.kyupoapp")));
                            }
                        }
                    }else if(itemIds.get(position)==WebUrls.ITEM_SUGOCA_HISTORY) {
                        if(!isLoggedIn){
                            ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "", true, AppMessages.registrationRequired,"ログイン","今は登録しない");
                            dialog.setListener(new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(SettingActivity.this, AskActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }else {
                            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                            intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_O);
                            intent.putExtra("actionParam","sugocaHistory");

                            startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                        }
                    }else if(itemIds.get(position)==WebUrls.ITEM_EX_MEMBER) {
                        if(!isLoggedIn){
                            ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "", true, AppMessages.registrationRequired,"ログイン","今は登録しない");
                            dialog.setListener(new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(SettingActivity.this, AskActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }else {
                            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                            intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_Q);
                            intent.putExtra("actionParam","exMember");

                            startActivityWithType(WebUrls.REQUEST_CODE_3, intent);
                        }
                    }else if(itemIds.get(position)==WebUrls.ITEM_NET_RESERVATION) {
                        // These rows pass fixed addresses to the inherited openUrl instead of
                        // WebActivity, and none of them needs a login.
                        openUrl("https://www.railco.example/railway/netyoyaku/index.html");
                    }else if(itemIds.get(position)==WebUrls.ITEM_SMART_RESERVATION) {
                            openUrl("https://train.reserve.railco.example/rail/smart/menu/2020S.html");
                    }else if(itemIds.get(position)==WebUrls.ITEM_BARRIER_FREE) {
                        openUrl("https://www.railco.example/railway/facility/barrier_free/");
                    }else if(itemIds.get(position)==WebUrls.ITEM_EXPRESS_BOOKING) {
                        openUrl("https://expy.jp/top.php");

                    }
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;
        // Clears the static reference only if it still points here. A newer settings screen
        // created before this one is destroyed keeps its own reference.
        if (instance == this) instance = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the POST_NOTIFICATIONS request. If granted, the pending state is sent. If
        // denied, notificationEnabled, which was true when asked, flips back to false, the switch
        // is reset, and a dialog offers the app's system details settings, where the permission
        // can be granted by hand.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.sendNotificationSetting(notificationEnabled ? "1" : "0");
            } else {
                notificationEnabled = !notificationEnabled;
                listAdapter.setNotificationChecked(notificationEnabled);

                final ConfirmDialog dialog = new ConfirmDialog(this, "", false, AppMessages.notificationSettingsHint);
                dialog.setListener(new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        }

        // super runs after the local handling for every request code, so other codes still reach
        // the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // The screen is tracked on every resume, including returns from the pages opened from this
        // list.
        trackScreen("setting0001");
    }

    @Override
    public void handleResponse(ApiResult<String> response) {
        // Any response ends the pending state, so a later error no longer reverts the switch.
        needsRefresh = false;

        switch (response.getRequestCode()) {
            // Code 2 confirms the notification setting. The switch is set to notificationEnabled,
            // is_notification is saved with commit, which writes synchronously, and the click is
            // logged with 1 for on and 0 for off.
            case 2:
                listAdapter.setNotificationChecked(notificationEnabled);
                if(notificationEnabled){
                    prefs.edit().putBoolean("is_notification", true).commit();
                    logSettingClickWithValue("pushNotification", 1);
                }else{
                    prefs.edit().putBoolean("is_notification", false).commit();
                    logSettingClickWithValue("pushNotification", 0);
                }
                break;

            // Code 13 closes the screen with is_reset_layout in the result, the same flag
            // resetLayout sets.
            case 13:
                if (result == null) {
                    result = new Intent();
                }
                result.putExtra("is_reset_layout", true);
                finish();
                break;
        }
    }

    @Override
    public void onApiResult(ApiErrorResult result) {
        // On an error with a toggle pending, the switch shows the opposite of the requested state,
        // which is its value before the toggle. notificationEnabled itself keeps the requested
        // value.
        if (needsRefresh) {
            listAdapter.setNotificationChecked(!notificationEnabled);
        }
        needsRefresh = false;
    }
}
