/*
 * Shows a web page in a WebView framed by a title bar and a toolbar with back, forward and
 * reload/stop image buttons, and reacts to particular URLs the page navigates to. Depending on the
 * URL, it finishes the activity, saves terms version data, starts login or registration, or opens
 * a mail app. The URL and optional request headers come from the launching intent.
 * TermsWebViewClient drives each page load: it hides the WebView behind a mask, updates the
 * buttons and title, and arms a 30-second timer that onPageFinished cancels. Errors while offline
 * show a dialog whose dismissal reloads, and a notice popup may appear after the enter animation
 * until it is acknowledged.
 */
package jp.co.selsato.jrqapp.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.dialog.ConfirmDialog;
import app.dialog.HowToDialog;
import app.net.ApiResult;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.selsato.jrqapp.R;

import org.json.JSONObject;

/**
 * QP規約表示用WebViewクラス
 */
public class QpTermsWebActivity extends BaseActivity {
    /**
     * The single page view; every button action, timer callback and error dialog acts on this
     * instance, assigned in onCreate.
     */
    private WebView webView;
    /**
     * Covers the content during loads: shown in onPageStarted and hidden in onPageFinished only
     * while pageLoading is true, so after a network error the mask stays up.
     */
    private View maskView;
    //アクションの分類
    final int actionTypeClose = 0, actionTypeBack = 1, actionTypeNext = 2,
            actionTypeRefresh = 3 , actionTypeStop = 4 , actionTypeExtra = 5;

    //操作ボタン
    private ImageView reloadButton, backButton, nextButton;
    //ページタイトル
    private TextView titleText;
    //ロードフラッグ
    private Boolean pageLoading = false;
    /** 読み込まれたURL */
    private String url = "";
   
    /** 読み込みタイムアウト時間（ミリ秒） */
    private final int timeoutMillis = 30000;

    /**
     * Offline-error dialog, built in onCreate and rebuilt lazily if null; closing it in any way
     * reloads the WebView.
     */
    private ConfirmDialog reloadDialog;
    /**
     * Read from the PREF_KIYAKU_VERSION_3 extra (default 0) and written to the PREF_KIYAKU_VERSION
     * preference when the page navigates to SpAppTransitionBackAction.do.
     */
    private int termsVersion = 0;
    /**
     * Read from the PREF_QP_TERMS_VERSION extra (default 0) and stored per user in the
     * PREF_KEY_SPQTV JSON preference on that same navigation.
     */
    private int termsSequence = 0;
    /**
     * A java.util.Timer cannot be scheduled again after cancel(), so onPageStarted replaces it
     * with a new instance on every page start. onCreate creates the first one and onDestroy
     * cancels whichever is current.
     */
    private Timer timer;
    /**
     * Set from the PREF_QP_TERMS_FLAG_FROM_JR_LOGIN extra, false when absent.
     */
    private boolean notifyOnFinish = false;

    /**
     * Gives an image button a pressed image and fires its action on a release that ends a valid
     * press. Presses that begin within holdDelayMillis of the last fired action are ignored. Each
     * update*Button call installs a fresh instance, whose pressTime of 0 lets the first press
     * through at once.
     */
    class ButtonTouchListener implements View.OnTouchListener{
        long pressTime = 0l;
        boolean pressed = false;
        int buttonType;
        final int holdDelayMillis = 1500;
        View pressedView = null;


        public ButtonTouchListener(int buttonType) {
            this.buttonType = buttonType;
        }

        /**
         * Maps an action type to the matching WebView call or to finish(); a type with no case
         * does nothing.
         */
        private void performAction(int type) {
            switch (type) {
                case actionTypeClose: {
                    finish();
                    break;
                }

                case actionTypeBack: {
                    webView.goBack();
                    break;
                }

                case actionTypeNext: {
                    webView.goForward();
                    break;
                }

                case actionTypeRefresh: {
                    webView.reload();
                    break;
                }

                case actionTypeStop: {
                    webView.stopLoading();
                    break;
                }
            }
        }

