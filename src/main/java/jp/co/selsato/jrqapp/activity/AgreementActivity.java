/*
 * Shows the terms-of-use screen with a button that opens the terms and, outside QP mode, a button
 * to agree. Launch extras set the mode: the QP flag picks which terms page opens and which screen
 * name is tracked, and a non-zero kiyaku version is copied into the result and sets
 * suppressResume. Agreeing with force_return set starts locating and sends the location through
 * the presenter; a later response with request code 30 then leads to HomeActivity. Without
 * force_return, agreeing opens AskActivity and its reply arrives in onActivityResult. The static
 * activeInstance lets finishWithReset close the screen from elsewhere.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.location.GpsLocator;
import app.net.ApiResult;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

public class AgreementActivity extends BaseActivity {
    /**
     * Holds the open screen so finishWithReset can close it from outside; set in onCreate,
     * cleared in onDestroy.
     */
    static BaseActivity activeInstance;
    /**
     * Read from the force_return extra; when true, agreeing sends a location instead of opening
     * AskActivity, and Back stores the finish result before closing.
     */
    private boolean forceReturn;
    /**
     * Terms version from the launch extra; 0 means none was given, so nothing is stored in the
     * result or in preferences.
     */
    private int kiyakuVersion = 0;
    /**
     * Passed unchanged to QpTermsWebActivity under the QP terms version key.
     */
    private int navMode = 0;
    /**
     * When true, only the first button is wired, and it opens the QP terms page.
     */
    private boolean qpMode = false;

    // Closes the open agreement screen and asks the caller to rebuild its layout.
    public static void finishWithReset() {
        try {
            BaseActivity baseActivity = activeInstance;
            if (baseActivity != null) {
                // result may still be null at this point, so it is created before the reset flag
                // is added.
                if (baseActivity.result == null) {
                    baseActivity.result = new Intent();
                }
                activeInstance.result.putExtra("is_reset_layout", true);
                activeInstance.finish();
                // Cleared so a second call does nothing until another screen is created.
                activeInstance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 999 is the AskActivity launch and -1 is Activity.RESULT_OK. This screen closes
        // only when that reply carries the back flag, and the result then has is_finish set to
        // false.
        if (requestCode == 999 && resultCode == -1 && intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.getBoolean(WebUrls.PREF_QP_TERMS_BACK_FLAG, false)) {
                // The flag is also written into the incoming intent, which super.onActivityResult
                // receives below.
                intent.putExtra("is_finish", false);
                if (this.result == null) {
                    this.result = new Intent();
                }
                this.result.putExtra("is_finish", false);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before anything else so finishWithReset can reach this screen while it is open.
        activeInstance = this;
        this.forceReturn = getIntent().getBooleanExtra("force_return", false);
        this.qpMode = getIntent().getBooleanExtra(WebUrls.PREF_QP_TERMS_FLAG, false);
        int intExtra = getIntent().getIntExtra(WebUrls.PREF_KIYAKU_VERSION_3, 0);
        this.kiyakuVersion = intExtra;
        // For example, a launch value of 2 is stored in kiyakuVersion, put into the result under
        // the same key, and sets suppressResume. A value of 0 leaves the result and suppressResume
        // untouched.
        if (intExtra != 0) {
            if (this.result == null) {
                this.result = new Intent();
            }
            this.result.putExtra(WebUrls.PREF_KIYAKU_VERSION_3, this.kiyakuVersion);
            this.suppressResume = true;
        }
        this.navMode = getIntent().getIntExtra(WebUrls.PREF_QP_TERMS_VERSION, 0);
        setContentView(R.layout.activity_terms);
        ((TextView) findViewById(R.id.textView)).setText(AppMessages.appTermsConsent);
        ((TextView) findViewById(R.id.textView)).setTextSize(0, LayoutUtil.scaledSize(34));
        LayoutUtil.setMargins(findViewById(R.id.textView), 0, 0, 0, 100);
        findViewById(R.id.termsIV1).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "term/term_of_use_btn01.png", this.metrics, 0)));
        findViewById(R.id.termsIV1).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                // Outside QP mode the button opens the standard terms in WebActivity. In QP mode
                // it first stores the finish result, then opens QpTermsWebActivity with the
                // migration action and the launch values.
                if (!AgreementActivity.this.qpMode) {
                    // Analytics events are skipped until the is_booted preference is true.
                    if (AgreementActivity.this.prefs.getBoolean("is_booted", false)) {
                        AgreementActivity.this.logContentWithName("jrqapp_term", "pushbutton", "displayTerm");
                    }
                    Intent intent = new Intent(AgreementActivity.this, WebActivity.class);
                    intent.putExtra("linkURL", ServerUrls.USE_AGREEMENT_URL);
                    AgreementActivity.this.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                    return;
                }
                if (AgreementActivity.this.prefs.getBoolean("is_booted", false)) {
                    AgreementActivity.this.logContentWithName("jrqpo_term", "pushbutton", "displayTerm");
                }
                AgreementActivity.this.setFinishResult();
                Intent intent2 = new Intent(AgreementActivity.this, QpTermsWebActivity.class);
                intent2.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL);
                intent2.putExtra("actionParam", "migration");
                intent2.putExtra(WebUrls.PREF_QP_TERMS_VERSION, AgreementActivity.this.navMode);
                intent2.putExtra(WebUrls.PREF_KIYAKU_VERSION_3, AgreementActivity.this.kiyakuVersion);
                intent2.putExtra(WebUrls.PREF_QP_TERMS_FLAG, true);
                AgreementActivity.this.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent2);
            }
        }, "term/term_of_use_btn01.png", "term/term_of_use_btn01_on.png", 0));
        // Only non-QP mode wires the agree button; QP mode skips to tracking its own screen name.
        if (!this.qpMode) {
            if (this.prefs.getBoolean("is_booted", false)) {
                trackScreen("jrqapp_term");
            }
            LayoutUtil.setPosition(findViewById(R.id.termsIV2), 0, 40);
            findViewById(R.id.termsIV2).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "term/term_of_use_btn02.png", this.metrics, 0)));
            findViewById(R.id.termsIV2).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (AgreementActivity.this.prefs.getBoolean("is_booted", false)) {
                        AgreementActivity.this.logContentWithName("jrqapp_term", "pushbutton", "startToUse");
                    }
                    // Agreement is saved before either branch runs, so it stays saved whether
                    // locating or AskActivity follows.
                    AppUtils.setBooleanPreference(AgreementActivity.this, "is_agree", true);
                    if (AgreementActivity.this.forceReturn) {
                        // The terms version is saved to preferences only when one was passed in.
                        if (AgreementActivity.this.kiyakuVersion != 0) {
                            AppUtils.setIntPreference(AgreementActivity.this, "kiyaku_version", AgreementActivity.this.kiyakuVersion);
                        }
                        AgreementActivity.this.locator.startLocating(AgreementActivity.this, new GpsLocator.LocationCallback() {
                            @Override
                            public void onStatus(int i) {
                                // Any status report falls back to sending the default location.
                                AgreementActivity.this.presenter.sendDefaultLocation();
                            }

                            @Override
                            public void onLocation(Location location) {
                                AgreementActivity.this.presenter.sendLocation(location);
                            }

                            @Override
                            public void onError(int i) {
                                // Error code 0 retries the locate; any other code sends the
                                // default location instead.
                                if (i == 0) {
                                    AgreementActivity.this.locator.retryLocate();
                                } else {
                                    AgreementActivity.this.presenter.sendDefaultLocation();
                                }
                            }
                        }, 3);
                        return;
                    }
                    // Ask the next question; the result is handled in onActivityResult.
                    Intent intent = new Intent(AgreementActivity.this, AskActivity.class);
                    AgreementActivity.this.startActivityForResult(intent, 999);
                }
            }, "term/term_of_use_btn02.png", "term/term_of_use_btn02_on.png", 0));
            // The return keeps the QP screen name from also being tracked.
            return;
        }
        trackScreen("jrqpo_term");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field is cleared only if it still points here, so a newer screen opened
        // meanwhile keeps its reference.
        if (activeInstance == this) activeInstance = null;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK. Every key, Back included, returns false, so each one is
        // reported as not handled here.
        if (i == 4) {
            isActive = false;
            if (this.forceReturn) {
                setFinishResult();
                finish();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void handleResponse(ApiResult<String> apiResult) {
        // Only request code 30 is acted on; every other response is ignored.
        if (apiResult.getRequestCode() == 30) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("is_restart", false);
            // 335544320 equals FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_CLEAR_TOP, so activities
            // above an existing HomeActivity are cleared.
            intent.setFlags(335544320);
            setFinishResult();
            startActivity(intent);
            finish();
        }
    }
}
