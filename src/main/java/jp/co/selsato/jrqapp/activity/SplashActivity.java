/*
 * Splash screen that fades in a logo, then slides a randomly chosen train image across the screen.
 * When that animation ends, it routes the user by stored flags, checked in order: introduction
 * seen, terms agreed, and already booted. For a booted user, it waits for both the animation end
 * (startupReady) and an API response with request code 30 (dataReady). Whichever of the two
 * arrives second starts HomeActivity, and both checks run inside a lock on the main looper. After
 * starting the next screen, each route opens any scheme or notification URL captured in onCreate
 * on top of it, then finishes.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import app.checkin.constants.WebUrls;
import app.net.ApiResult;
import app.util.AppUtils;
import app.util.BitmapUtils;

import java.util.Random;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.view.AnimatedBitmapView;

/**
 * Splash screen activity
 */
public class SplashActivity extends BaseActivity implements AnimatedBitmapView.OnFinishAnimationListener {

    /**
     * Set when the animation ends on the booted path; handleResponse checks it before starting
     * HomeActivity.
     */
    private boolean startupReady = false;
    /**
     * Set by the request code 30 response; goToNextScreen checks it before starting HomeActivity.
     */
    private boolean dataReady = false;
    private boolean hasNotification = false;
    private boolean hasScheme = false;
    /**
     * Copied into wasRestarted in onResume. It is set by responses, errors and the maintenance
     * dialog, and cleared by onDataReady or when navigation starts.
     */
    private boolean loading = false;
    private String schemeUrl = "";
    private String notificationUrl = "";