        /**
         * Always returns true so the view keeps receiving MOVE, UP and CANCEL after DOWN. DOWN
         * arms pressed and shows the pressed image. MOVE outside the bounds or CANCEL disarms it
         * and restores the normal image. UP fires the action only if the press is still armed.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView view = ((ImageView)v);
            switch (event.getAction()) {
                // A cancelled gesture restores the normal image without firing anything.
                case MotionEvent.ACTION_CANCEL:{
                    pressed = false;
                    switch (this.buttonType) {
                        case actionTypeBack: {
                            view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_back.png", 0));
                            break;
                        }
                        case actionTypeNext: {
                            view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_next.png", 0));
                            break;
                        }
                        case actionTypeClose: {
                            view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_close.png", 0));
                            break;
                        }
                        case actionTypeStop: {
                            view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "reserve/load_cancel.png", 0));
                            break;
                        }
                        case actionTypeRefresh: {
                            view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_refresh.png", 0));
                            break;
                        }
                        default: {
                            view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "", 0));
                            break;
                        }
                    }

                    break;
                }

                case MotionEvent.ACTION_UP:{
                    // Only a press armed on DOWN and never disarmed fires; a drag that leaves the
                    // button and comes back does not re-arm it.
                    if (pressed) {
                        pressed = false;
                        // Recording the release time starts the hold delay that the next
                        // ACTION_DOWN checks.
                        pressTime = System.currentTimeMillis();
                        pressedView = view;
                        switch (this.buttonType) {
                            case actionTypeBack: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_back.png", 0));
                                break;
                            }
                            case actionTypeNext: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_next.png", 0));
                                break;
                            }
                            case actionTypeClose: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_close.png", 0));
                                break;
                            }
                            case actionTypeStop: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "reserve/load_cancel.png", 0));
                                break;
                            }
                            case actionTypeRefresh: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_refresh.png", 0));
                                break;
                            }
                            default: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "", 0));
                                break;
                            }
                        }


                        // The image is reset before the action runs; back and forward then start a
                        // navigation whose page callbacks install fresh listeners on these
                        // buttons.
                        performAction(buttonType);
                    }

                    break;
                }

                case MotionEvent.ACTION_MOVE:{
                    // Coordinates are relative to the view, so a value below 0 or beyond the width
                    // or height means the finger has left the button; on a 100x60 button an x of
                    // 105 disarms it.
                    if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
                        pressed = false;
                        switch (this.buttonType) {
                            case actionTypeBack: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_back.png", 0));
                                break;
                            }
                            case actionTypeNext: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_next.png", 0));
                                break;
                            }
                            case actionTypeClose: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_close.png", 0));
                                break;
                            }
                            case actionTypeStop: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "reserve/load_cancel.png", 0));
                                break;
                            }
                            case actionTypeRefresh: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_refresh.png", 0));
                                break;
                            }
                            default: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "", 0));
                                break;
                            }
                        }
                    }

                    break;
                }

                case MotionEvent.ACTION_DOWN:{
                    // Example: an action fires at t=10000 ms. A DOWN at 11000 ms gives 1000, not
                    // over 1500, so the press is ignored and the following UP does nothing; a DOWN
                    // at 11600 ms gives 1600 and arms the press.
                    if ((System.currentTimeMillis() - pressTime) > holdDelayMillis) {
                        pressed = true;
                        // For the pressed look, back, next and refresh reuse their disabled
                        // images, close uses its _on image, and stop keeps its single image.
                        switch (this.buttonType) {
                            case actionTypeBack: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_back_disable.png", 0));
                                break;
                            }
                            case actionTypeNext: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_next_disable.png", 0));
                                break;
                            }
                            case actionTypeClose: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_close_on.png", 0));
                                break;
                            }
                            case actionTypeStop: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "reserve/load_cancel.png", 0));
                                break;
                            }
                            case actionTypeRefresh: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "webview/webview_refresh_disable.png", 0));
                                break;
                            }
                            default: {
                                view.setImageBitmap(BitmapUtils.loadAssetFit(view.getContext(), "", 0));
                                break;
                            }
                        }
                    }

                    break;
                }
            }
            return true;
        }
    }

    /**
     * Switches the reload button between reload and stop modes. It is called with stop when a page
     * starts and with refresh when it finishes, except for /rail/smart/ URLs. Each call installs a
     * new listener, discarding any pending hold delay.
     */
    public void updateReloadStopButton(int type) {
        if (type == actionTypeRefresh) {
            reloadButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_refresh.png", 0));
            reloadButton.setOnTouchListener(new ButtonTouchListener(actionTypeRefresh));
        }
        else if (type == actionTypeStop) {
            reloadButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "reserve/load_cancel.png", 0));
            reloadButton.setOnTouchListener(new ButtonTouchListener(actionTypeStop));
        }
    }

    /**
     * Disabling removes the touch listener entirely, so touches on the greyed button go unhandled
     * rather than being ignored by the listener.
     */
    public void updateBackButton(boolean enabled) {
        if (enabled) {
            backButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_back.png", 0));

            backButton.setOnTouchListener(new ButtonTouchListener(actionTypeBack));

        }
        else {
            backButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_back_disable.png", 0));
            backButton.setOnTouchListener(null);

        }
    }

    /**
     * Used to grey out all navigation for /rail/smart/ pages and to re-enable it before other
     * navigations.
     */
    public void updateNavButtons(boolean enable) {
        updateBackButton(enable);
        updateNextButton(enable);
        updateReloadButton(enable);
    }

    public void updateNextButton(boolean enabled) {
        if (enabled) {
            nextButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_next.png", 0));
            nextButton.setOnTouchListener(new ButtonTouchListener(actionTypeNext));
        }
        else {
            nextButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_next_disable.png", 0));
            nextButton.setOnTouchListener(null);
        }
    }

    /**
     * Replaces any previous reloadDialog; its dismiss listener reloads the page however the dialog
     * is closed.
     */
    public void createReloadDialog() {
        reloadDialog = new ConfirmDialog(this, "", false ,  AppMessages.radioAdvice);
        reloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView.reload();
            }
        });
    }

    /**
     * Same pattern as updateBackButton, applied to the reload button in its refresh mode.
     */
    public void updateReloadButton(boolean enabled) {
        if (enabled) {
            reloadButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_refresh.png", 0));
            reloadButton.setOnTouchListener(new ButtonTouchListener(actionTypeRefresh));

        }
        else {
            reloadButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_refresh_disable.png", 0));
            reloadButton.setOnTouchListener(null);
        }
    }

    /**
     * Builds the notice dialog in code: a header frame with a centred bold title, then a body
     * frame holding a vertical ScrollView column topped by the caution image. While PREF_KEY_SPICG
     * is false, the close button is hidden and the kakunin button, which saves that flag, is the
     * only control that closes it.
     */
    public void showNoticePopup() {
        final HowToDialog dialog = new HowToDialog();

        //Main LinearLayout

        final LinearLayout popupLayout = new LinearLayout(this);
       LinearLayout.LayoutParams params;
        popupLayout.setOrientation(LinearLayout.VERTICAL);

        //Static header

        FrameLayout headerFL =  new FrameLayout(this);

        // This bitmap's pixel width and height become the header frame's layout size when it is
        // added to popupLayout.
        Bitmap headerBitmap = BitmapUtils.loadAssetFit(this, "present/Presentdetail_back_head.png", 0);
        headerFL.setBackground(new BitmapDrawable(getResources(), headerBitmap));

        //Header title

        TextView headerTitle = new TextView(this);

        headerTitle.setText("ご利用上の注意事項");
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(30));
        headerTitle.setTextColor(Color.WHITE);
        headerTitle.setTypeface(null, Typeface.BOLD);

        FrameLayout.LayoutParams headerTitleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

        headerFL.addView(headerTitle, headerTitleParams);
        // Offsets the title downward by 45 units, scaled with LayoutUtil.widthRatio, inside the
        // header.
        LayoutUtil.setPosition(headerTitle, 0, LayoutUtil.scale(45, LayoutUtil.widthRatio));

        popupLayout.addView(headerFL, new LinearLayout.LayoutParams(headerBitmap.getWidth(), headerBitmap.getHeight()));

        //Body background

        FrameLayout bodyFL = new FrameLayout(this);

        Bitmap bodyBitmap = BitmapUtils.loadAssetFit(this, "present/Presentdetail_back_body.png", 0);
        bodyFL.setBackground(new BitmapDrawable(getResources(), bodyBitmap));

        //Scrollview container

        ScrollView container = new ScrollView(this);

        // The body bitmap's size fixes both the scroll content's layout size and the body frame's
        // layout size, keeping the two in step.
        final int containerWidth = bodyBitmap.getWidth();
        final int containerHeight = bodyBitmap.getHeight();

        LinearLayout containerBody = new LinearLayout(this);
        containerBody.setOrientation(LinearLayout.VERTICAL);

        container.addView(containerBody, containerWidth, containerHeight);

        //Add footer padding

        container.setPadding(0, 0, 0, LayoutUtil.scale(23, LayoutUtil.widthRatio));

           //Caution title

        View caution = new View(this);
        Bitmap cautionBitmap = BitmapUtils.loadAssetFit(this, "home/service/caution.png", 0);

        caution.setBackground(new BitmapDrawable(getResources(), cautionBitmap));
        containerBody.addView(caution);

        // While the acknowledgement flag is unset, the close button is hidden and the kakunin
        // button below is added.
        if (!prefs.getBoolean(WebUrls.PREF_KEY_SPICG, false)) {
            dialog.setShowCloseButton(false);
            //Confirm button

            View kakunin = new View(this);
            Bitmap kakuninBitmap = BitmapUtils.loadAssetFit(this, "home/service/kakunin.png", 0);

            kakunin.setBackground(new BitmapDrawable(getResources(), kakuninBitmap));

            kakunin.setOnTouchListener(new app.checkin.touch.ButtonTouchListener(new app.checkin.touch.ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View v) {
                    // commit() writes synchronously, so the flag is stored before the dialog goes
                    // away and onEnterAnimationEnd no longer shows the popup on later visits.
                    prefs.edit().putBoolean(WebUrls.PREF_KEY_SPICG, true).commit();
                    dialog.dismiss();
                }
            }, "home/service/kakunin.png", "home/service/kakunin-on.png", 0));

            // The button is laid out at its bitmap's pixel size, centred horizontally, with scaled
            // margins of 30 above and 40 below.
            params = new LinearLayout.LayoutParams(kakuninBitmap.getWidth(), kakuninBitmap.getHeight());
            params.gravity = Gravity.CENTER_HORIZONTAL;

            containerBody.addView(kakunin, params);
            LayoutUtil.setScaledMargins(kakunin, 0, 30, 0, 40);
        }

        // The ScrollView is 20 scaled units narrower than the body background and only as tall as
        // its content.
        bodyFL.addView(container, new FrameLayout.LayoutParams(containerWidth - LayoutUtil.scale(20, LayoutUtil.widthRatio), FrameLayout.LayoutParams.WRAP_CONTENT));

        popupLayout.addView(bodyFL, new LinearLayout.LayoutParams(containerWidth, containerHeight));

        //Set content view

        dialog.setDismissOnStop(false);
        dialog.setView(popupLayout);

        // Shown through the fragment manager under the tag "noticePopup".
        dialog.show(getFragmentManager(), "noticePopup");
    }

    /**
     * Reads the URL and terms values from the intent, wires up the WebView and buttons, then loads
     * the page with optional headers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
      
        webView = (WebView) findViewById(R.id.webView);
        this.titleText = (TextView) findViewById(R.id.page_title_tv);

        //URLを取得
        url = getIntent().getStringExtra("linkURL");
        //取得したURLが空っぽだったら戻る
        if( url == null ) {
            // A missing linkURL extra ends the activity immediately, before the timer is created;
            // the null check in onDestroy covers this early exit.
            finish();
            return;
        }

        this.suppressResume = true;
        this.setFinishResult();
        startType = WebUrls.REQUEST_CODE_7;

        // Both terms values default to 0 when the extras are missing; they are used only when the
        // page later reaches SpAppTransitionBackAction.do.
        this.termsVersion = getIntent().getIntExtra(WebUrls.PREF_KIYAKU_VERSION_3, 0);
        this.termsSequence = getIntent().getIntExtra(WebUrls.PREF_QP_TERMS_VERSION, 0);
        this.notifyOnFinish = getIntent().getBooleanExtra(WebUrls.PREF_QP_TERMS_FLAG_FROM_JR_LOGIN, false);

        //JavaScript有効化
        webView.getSettings().setJavaScriptEnabled(true);
        // Every navigation, error and URL interception below passes through TermsWebViewClient.
        webView.setWebViewClient(new TermsWebViewClient(this));

        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(36));
        this.titleText.setTextColor(Color.WHITE);
        LayoutUtil.setScaledWidth(this.titleText, 550);

        // First load timer; onPageStarted cancels and replaces it for every page.
        timer = new Timer();

        backButton = (ImageView) this.findViewById(R.id.back_iv);
        nextButton = (ImageView) this.findViewById(R.id.forward_iv);
        reloadButton = (ImageView) this.findViewById(R.id.reload_iv);
        maskView = this.findViewById(R.id.mask_view);

        LayoutUtil.setScaledPosition(backButton, 20, 0);
        LayoutUtil.setScaledPosition(nextButton, 150, 0);
        LayoutUtil.setScaledMargins(reloadButton, 0, 0, 20, 0);

        // Back and forward start disabled because there is no history yet; onPageFinished later
        // sets them from canGoBack and canGoForward.
        updateBackButton(false);
        updateNextButton(false);
        updateReloadButton(true);

        // Headers go only with this first load; later navigations are reloaded through
        // view.loadUrl(url) in shouldOverrideUrlLoading without them.
        HashMap<String, String> extraHeaders = new HashMap<>();

        // userHash is sent only for a non-empty auth code, and actionParam only when that extra is
        // present and non-empty.
        if (!userData.getAuthCode().isEmpty()) {
            extraHeaders.put("userHash", userData.getAuthCode());
        }

        String actionParam = getIntent().getStringExtra("actionParam");

        if (actionParam != null && !actionParam.isEmpty()) {
            extraHeaders.put("actionParam", actionParam);
        }

        // For /rail/smart/ pages all three buttons are disabled. The settings are first set false,
        // then set to the same values as the else branch, so both branches end with overview mode,
        // wide view port, initial scale 1 and built-in zoom.
        if (url.contains("/rail/smart/")) {
            updateNavButtons(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setInitialScale(1);
            webView.getSettings().setBuiltInZoomControls(true);
        }
        else {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setInitialScale(1);
            webView.getSettings().setBuiltInZoomControls(true);
        }

        String currentAgent = webView.getSettings().getUserAgentString();
        String updatedAgent;

        // The appended agent replaces the default only when it differs; either way currentAgent is
        // applied before the first load.
        if (!currentAgent.equals((updatedAgent = AppUtils.appendAgentInfo(currentAgent)))) {
            currentAgent = updatedAgent;
        }

        webView.getSettings().setUserAgentString(currentAgent);
        // When neither header was added, the plain loadUrl overload is used.
        if (extraHeaders.size() > 0) {
            webView.loadUrl(url, extraHeaders);
        }
        else {
            webView.loadUrl(url);
        }

        this.findViewById(R.id.header_fl).setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));
        this.findViewById(R.id.footer_fl).setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_toolbar_bg.png", 0)));

        // Built up front so the error handlers normally find it ready; they recreate it if it is
        // null.
        createReloadDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        trackScreen("webview_jrqpo_term");
    }

    /**
     * Cancels the pending load timeout so its task cannot run after destruction; timer is null
     * only when onCreate exited early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    /**
     * Acts only on request code 30 and ignores all other responses. It resets or finishes the
     * settings and ask screens according to their static flags. It then restarts HomeActivity with
     * NEW_TASK and CLEAR_TOP when that activity isn't resumed, and finishes this activity along
     * with AskActivity and AgreementActivity.
     */
    @Override
    public void handleResponse(ApiResult<String> response) {

        if( response.getRequestCode() == 30 ) {

            //設定画面が表示されている場合
            if( SettingActivity.visible ) {

                SettingActivity.resetLayout();
                AskActivity.resetAndFinish();
            }
            else if( AskActivity.hasResumed ) {
                AskActivity.resetAndFinish();
            }

            if( !HomeActivity.isResumed ) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("is_restart", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            this.setFinishResult();
            AskActivity.resetAndFinish();
            AgreementActivity.finishWithReset();
            finish();
        }
    }

    /**
     * WebViewClientクラス
     */
    class TermsWebViewClient extends WebViewClient {
        /**
         * The context argument is not kept; the client reaches activity state through the
         * enclosing instance.
         */
        public TermsWebViewClient(Context context) {

        }

        /**
         * ページ読み込み完了時にタイトルと操作ボタンを更新する
         * @param view
         * @param url
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // pageLoading is set true at every page start and false only on a network error, so
            // after an error the WebView stays hidden behind the mask.
            if ( pageLoading ){
                //コンテンツを表示させる
                webView.setVisibility(View.VISIBLE);
                //マスクを消す
                maskView.setVisibility(View.GONE);
            }

            // With georgeFlag 1, titles of 9 or more characters are cut to their first 8 plus
            // "..."; the 10-character title ABCDEFGHIJ becomes ABCDEFGH..., while an 8-character
            // title is shown whole.
            if (getIntent().getIntExtra("georgeFlag", 0) == 1 ) {

                String title = webView.getTitle();
                int titleLength = title.length();

                if (titleLength < 9) {
                    titleText.setText(title);
                }
                else {
                    titleText.setText(title.substring(0,8)+"...");
                }
            }
            else {
                titleText.setText(webView.getTitle());
            }
            // Cancelling here stops the 30-second timeout dialog for this load; the next page
            // start creates a new timer.
            try {
                //30秒ロードする処理を消す。
                if ( timer != null){
                    timer.cancel();
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }

            // Outside /rail/smart/ pages the buttons follow the WebView history; on those pages
            // they keep the state updateNavButtons left.
            if (!url.contains("/rail/smart/")) {
                updateBackButton(webView.canGoBack());
                updateNextButton(webView.canGoForward());
                updateReloadStopButton(actionTypeRefresh);
            }
        }

        /**
         * Hides the page behind the mask, switches the reload button to stop, and restarts the
         * load timeout. A redirect chain triggers this repeatedly, and each call drops the
         * previous timer, so only the latest start's 30 seconds count.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            pageLoading = true;

            webView.setVisibility(View.GONE);
            maskView.setVisibility(View.VISIBLE);

            if (!url.contains("/rail/smart/")) {
                updateReloadStopButton(actionTypeStop);
            }

            try {
                //30秒ロードする処理を行う。
                if ( timer != null){
                    timer.cancel();
                }

                // If onPageFinished hasn't cancelled it within timeoutMillis (30000 ms), the task
                // runs on the Timer's own thread, so the WebView and dialog work is posted to the
                // UI thread.
                timer = new Timer();
                timer.schedule(new TimerTask(){

                    @Override
                    public void run() {
                        // A finishing activity gets no timeout dialog.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.stopLoading();
                                    // The stalled load is stopped and a maintenance message shown;
                                    // dismissing it reloads, which starts a new page and a new
                                    // timeout.
                                    AlertDialog.Builder dialog = new ConfirmDialog(QpTermsWebActivity.this, "", false, AppMessages.serverMaintenance);
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            webView.reload();
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    }

                }, timeoutMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Legacy error callback, handled only below API 23. From API 23 the base implementation of
         * the newer overload forwards main-frame errors here, so the version check keeps one error
         * from being handled twice. Negative codes are the WebViewClient ERROR_* connection
         * failures.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String failingUrl, String description) {
            super.onReceivedError(view, errorCode, failingUrl, description);

            if ( Build.VERSION.SDK_INT < 23 && errorCode < 0 ) {
                pageLoading = false;

                // With georgeFlag 1 the activity finishes with showGeorgeAlertDialog put in result
                // instead of offering a reload.
                if (getIntent().getIntExtra("georgeFlag", 0) == 1) {
                    result = new Intent();
                    result.putExtra("showGeorgeAlertDialog", true);
                    finish();
                }
                else {
                    // Online errors end here with only pageLoading cleared; offline, the load is
                    // stopped and the reload dialog shown, with isShowing preventing a second show
                    // on repeated errors.
                    if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                        webView.stopLoading();
                        if (reloadDialog == null) {
                            createReloadDialog();
                        }

                        if (!reloadDialog.isShowing()) {
                            reloadDialog.show();
                        }

                    }
                }
            }
        }

        /**
         * Intercepts in-page navigations. Some action URLs end the activity or trigger saving,
         * login or registration steps, and mailto: links open a mail app. Everything else,
         * including the transition-back URL after its work, is loaded in the same WebView and true
         * is returned.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // All buttons are enabled first, then disabled again for /rail/smart/ targets, so the
            // final state depends only on the target URL.
            updateNavButtons(true);

            if (url.contains("/rail/smart/")) {
                updateNavButtons(false);
            }

            //予約完了処理
            if (url.contains("/rail/smart/consumer/SpAppReserveCompAction.do"))  {
                // These action URLs close the screen; returning false hands the URL back to a
                // WebView whose activity is already finishing.
                finish();
                return false;
            }
            //SP画面から戻る場合
            else if ( url.contains("/rail/smart/consumer/SpAppBackAction.do") || url.contains("/sp/SpAppBack")) {
                finish();
                return false;
            }
            //暫定登録完了処理
            else if ( url.contains(ServerUrls.TEMP_REGIST_COMPLETE_URL) ) {
                // A stored api_key sends the user to LoginActivity and closes this screen; without
                // one, registration starts through the presenter and this screen stays open.
                if ( prefs.contains("api_key") ) {
                    Intent intent = new Intent(QpTermsWebActivity.this, LoginActivity.class);
                    startActivityWithType(WebUrls.REQUEST_CODE_5, intent);

                    finish();
                }
                else {
                    presenter.register();
                }
                return false;
            } else if ( url.contains("/rail/smart/consumer/SpAppReloadBackAction.do") ) {
                // An existing result intent is reused so earlier extras survive; setResult(-1) is
                // RESULT_OK carrying do_reload true.
                if ( QpTermsWebActivity.this.result == null) {
                    QpTermsWebActivity.this.result = new Intent();
                }

                QpTermsWebActivity.this.result.putExtra("do_reload", true);
                QpTermsWebActivity.this.setResult(-1, result);
                finish();
                return false;
            } else if ( url.contains("/rail/smart/consumer/SpAppTransitionBackAction.do") ) {
                try {
                    //バージョンをユーザー単位で保存
                    JSONObject prefsValue = new JSONObject(prefs.getString(WebUrls.PREF_KEY_SPQTV, "{}"));
                    // Versions are kept in one JSON object keyed by the jr_kyushu_web_id
                    // preference, or "default" when it is unset. Stored {"u1":2} with key u1 and
                    // termsSequence 3 becomes {"u1":3}, and other keys are kept.
                    String key = prefs.getString("jr_kyushu_web_id", "default");
                    prefsValue.put(key, termsSequence);
                    AppUtils.setStringPreference(QpTermsWebActivity.this, WebUrls.PREF_KEY_SPQTV, prefsValue.toString());

                    //バージョン情報
                    AppUtils.setIntPreference(QpTermsWebActivity.this, WebUrls.PREF_KIYAKU_VERSION, QpTermsWebActivity.this.termsVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure to save aborts with a RuntimeException rather than carrying on
                    // as if the version had been stored.
                    throw new RuntimeException("Error when saving QP terms version");
                }

                if ( QpTermsWebActivity.this.result == null) {
                    QpTermsWebActivity.this.result = new Intent();
                }

                // Unlike the other action URLs this branch doesn't return, so after
                // requestLocation() the URL falls through to the mailto check and is then loaded
                // in the WebView.
                QpTermsWebActivity.this.result.putExtra(WebUrls.PREF_QP_TERMS_BACK_FLAG, true);
                QpTermsWebActivity.this.requestLocation();
            }

            //メーラー
            if ( url.startsWith("mailto:") ) {
                // The mail body leaves blank lines for the message, then adds the user id, app
                // version and Android release below a separator.
                String body = "お問い合わせ内容を入力してください。\n\n\n\n\n\n" +
                        "---------\n以下、お問い合わせに必要な情報です。削除しないようお願いいたします。\n" +
                        "アプリID：" + userData.getUserId() + "\n" +
                        "アプリVer：" + WebUrls.APP_VERSION + "\n" +
                        "OS情報：" + "Android　" + Build.VERSION.RELEASE;
                try {

                    // The body is URL-encoded as UTF-8 and joined with & when the mailto URL
                    // already has a query, otherwise with ?; mailto:x?subject=a becomes
                    // mailto:x?subject=a&body=....
                    Intent i = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url + (url.contains("?") ? "&" : "?") + "body=" + URLEncoder.encode(body, "UTF-8")));
                    startActivity(i);
                } catch (Exception e) {
                    // A failure to start a mail app, such as no app handling ACTION_SENDTO, is
                    // only logged.
                    e.printStackTrace();
                }

                // Returning true stops the WebView from trying to load the mailto: URL itself.
                return true;
            }

            // Loading manually and returning true keeps navigation inside this WebView, without
            // the first load's extra headers.
            view.loadUrl(url);
            return true;
        }

        /**
         * Used from API 23 and called for sub-resources as well as the main frame, so any failed
         * resource with a negative code gets the same handling as the legacy callback.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // The base implementation forwards main-frame errors to the legacy overload, where the
            // SDK check stops them from being handled a second time.
            super.onReceivedError(webView, request, error);

            if (Build.VERSION.SDK_INT >= 23 && error.getErrorCode() < 0) {
                pageLoading = false;

                if (getIntent().getIntExtra("georgeFlag", 0) == 1) {
                    result = new Intent();
                    result.putExtra("showGeorgeAlertDialog", true);
                    finish();
                }
                else {
                    if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                        webView.stopLoading();
                        if (reloadDialog == null) {
                            createReloadDialog();
                        }

                        if (!reloadDialog.isShowing()) {
                            reloadDialog.show();
                        }

                    }
                }
            }
        }
    }

    /**
     * Shows the notice popup only when georgeFlag is 1 and the PREF_KEY_SPICG flag has not yet
     * been saved by the kakunin button.
     */
    @Override
    protected void onEnterAnimationEnd() {
        if (getIntent().getIntExtra("georgeFlag", 0) == 1 && !prefs.getBoolean(WebUrls.PREF_KEY_SPICG, false)) {
            showNoticePopup();
        }
    }
}
