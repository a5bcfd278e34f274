/*
 * Drives the login screen: onCreate sizes and decorates the views and wires three controls, and
 * handleResponse reacts to results of presenter calls. The login button reads both text fields and
 * passes them to presenter.login only when neither is empty; otherwise it shows an error dialog.
 * The forgot-password link asks for confirmation before opening ServerUrls.PASSWORD_URL. Request
 * codes 12 and 17 store the id and password params encrypted in prefs and start locating, and
 * every locating outcome sends a location. Request code 30 closes other screens, starts
 * HomeActivity if it is not resumed, and finishes this activity.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.dialog.ConfirmDialog;
import app.listener.DialogListener;
import app.location.GpsLocator;
import app.net.ApiResult;
import app.checkin.touch.ButtonTouchListener;
import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.CryptoUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

public class LoginActivity extends BaseActivity {

    /**
     * ログイン操作画面の初期化
     * @param savedInstanceState 保存済みインスタンスの状態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_input);
        LayoutUtil.setMargins(findViewById(R.id.login_ll), 40, 0, 40, 0);
        LayoutUtil.setVerticalMargins(findViewById(R.id.loginTitleTv), 0, 40);
        LayoutUtil.setVerticalMargins(findViewById(R.id.loginIdEt), 0, 40);
        LayoutUtil.setVerticalMargins(findViewById(R.id.passwdEt), 0, 20);
        LayoutUtil.setVerticalMargins(findViewById(R.id.loginIv), 0, 40);
        LayoutUtil.setVerticalMargins(findViewById(R.id.forgotTv), 0, 40);
        findViewById(R.id.logoIv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "login/login_logo.png", metrics, 0)));
        ((TextView)findViewById(R.id.loginTitleTv)).setText(AppMessages.memberInfoPrompt);
        // The underline span covers the whole message, from 0 to its length. getSpanFlags on a
        // span not yet attached returns 0, so the span is set with no flags.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(AppMessages.forgotPassword);
        UnderlineSpan underLine = new UnderlineSpan();
        spannable.setSpan(underLine, 0, AppMessages.forgotPassword.length(), spannable.getSpanFlags(underLine));
        ((TextView)findViewById(R.id.forgotTv)).setText(spannable, TextView.BufferType.SPANNABLE);
        ((EditText) findViewById(R.id.loginIdEt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(30));
        ((EditText) findViewById(R.id.passwdEt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(30));

        findViewById(R.id.loginIv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                logContentWithName("launch0004", "pushButton", "login");
                String webId = ((EditText) findViewById(R.id.loginIdEt)).getText().toString();
                String password = ((EditText) findViewById(R.id.passwdEt)).getText().toString();

                // Both fields need at least one character, and whitespace counts. An id of "abc"
                // with an empty password opens the error dialog, but a single space as the
                // password is sent on.
                if (webId.length() > 0 && password.length() > 0) {
                    presenter.login(webId, password);
                } else {
                    trackScreen("dialog_loginError");
                    ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this, "", false, "ログイン情報に誤りがあります。\n入力内容をお確かめください。");
                    dialog.show();
                }

            }
        }, "login/login_and_registration_btn01.png", "login/login_and_registration_btn01_on.png", 0));
        // The touch listener is given the normal and pressed image names, but the starting
        // background is set here to the normal image.
        findViewById(R.id.loginIv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "login/login_and_registration_btn01.png", metrics, 0)));
        findViewById(R.id.forgotTv).setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View view) {
                trackScreen("dialog_browerLaunch");
                trackScreenAndContent("dialog_browerLaunch", "launch0004", "pushButton", "forgetPassword");
                ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this, AppMessages.browserLaunch, true);
                // Only onPositive is overridden, and it opens ServerUrls.PASSWORD_URL through
                // openUrl.
                dialog.setListener(new DialogListener() {
                    @Override
                    public void onPositive() {
                        LoginActivity.this.openUrl(ServerUrls.PASSWORD_URL);
                    }
                });
                dialog.show();
            }
        }));
        findViewById(R.id.return_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "login/login_and_registration_back.png", 0)));
        LayoutUtil.setMargins(findViewById(R.id.return_iv), 0, 0, 0, 60);
        findViewById(R.id.return_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, "login/login_and_registration_back.png", "login/login_and_registration_back_on.png", 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only once when the activity is created.
        trackScreen("launch0004");
    }

    /**
     * processor の結果を受け取り、結果に応じた処理を行う。
     * @param result 取得結果のデータ
     */
    @Override
    public void handleResponse(ApiResult<String> result) {
        switch (result.getRequestCode()) {
            // Codes 12 and 17 share this branch. The id and password come from the request's
            // params rather than from the text fields. Each is encrypted with the default key and
            // committed in its own edit.
            case 12:
            case 17:
                String memberId = result.getParams().get("jr_kyushu_web_id");
                String password = result.getParams().get("password");
                try {
                    prefs.edit().putString("jr_kyushu_web_id", CryptoUtils.encryptWithDefaultKey(memberId)).commit();
                    prefs.edit().putString("password", CryptoUtils.encryptWithDefaultKey(password)).commit();
                } catch (Exception e) {
                    // A failure to encrypt or store is only printed, and locating still starts
                    // below.
                    e.printStackTrace();
                }
                // Every outcome ends in a send: a found location is passed on, status 0 makes the
                // locator retry, and any other status or an error sends the default location.
                locator.startLocating(this, new GpsLocator.LocationCallback() {
                    @Override
                    public void onLocation(Location result) {
                        presenter.sendLocation(result);
                    }

                    @Override
                    public void onStatus(int code) {
                        if (code == 0) {
                            locator.retryLocate();
                        } else {
                            presenter.sendDefaultLocation();
                        }
                    }

                    @Override
                    public void onError(int error) {
                        presenter.sendDefaultLocation();
                    }
                }, 3);
                break;

            case 30:
                // Static flags decide which screens are reset. When SettingActivity is visible,
                // its layout is reset and AskActivity is closed. Otherwise AskActivity is closed
                // only if it has resumed.
                if (SettingActivity.visible) {
                    SettingActivity.resetLayout();
                    AskActivity.resetAndFinish();
                } else {
                    if(AskActivity.hasResumed){
                        AskActivity.resetAndFinish();
                    }
                }
                // HomeActivity is started only when it is not already resumed, with is_restart set
                // to false. NEW_TASK with CLEAR_TOP clears activities above an existing
                // HomeActivity in its task.
                if (!HomeActivity.isResumed) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("is_restart", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Runs whichever branch was taken above, and then AgreementActivity and this
                // activity are finished as well.
                AskActivity.resetAndFinish();
                AgreementActivity.finishWithReset();
                finish();
                break;
        }
    }
}