    /**
     * Open scheme URL
     */
    private void openSchemeUrl() {
        // Called after the next screen has been started, so the scheme or notification page is
        // launched on top of it. A missing or empty URL opens nothing.
        String url = hasScheme ? schemeUrl : hasNotification ? notificationUrl : null;
        // If both flags are set, the scheme URL takes precedence over the notification URL.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("linkURL", url);
            startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
        }
    }

    @Override
    public void showMaintenanceDialog(String title, String message) {
        // A resume while the maintenance dialog is showing counts as a restart, and the presenter
        // shows no loading dialog over it.
        loading = true;

        presenter.setShowLoadingDialog(false);
        super.showMaintenanceDialog(title, message);
    }

    @Override
    protected void onDialogDismissed() {
        // Dismissing a dialog ends the splash screen through finishActivity.
        finishActivity();
    }

    @Override
    public void onDataReady() {
        loading = false;
    }

    /**
     * Get the bitmap for the train image seen during the splash screen animation.
     * @return the bitmap
     */
    public Bitmap pickSplashBitmap() {
        // randomly pick between two train images
        int trainChoice = new Random().nextInt(2) == 0 ? 0 : 1;
        // nextInt(2) returns 0 or 1 with equal odds, so each image is picked about half the time.
        if (trainChoice == 0) {
            return BitmapUtils.loadAssetFitMetrics(this, "splash/splash_sinkansen.png", metrics, 0);
        } else {
            return BitmapUtils.loadAssetFitMetrics(this, "splash/splash_sinkansen_700.png", metrics, 0);
        }
    }

    public void goToNextScreen() {
        // The UDID is generated only when the key is missing, so later launches keep the first
        // value.
        if (!prefs.contains("udid")) {
            // On first run, create and save a UDID for this device
            AppUtils.setStringPreference(this, "udid",  AppUtils.generateUuid());
        }

        boolean intro = prefs.getBoolean("introduction", false);
        if (intro) {
            boolean terms = prefs.getBoolean("is_agree", false);
            if (terms) {
                if (prefs.getBoolean("is_booted", false)) {
                    // Shares its lock with handleResponse, so recording this flag and checking the
                    // other happen together. Whichever side arrives second starts HomeActivity;
                    // the first only records its flag.
                    synchronized (getMainLooper()) {
                        startupReady = true;
                        if (dataReady) {
                            loading = false;
                            // Start the HomeActivity
                            Intent intent = new Intent(this, HomeActivity.class);
                            // Only the HomeActivity route clears the activities above it and
                            // starts it as a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            openSchemeUrl();
                            finishLaunch();
                            finish();
                        }
                    }
                } else {
                    loading = false;
                    // Start the AskActivity
                    Intent intent = new Intent(this, AskActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    openSchemeUrl();
                    finishLaunch();
                    finish();
                }
            } else {
                loading = false;
                // Start the AgreementActivity to accept terms
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                openSchemeUrl();
                finishLaunch();
                finish();
            }
        } else {
            loading = false;
            // Start the first run tutorial
            Intent intent = new Intent(this, IntroductionActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            openSchemeUrl();
            finishLaunch();
            finish();
        }
    }

    private void finishLaunch() {
    }

    @Override
    public void onFinish() {
        goToNextScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestLocation runs only for request 999 with RESULT_OK, non-null data and extras, and
        // a non-zero kiyaku_version. If any check fails, it is skipped. The superclass still
        // receives every result.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        int dataMode = extras.getInt("kiyaku_version", 0);
                        if (dataMode != 0) {
                            requestLocation();
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BitmapUtils.pruneInvalidImages(this);

        // finish only schedules teardown; the rest of onCreate still runs.
        if (BaseActivity.isActive) {
            finish();
        }

        // If this activity is being launched from a scheme intent, store the web
        // address of the intent for later presentation.
        hasScheme = getIntent().getBooleanExtra("scheme", false);
        if (hasScheme) {
            schemeUrl = getIntent().getStringExtra("scheme_url");
        }

        // If this activity is being launched from a notification click, store the destination
        // address
        hasNotification = getIntent().getBooleanExtra("notification", false);
        if (hasNotification) {
            notificationUrl = getIntent().getStringExtra("notification_url");
        }

        setContentView(R.layout.activity_splash);

        // Turns off the presenter's progress indicator and loading dialog, and the locator's
        // progress, while the splash is showing.
        presenter.setShowProgress(false);

        presenter.setShowLoadingDialog(false);

        locator.setProgressEnabled(false);

        findViewById(R.id.imageView).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "splash/splash_back.png", 0)));
        findViewById(R.id.logo_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(this, "splash/splash_logo.png", metrics, 0)));

        // The train bitmap is scaled by height, and its row is given exactly that height at full
        // width.
        final Bitmap bitmap = BitmapUtils.scaleToHeight(pickSplashBitmap(), metrics);
        final LinearLayout logoLL = (LinearLayout) findViewById(R.id.logo_ll);
        LinearLayout.LayoutParams trainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bitmap.getHeight());
        final AnimatedBitmapView animatedView = new AnimatedBitmapView(this, bitmap);
        animatedView.setOnFinishAnimationListener(this);
        animatedView.setLayoutParams(trainParams);
        logoLL.addView(animatedView);

        // The logo fades in over 500 ms after a 1000 ms delay and stays visible. The train then
        // moves from one bitmap width off the left edge to the screen width. For example, a 400 px
        // wide image on a 1080 px screen moves from -400 to 1080.
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(500);
        alphaAnim.setStartOffset(1000);
        alphaAnim.setFillAfter(true);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedView.startAnimation(bitmap.getWidth() * -1, metrics.widthPixels, 2.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        findViewById(R.id.logo_iv).startAnimation(alphaAnim);

        // The same three flags that lead goToNextScreen to wait for data trigger requestLocation
        // here, so that request starts while the animation plays.
        boolean intro = prefs.getBoolean("introduction", false);
        if (intro) {
            boolean terms = prefs.getBoolean("is_agree", false);
            if (terms) {
                if (prefs.getBoolean("is_booted", false)) {
                    requestLocation();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Set before super.onResume, so the base class sees the current loading state during its
        // own resume.
        wasRestarted = loading;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The launch screen is tracked only after the terms have been agreed.
        if (prefs.getBoolean("is_agree", false)) {
            trackScreen("launch0001");
        }
    }

    @Override
    public void handleResponse(ApiResult<String> result) {
        // Any response marks loading, but only request code 30 counts as the data arriving.
        loading = true;
        if (result.getRequestCode() == 30) {
            synchronized (getMainLooper()) {
                dataReady = true;
                if (startupReady) {
                    loading = false;
                    // Start the HomeActivity
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    openSchemeUrl();
                    finishLaunch();
                    finish();
                }
            }
        }
    }

    @Override
    public void onApiResult(ApiErrorResult errorResult) {
        // Errors also mark loading without setting dataReady, so a booted user's HomeActivity
        // launch keeps waiting.
        loading = true;
    }
}
