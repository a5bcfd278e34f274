/*
 * Shows a web page whose address arrives in the launching intent inside a WebView, with a title
 * bar and a toolbar of close, back, forward and reload buttons that it enables or disables as
 * pages load. PageWebViewClient drives the screen. onPageStarted hides the WebView behind a mask,
 * marks the favorite icon, turns reload into cancel and starts a 30-second timeout. onPageFinished
 * undoes this and refreshes the history buttons. Navigations are routed through
 * shouldOverrideUrlLoading, which either closes the screen on certain paths, hands mail and
 * redirect links to other apps, or reloads the URL itself with a Referer header. Depending on
 * intent flags, users can bookmark pages into one of two persisted favorite lists, and a one-time
 * notice popup can be shown.
 */
package jp.co.selsato.jrqapp.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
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
import app.checkin.touch.ButtonTouchListener;
import app.checkin.touch.DebouncedClickListener;
import app.dialog.ConfirmDialog;
import app.dialog.FavoriteNameDialog;
import app.dialog.HowToDialog;
import app.dialog.StationNameDialog;
import app.net.ApiResult;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.selsato.jrqapp.R;

/**
 * Activity behind the in-app browser. The fields below hold state shared between the setup in
 * onCreate, the WebViewClient callbacks and the toolbar touch listeners.
 */
public class WebActivity extends BaseActivity
{
    /**
     * Points at the live instance so static code can close it. It is set in onCreate and cleared
     * in onDestroy and in finishCurrentInstance.
     */
    private static WebActivity currentInstance;

    /**
     * The single WebView that every button, callback and favorite lookup acts on.
     */
    private WebView webView;

    /**
     * Each entry is a map with "name" and "url" keys. It is loaded in onCreate only when a
     * favorite flag is set and stays null otherwise; findFavoriteIndex then catches the failure
     * and returns -1.
     */
    private ArrayList<HashMap<String,String>> favoriteList;
    /**
     * Holds the load-timeout timer for the current page. onPageStarted cancels it and replaces it.
     * onPageFinished and onDestroy cancel it.
     */
    private Timer refreshTimer;
    /**
     * Built by showErrorDialog and shown by the error callbacks when the device is offline.
     * Dismissing it reloads the page.
     */
    private ConfirmDialog errorDialog;

    /**
     * Copy of the non-empty "actionParam" intent extra. The same value is sent as a request header
     * on the first load.
     */
    private String actionParam;

    /**
     * Last URL seen by onPageStarted or shouldOverrideUrlLoading. The next intercepted navigation
     * sends it as its Referer header.
     */
    private String currentUrl;
    private ImageView closeButton, backButton, forwardButton, reloadButton, favoriteButton, helpButton;
    private TextView titleView;
    private View maskView;
    /**
     * These codes must match the literal 0–4 passed to TouchButtonListener and the numeric cases
     * in its onTouch. performAction maps them to finish, goBack, goForward, reload and
     * stopLoading. Code 5 does nothing.
     */
    final int closeButtonCode = 0;
    final int backButtonCode = 1;
    final int nextButtonCode = 2;
    final int refreshButtonCode = 3;
    final int cancelButtonCode = 4;
    final int spareButtonCode = 5;



    /**
     * Set true by onPageStarted and false by the error handlers. onPageFinished reveals the
     * WebView only while this is true, so after a failed load the mask stays up.
     */
    private Boolean pageLoading = false;
    /**
     * Required start address from the "linkURL" extra. onCreate finishes the activity at once when
     * it is missing.
     */
    private String linkUrl = "";

    /**
     * The timeout is 30 × 1000 = 30000 ms. A page still loading this long after onPageStarted is
     * stopped and a server-maintenance dialog is shown.
     */
    private final int timeoutMillis = 30 * 1000;

    /** 現在動いているインスタンスを強制的に閉じる */
    public static void finishCurrentInstance()
    {
        // Nulling the reference after finishing means a second call does nothing instead of
        // finishing the same instance again.
        if (currentInstance != null)
        {
            currentInstance.finishActivity();
            currentInstance = null;
        }
    }

    /**
     * Linear scan comparing each entry's "url" with the target, returning the first match, so
     * duplicates report the lowest index. If favoriteList is null, or the target is null and the
     * list is non-empty, the exception is caught and -1 is returned.
     */
    public int findFavoriteIndex(String targetUrl)
    {
        try
        {
            for (int i = 0; i < favoriteList.size(); i++)
            {
                String url = favoriteList.get(i).get("url");
                if (targetUrl.equals(url)) {
                    return i;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Swaps the reload slot between refresh (code 3) and cancel (code 4). Each call installs a
     * fresh TouchButtonListener, so any half-finished press state is dropped. Other codes leave
     * the button unchanged.
     */
    public void updateReloadButton(int button)
    {
        if (button == refreshButtonCode)
        {
            reloadButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_refresh.png", 0));
            reloadButton.setOnTouchListener(new TouchButtonListener(3));
        }
        else if(button == cancelButtonCode)
        {
            reloadButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "reserve/load_cancel.png", 0));
            reloadButton.setOnTouchListener(new TouchButtonListener(4));
        }
    }

    /**
     * Enabling shows the normal icon and attaches a listener with the back code. Disabling shows
     * the grey icon and removes the listener, so touches are ignored entirely. The forward, reload
     * and close setters follow the same pattern.
     */
    public void setBackButtonEnabled(boolean enabled)
    {
        if (enabled)
        {
            backButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_back.png", 0));
            backButton.setOnTouchListener(new TouchButtonListener(1));
        }
        else{
            backButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_back_disable.png", 0));
            backButton.setOnTouchListener(null);
        }
    }

    public void setForwardButtonEnabled(boolean enabled)
    {
        if (enabled)
        {
            forwardButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_next.png", 0));
            forwardButton.setOnTouchListener(new TouchButtonListener(2));
        }
        else{
            forwardButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_next_disable.png", 0));
            forwardButton.setOnTouchListener(null);
        }
    }

    public void setReloadButtonEnabled(boolean enabled)
    {
        if (enabled)
        {
            reloadButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_refresh.png", 0));
            reloadButton.setOnTouchListener(new TouchButtonListener(3));
        }
        else{
            reloadButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_refresh_disable.png", 0));
            reloadButton.setOnTouchListener(null);
        }
    }

    /**
     * Toggles back, forward and reload together. It is used to lock navigation on "/rail/smart/"
     * pages and to unlock it for other links.
     */
    public void setNavigationEnabled(boolean enabled)
    {
        setBackButtonEnabled(enabled);
        setForwardButtonEnabled(enabled);
        setReloadButtonEnabled(enabled);
    }

    public void setCloseButtonEnabled(boolean enabled)
    {
        if (enabled)
        {
            closeButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0));
            closeButton.setOnTouchListener(new TouchButtonListener(0));
        }
        else{
            closeButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "webview/webview_close_disable.png", 0));
            closeButton.setOnTouchListener(null);
        }
    }

    /**
     * Only changes the star image. Registering and removing favorites happens in the click
     * listeners set up in onCreate.
     */
    public void setFavoriteState(boolean state)
    {
        if (state)
        {
            favoriteButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "favorite/webview_favorite_on.png", 0));
        }
        else {
            favoriteButton.setImageBitmap(BitmapUtils.loadAssetFit(this, "favorite/webview_favorite_off.png", 0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before any other step, so finishCurrentInstance can reach this screen even if
        // onCreate ends early.
        currentInstance = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        webView = (WebView)findViewById(R.id.webView);
        titleView = findViewById(R.id.page_title_tv);
        // Without a start address there is nothing to show, so the activity finishes before any
        // listener or timer is set up.
        linkUrl = getIntent().getStringExtra("linkURL");
        if (linkUrl == null)
        {
            finish();
            return;
        }

        // The client below receives all load, error and navigation callbacks and is what keeps the
        // toolbar in step with the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageWebViewClient(this));


        // WebActivity専用セクション
        {
            // タイトルバーの調整
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaled(36));
            // Text size is in scaled pixels from LayoutUtil, and the width limit keeps long titles
            // from overlapping the header buttons.
            titleView.setTextColor(Color.WHITE);
            LayoutUtil.setScaledWidth(titleView, 550);

            // 再読み込み処理の初期化
            refreshTimer = new Timer();

            // 各ボタンの設定
            closeButton = findViewById(R.id.close_iv);
            backButton = findViewById(R.id.back_iv);
            forwardButton = findViewById(R.id.forward_iv);
            reloadButton = findViewById(R.id.reload_iv);
            favoriteButton = findViewById(R.id.fav_iv);
            helpButton = findViewById(R.id.help_iv);
            maskView = findViewById(R.id.mask_view);

            // Toolbar buttons are placed with LayoutUtil using the same scaled units as the title
            // bar.
            LayoutUtil.setPosition(backButton, 20, 0);
            LayoutUtil.setPosition(forwardButton, 150, 0);
            LayoutUtil.setMargins(reloadButton, 0, 0, 20, 0);
            LayoutUtil.setMargins(favoriteButton, 0, 0, 0, 0);
            LayoutUtil.setMargins(helpButton, 0, 0, 110, 0);
            // Starting state before any page has loaded: close and reload are active, and back and
            // forward stay disabled until onPageFinished reports history.
            setCloseButtonEnabled(true);
            setBackButtonEnabled(false);
            setForwardButtonEnabled(false);
            setReloadButtonEnabled(true);

            // お気に入りボタンの表示
            if (getIntent().getBooleanExtra("favButton", false))
            {
                favoriteButton.setVisibility(View.VISIBLE);

                try
                {
                    favoriteList = (ArrayList<HashMap<String, String>>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_01);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    favoriteList = null;
                }

                if (favoriteList == null)
                {
                    favoriteList = new ArrayList<HashMap<String, String>>();
                }
                setFavoriteState(false);
                // Toggle on the current page. If its URL is already stored, the entry is removed
                // and the file rewritten. Otherwise a name dialog opens, and the entry is added
                // only on submit.
                favoriteButton.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
                    @Override
                    public void onDebouncedClick(View v)
                    {
                        // The URL is read once at click time and captured. If the page changes
                        // while the name dialog is open, the entry still records the page that was
                        // showing when the star was tapped.
                        final String url = webView.getUrl();
                        final int index = findFavoriteIndex(url);
                        if (index > -1)
                        {
                            logContentWithName("timeTable","pushButton","favoriteUnRegistration");
                            setFavoriteState(false);
                            // The in-memory list is changed before the write so the file holds the
                            // list without this entry.
                            favoriteList.remove(index);

                            AppUtils.writeObjectToFile(favoriteList, WebUrls.FRAGMENT_ID_01);
                        }else
                        {
                            logContentWithName("timeTable","pushButton","OpenfavoriteDialog");
                            //お気に入り名前入力ポップアップ
                            final FavoriteNameDialog favoriteNameDialog = new FavoriteNameDialog();
                            favoriteNameDialog.show(getFragmentManager(), "favorite");

                            favoriteNameDialog.setListener(new FavoriteNameDialog.FavoriteNameListener() {
                                @Override
                                public void onSubmit(String inputName) {
                                    logContentWithName("timeTable","pushButton","favoriteRegistration");
                                    HashMap<String, String> favoriteInfo = new HashMap<String, String>();
                                    favoriteInfo.put("name", inputName);
                                    favoriteInfo.put("url", url);

                                    favoriteList.add(favoriteInfo);
                                    // Saving right after the add keeps the file in step with the
                                    // list, so the next launch in this mode sees the new favorite.
                                    AppUtils.writeObjectToFile(favoriteList, WebUrls.FRAGMENT_ID_01);

                                    setFavoriteState(true);
                                }

                                @Override
                                public void cancel() {
                                    logContentWithName("timeTable","pushButton","favoriteCancel");
                                }

                            });
                        }
                    }
                }));
            }else if(getIntent().getBooleanExtra("georgeFavButton", false)){

                //ジョージ君Webviewのお気に入り
                trackScreen("webview_georgeKun");

                //お気に入りボタンの表示
                favoriteButton.setVisibility(View.VISIBLE);

                try
                {
                    favoriteList = (ArrayList<HashMap<String, String>>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_02);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    favoriteList = null;
                }

                if (favoriteList == null)
                {
                    favoriteList = new ArrayList<HashMap<String, String>>();
                }
                setFavoriteState(false);
                favoriteButton.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
                    @Override
                    public void onDebouncedClick(View v) {
                        final String url = webView.getUrl();
                        final int index = findFavoriteIndex(url);
                        if (index > -1)
                        {
                            logContentWithName("georgeKun","pushButton","favoriteUnRegistration");
                            setFavoriteState(false);
                            favoriteList.remove(index);

                            AppUtils.writeObjectToFile(favoriteList, WebUrls.FRAGMENT_ID_02);
                        }else
                        {
                            logContentWithName("georgeKun","pushButton","OpenfavoriteDialog");
                            //お気に入り名前入力ポップアップ
                            final StationNameDialog stationNameDialog = new StationNameDialog();
                            stationNameDialog.show(getFragmentManager(), "favorite");

                            stationNameDialog.setListener(new StationNameDialog.StationNameListener() {
                                @Override
                                public void onSubmit(String inputStationName) {
                                    HashMap<String, String> favoriteInfo = new HashMap<String, String>();
                                    favoriteInfo.put("name", inputStationName);
                                    favoriteInfo.put("url", url);

                                    favoriteList.add(favoriteInfo);
                                    AppUtils.writeObjectToFile(favoriteList, WebUrls.FRAGMENT_ID_02);
                                    setFavoriteState(true);
                                }

                                @Override
                                public void cancel() {
                                }

                            });
                        }
                    }
                }));

                //ヘルプボタン有効化
                helpButton.setVisibility(View.VISIBLE);
                // The help button gets a pressed/unpressed image pair from ButtonTouchListener,
                // and its click opens the notice popup.
                helpButton.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "stamp/complete_hatena.png", 0)));
                //ヘルプ画像タッチリスナーを設定
                helpButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                    @Override
                    public void onClick(View view) {
                        //ヘルプ画像タッチ時の処理
                        showNoticePopup();
                    }
                }, "stamp/complete_hatena.png", "stamp/complete_hatena_on.png", 0));
            }
            else
            {
                // With neither favorite flag set, the star is hidden and favoriteList stays null.
                favoriteButton.setVisibility(View.GONE);
            }
            // END OF 各ボタンの設定

        }
        // END OF WebActivity専用セクション


        // WebViewに渡す引数関係の設定を準備

        final HashMap<String, String> extras = new HashMap<>();

        // These extras become extra HTTP request headers for the first loadUrl only. Later
        // navigations through shouldOverrideUrlLoading carry just a Referer. An empty auth code
        // sends no userHash header.
        if (!userData.getAuthCode().isEmpty())
        {
            extras.put("userHash", userData.getAuthCode());
        }
        String actionParamUrlString = getIntent().getStringExtra("actionParam");
        if (actionParamUrlString != null && !actionParamUrlString.isEmpty())
        {
            actionParam = actionParamUrlString;
            extras.put("actionParam", actionParamUrlString);
        }
        // END OF WebViewに渡す引数関係の設定を準備

        // WebViewの設定

        if (linkUrl.contains("/rail/smart/"))
        {
            setNavigationEnabled(false);            // 戻る・リロードボタンなどの設定

            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setInitialScale(1);
            webView.getSettings().setBuiltInZoomControls(true);
        }
        else
        {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setInitialScale(1);
            webView.getSettings().setBuiltInZoomControls(true);
        }


        // User Agent指定


        String userAgentString = webView.getSettings().getUserAgentString();


        // The string is replaced only when appendAgentInfo returns something different from the
        // current agent. The result is then always written back to the settings.
        if (! userAgentString.equals(AppUtils.appendAgentInfo(userAgentString)))
        {
            // UserAgentが未設定の場合のみ、書き込みを実行
            userAgentString = AppUtils.appendAgentInfo(userAgentString);

        }

        webView.getSettings().setUserAgentString(userAgentString);

        // When "favoriteGeorgeFlag" is 1, the first load is posted to the main-thread Handler and
        // runs 400 ms later. In all other cases it runs at once. Both paths choose between the
        // header and no-header forms of loadUrl the same way.
        if (getIntent().getIntExtra("favoriteGeorgeFlag",0) == 1)
        {
            // 読み込みを少し遅らせる
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (extras.size() > 0)
                    {
                        webView.loadUrl(linkUrl, extras);
                    }
                    else
                    {
                        webView.loadUrl(linkUrl);
                    }
                }
            }, 400);
        }
        else
        {
            // WebViewのサイトへ移動
            if (extras.size() > 0)
            {
                webView.loadUrl(linkUrl, extras);
            }
            else
            {
                webView.loadUrl(linkUrl);
            }
        }

        //footer,headerの画像を設定
        findViewById(R.id.header_fl).
                setBackground(new BitmapDrawable(getResources(),
                        BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));
        // Header and footer backgrounds come from asset bitmaps fitted by BitmapUtils rather than
        // from layout resources.
        findViewById(R.id.footer_fl).
                setBackground(new BitmapDrawable(getResources(),
                        BitmapUtils.loadAssetFit(this, "webview/webview_toolbar_bg.png", 0)));
        // END OF WebViewの設定



        // エラーダイアログの表示準備を行う
        showErrorDialog();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer here keeps a pending timeout from firing, and from touching the
        // WebView, after the screen is gone.
        super.onDestroy();
        currentInstance = null;
        if (refreshTimer != null) refreshTimer.cancel();
    }

    /**
     * Builds a non-cancelable-looking ConfirmDialog with the radio advice message without showing
     * it. Any dismissal reloads the page, which starts a new load-and-timeout cycle.
     */
    public void showErrorDialog()
    {
        errorDialog = new ConfirmDialog(this, "", false, AppMessages.radioAdvice);
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 閉じられた場合
                webView.reload();
            }
        });
    }

    /**
     * Bridges WebView page events to this activity's toolbar, mask, favorites and timeout state.
     * It reads and writes the outer fields directly.
     */
    class PageWebViewClient extends WebViewClient
    {

        public PageWebViewClient(Context context)
        {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The WebView is only revealed for loads that started normally. After an error has
            // cleared pageLoading, the mask stays visible.
            if (pageLoading) {
                webView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.GONE);
            }

            // In "georgeFlag" mode, titles of up to 8 characters are shown whole, and longer ones
            // are cut to their first 8 characters plus "...". For example, a 12-character title
            // shows its first 8 characters followed by "...".
            if(getIntent().getIntExtra("georgeFlag", 0) == 1)
            {
                final String title = webView.getTitle();
                if (title.length() < 9)
                {
                    titleView.setText(title);
                }
                else
                {
                    titleView.setText(title.substring(0, 8) + "...");
                }
            }
            else
            {
                // 通常のタイトル
                titleView.setText(webView.getTitle());
            }

            // Ending the timer here stops the maintenance dialog from appearing after a page has
            // loaded. A cancelled Timer cannot be reused, so onPageStarted always builds a new
            // one.
            try
            {
                // 再読み込み処理を終了
                if (refreshTimer != null)
                {
                    refreshTimer.cancel();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // /rail/smart/ の画面では制御を行わない
            if (!url.contains("/rail/smart/"))
            {
                setBackButtonEnabled(webView.canGoBack());
                setForwardButtonEnabled(webView.canGoForward());
                updateReloadButton(refreshButtonCode);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 読み込み中は表示しない
            pageLoading = true;
            // The page is hidden behind maskView from the moment loading starts until
            // onPageFinished sees pageLoading still true.
            webView.setVisibility(View.GONE);
            maskView.setVisibility(View.VISIBLE);


            currentUrl = url;

            // The star reflects whether the URL now loading is in the favorites list. It shows off
            // when the list is null.
            if (findFavoriteIndex(url) > -1)
            {
                setFavoriteState(true);
            }
            else
            {
                setFavoriteState(false);
            }

            // 「中止」ボタンの表示に切り替え
            if (!url.contains("/rail/smart/"))
            {
                updateReloadButton(cancelButtonCode);
            }

            try
            {
                if (refreshTimer != null)
                {
                    // java.util.Timer cannot schedule after cancel, so the old timer is cancelled
                    // and replaced on every page start. This also drops a timeout still pending
                    // from the previous page.
                    refreshTimer.cancel();

                }
                refreshTimer = new Timer();
                // タイムアウト時は読み込みを止めてダイアログを表示する
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (! isFinishing())
                        {
                            // for UI Thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The load is stopped before the dialog appears. Dismissing
                                    // the dialog reloads, which restarts the timeout.
                                    webView.stopLoading();

                                    AlertDialog.Builder builder = new ConfirmDialog(WebActivity.this, "", false, AppMessages.serverMaintenance);

                                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // 閉じられた場合
                                            webView.reload();
                                        }
                                    });

                                    builder.show();
                                }
                            });

                        }
                    }
                }, timeoutMillis);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("onReceivedError", "onReceivedError");
            // Legacy callback: it only acts below Android 6.0, so on newer devices the
            // request-based overload below handles errors instead. WebViewClient's ERROR_* codes
            // are negative, so the check picks out network-level failures.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                // Android 6.0 より前
                if (errorCode < 0)
                {
                    // Clearing this keeps onPageFinished from revealing the WebView after the
                    // failed load.
                    pageLoading = false;
                    // エラーが発生。ネットワーク接続を確認
                    if (getIntent().getIntExtra("georgeFlag", 0) == 1) {
                        // ジョージ君の画面ではダイアログ表示用のフラグを渡して閉じる
                        result = new Intent();
                        result.putExtra("showGeorgeAlertDialog", true);
                        finish();
                    }else if (!AppUtils.isNetworkConnected(getApplicationContext()))
                    {
                        webView.stopLoading();

                        // Recreates the dialog if it was never built, and checks isShowing so
                        // repeated errors from one load do not stack dialogs.
                        if (errorDialog == null)
                        {
                            showErrorDialog();
                        }

                        if (! errorDialog.isShowing())
                        {
                            errorDialog.show();
                        }
                    }
                }
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            Log.e("onReceivedError2", "onReceivedError2");

            // Android 6.0+ counterpart of the callback above. It applies the same negative-code
            // check and the same georgeFlag and offline handling, using error.getErrorCode().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Android 6.0以降
                if (error.getErrorCode() < 0)
                {
                    pageLoading = false;
                    // エラーが発生。ネットワーク接続を確認
                    if (getIntent().getIntExtra("georgeFlag", 0) == 1) {
                        // ジョージ君の画面ではダイアログ表示用のフラグを渡して閉じる
                        result = new Intent();
                        result.putExtra("showGeorgeAlertDialog", true);
                        finish();
                    }else {
                        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                            webView.stopLoading();

                            if (errorDialog == null) {
                                showErrorDialog();
                            }

                            if (!errorDialog.isShowing()) {
                                errorDialog.show();
                            }
                        }
                    }
                }
            }
        }


        /**
         * Takes over every in-page navigation. Paths that must leave the screen finish it and
         * return false. Mail and redirect links go to other apps. Everything else is reloaded here
         * with a Referer header and true is returned so the WebView does not load the URL a second
         * time.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();

            if (currentUrl != null)
            {
                // The Referer is the previous currentUrl, so currentUrl has to be updated only
                // after the header is built.
                additionalHttpHeaders.put("Referer", currentUrl);
            }


            currentUrl = url;

            // Navigation is unlocked for each new link, then locked again when the target is a
            // "/rail/smart/" page.
            setNavigationEnabled(true);
            if (url.contains("/rail/smart/"))
            {
                setNavigationEnabled(false);
            }





            // Completion and back actions on these paths end the in-app browser instead of showing
            // the page.
            if (url.contains("/rail/smart/consumer/SpAppReserveCompAction.do"))
            {
                finish();
                return false;
            }
            if (url.contains("/rail/smart/consumer/SpAppBackAction.do") || url.contains("/sp/SpAppBack"))
            {
                finish();
                return false;
            }

            // 仮登録完了URLの場合はログイン画面へ
            if (url.contains(ServerUrls.TEMP_REGIST_COMPLETE_URL))
            {
                if (prefs.contains("api_key"))
                {
                    Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                    startActivityWithType(WebUrls.REQUEST_CODE_5, intent);
                    finish();
                }
                else{
                    presenter.register();
                }

                return false;
            }

            // Reuses any existing result intent, adds "do_reload" = true and returns RESULT_OK, so
            // the caller can tell it should refresh.
            if (url.contains("/rail/smart/consumer/SpAppReloadBackAction.do"))
            {
                if (result == null)
                {
                    result = new Intent();
                }

                result.putExtra("do_reload", true);
                setResult(RESULT_OK, result);
                finish();
                return false;
            }

            // A mailto link opens the mail app with a prefilled body holding the app user ID, app
            // version and OS release. The WebView never loads it.
            if (url.startsWith("mailto:"))
            {
                // 優先的にメーラーで処理する
                String emailBody = "お問い合わせ内容を入力してください。\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "---------\n" +
                        "以下、お問い合わせに必要な情報です。削除しないようお願いいたします。\n" +
                        "アプリID：" + userData.getUserId() + "\n" +
                        "アプリVer：" + WebUrls.APP_VERSION + "\n" +
                        "OS情報：Android　" + Build.VERSION.RELEASE;

                try
                {
                    // The body is joined with "&" when the link already has a query, such as a
                    // subject, and with "?" when it does not. The text is URL-encoded as UTF-8.
                    String mailtoUrl =url + (url.contains("?") ? "&" : "?") + "body=" + URLEncoder.encode(emailBody, "UTF-8");

                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailtoUrl));
                    startActivity(sendIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Returns true even if no mail app could be started. The failure is only printed.
                return true;
            }
            else if (url.contains("http://www.railway.example/app/redirect") || url.contains("https://www.railway.example/app/redirect"))
            {
                // Links to the app redirect address are passed to openUrl and not loaded in this
                // WebView.
                openUrl(url);
                return true;
            }
            else{

                // The header map holds only the Referer, so it is empty just for the first
                // intercepted navigation, when currentUrl is still null.
                if (additionalHttpHeaders.size() > 0)
                {
                    view.loadUrl(url, additionalHttpHeaders);
                }
                else
                {
                    view.loadUrl(url);
                }

                return true;
            }
        }


    }

    /**
     * Builds the usage-notice dialog by hand: a header image with a bold title, then a body image
     * holding a scrollable caution image. A confirm button is added while the seen flag is unset.
     */
    public void showNoticePopup()
    {
        final HowToDialog dialog = new HowToDialog();
        //カスタムビューを作成
        LinearLayout howtoView = new LinearLayout(this);
        howtoView.setOrientation(LinearLayout.VERTICAL);

        // 画像アセットを取得
        // ヘッダ
        {
            FrameLayout headersLl = new FrameLayout(this);


            Bitmap headersBitmap = BitmapUtils.loadAssetFit(this, "present/Presentdetail_back_head.png", 0);
            Resources res = getResources();
            headersLl.setBackground(new BitmapDrawable(res, headersBitmap));

            // ヘッダテキストの設定
            TextView headersText = new TextView(this);
            headersText.setText("ご利用上の注意事項");
            headersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaled(30));
            headersText.setTextColor(Color.WHITE);
            headersText.setTypeface(null, Typeface.BOLD);
            headersLl.addView(headersText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            LayoutUtil.setOffset(headersText, 0, LayoutUtil.toPixels(45, LayoutUtil.density));

            // The header row takes its exact size from the fitted header bitmap, so the image is
            // not stretched.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(headersBitmap.getWidth(), headersBitmap.getHeight());
            howtoView.addView(headersLl, layoutParams);
        }

        // コンテンツの部分を作成
        {
            FrameLayout groupFl = new FrameLayout(this);

            // background
            Bitmap bgBitmap = BitmapUtils.loadAssetFit(this, "present/Presentdetail_back_body.png", 0);
            groupFl.setBackground(new BitmapDrawable(getResources(), bgBitmap));

            // コンテンツが長い場合のためにスクロールを有効化
            ScrollView scrollView;

            // The body bitmap's size fixes both the scroll content size and the outer row size
            // below.
            int width = bgBitmap.getWidth();
            int height = bgBitmap.getHeight();

            scrollView = new ScrollView(this);

            View containerLl = new LinearLayout(this);
            ((LinearLayout) containerLl).setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(containerLl, width, height);

            scrollView.setPadding(0, 0, 0, LayoutUtil.toPixels(23, LayoutUtil.density));


            //ImageViewを使用
            View cautionTv = new View(this);
            Bitmap holidayUseBitmap = BitmapUtils.loadAssetFit(this, "home/service/caution.png", 0);

            cautionTv.setBackground(new BitmapDrawable(getResources(), holidayUseBitmap));

            ((LinearLayout) containerLl).addView(cautionTv);

            //表示確認済のチェックが入っていない場合のみ確認ボタンを表示
            if (!prefs.getBoolean(WebUrls.PREF_KEY_SPICG, false))
            {
                //閉じるボタンを非表示にする
                dialog.setShowCloseButton(false);

                //ImageViewを使用
                View confirmBtnIv = new View(this);
                final Bitmap confirmBitmap = BitmapUtils.loadAssetFit(this, "home/service/kakunin.png", 0);
                confirmBtnIv.setBackground(new BitmapDrawable(getResources(), confirmBitmap));

                confirmBtnIv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                    @Override
                    public void onClick(View view) {

                        prefs.edit().putBoolean(WebUrls.PREF_KEY_SPICG, true).commit();

                        dialog.dismiss();
                    }
                }, "home/service/kakunin.png", "home/service/kakunin-on.png", 0));


                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        confirmBitmap.getWidth(),
                        confirmBitmap.getHeight()
                );
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                ((LinearLayout) containerLl).addView(confirmBtnIv, layoutParams);

                LayoutUtil.setMargins(confirmBtnIv, 0, 30, 0, 40);
            }

            // The scroll area is the background width less 20 density-scaled units, which keeps
            // content inside the frame's edges.
            groupFl.addView(scrollView, new FrameLayout.LayoutParams(width - LayoutUtil.toPixels(20, LayoutUtil.density), FrameLayout.LayoutParams.WRAP_CONTENT));

            // 全体Layout完成
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            howtoView.addView(groupFl, layoutParams);
        }



        //ダイアログにカスタムビューとして設定
        dialog.setDismissOnStop(false);
        dialog.setView(howtoView);
        // Shown through the fragment manager under the "noticePopup" tag after the custom view is
        // attached.
        dialog.show(getFragmentManager(), "noticePopup");
    }

    /**
     * Callback for presenter.register() from the registration flow. Request code 0 counts as
     * success and moves to login. Any other code is ignored and the screen stays open.
     */
    @Override
    public void handleResponse(ApiResult<String> response)
    {
        if (response.getRequestCode() == 0)
        {
            // 成功
            Intent intent = new Intent(WebActivity.this, LoginActivity.class);
            startActivityWithType(WebUrls.REQUEST_CODE_5, intent);
            finish();
        }
    }


    /**
     * Press feedback and action dispatch for one toolbar button, selected by actionCode. DOWN
     * shows a pressed image. UP, if still pressed, restores the image and runs the action. Moving
     * outside or cancelling resets without acting.
     */
    class TouchButtonListener implements View.OnTouchListener
    {
        int actionCode;
        long pressTime = 0;
        boolean pressed = false;

        public TouchButtonListener(int actionCode)
        {
            this.actionCode = actionCode;
        }

        /**
         * アクションコード別処理の実行について
         * @param actionCode アクションコード
         */
        private void performAction(int actionCode)
        {
            switch (actionCode) {
                case closeButtonCode:
                    finish();
                    break;
                case backButtonCode:
                    webView.goBack();
                    break;
                case nextButtonCode:
                    webView.goForward();
                    break;
                case refreshButtonCode:
                    webView.reload();
                    break;
                case cancelButtonCode:
                    webView.stopLoading();
                    break;
                case spareButtonCode:
                    break;
                default:
                    break;
            }
        }

        View pressedView = null;

        final int holdDelayMs = 1500;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            ImageView img = (ImageView)v;
            int action = event.getAction();
            String filename = "";

            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    // 前回のタップから一定時間経過している場合のみ押下状態にする
                    if ((System.currentTimeMillis() - pressTime) > holdDelayMs)
                    {
                        pressed = true;
                        switch (actionCode) {
                            case closeButtonCode:
                                filename = "webview/webview_close_on.png";
                                break;
                            case backButtonCode:
                                filename = "webview/webview_back_disable.png";
                                break;
                            case nextButtonCode:
                                filename = "webview/webview_next_disable.png";
                                break;
                            case refreshButtonCode:
                                filename = "webview/webview_refresh_disable.png";
                                break;
                            case cancelButtonCode:
                                filename = "reserve/load_cancel.png";
                                break;
                            case spareButtonCode:
                                break;
                            default:
                                break;
                        }
                        img.setImageBitmap(BitmapUtils.loadAssetFit(img.getContext(), filename, 0));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    {
                    // Only a press that started after the hold delay and stayed inside the view
                    // gets here. pressTime is updated before the action runs.
                    if (pressed == true) {
                        // 画像リセット
                        pressed = false;

                        pressTime = System.currentTimeMillis();

                        pressedView = img;
                        switch (actionCode) {
                            case closeButtonCode:
                                filename = "webview/webview_close.png";
                                break;
                            case backButtonCode:
                                filename = "webview/webview_back.png";
                                break;
                            case nextButtonCode:
                                filename = "webview/webview_next.png";
                                break;
                            case refreshButtonCode:
                                filename = "webview/webview_refresh.png";
                                break;
                            case cancelButtonCode:
                                filename = "reserve/load_cancel.png";
                                break;
                            case spareButtonCode:
                                break;
                            default:
                                break;
                        }
                        img.setImageBitmap(BitmapUtils.loadAssetFit(img.getContext(), filename, 0));

                        // The action runs after the image reset, because finish or a navigation
                        // may start callbacks that swap this button's listener.
                        performAction(actionCode);
                    }
                }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Touch coordinates are relative to the view, so any value below 0 or beyond
                    // its width or height means the finger left. pressed is cleared, and the later
                    // UP does nothing.
                    if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())
                    {
                        // 領域外へ移動した場合
                        pressed = false;

                        switch (actionCode) {
                            case 0:
                                filename = "webview/webview_close.png";
                                break;
                            case 1:
                                filename = "webview/webview_back.png";
                                break;
                            case 2:
                                filename = "webview/webview_next.png";
                                break;
                            case 3:
                                filename = "webview/webview_refresh.png";
                                break;
                            case cancelButtonCode:
                                filename = "reserve/load_cancel.png";
                                break;
                            default:
                                break;
                        }

                        img.setImageBitmap(BitmapUtils.loadAssetFit(img.getContext(), filename, 0));

                    }
                    break;
                // The system took the gesture. The normal image is restored and no action runs.
                case MotionEvent.ACTION_CANCEL:
                    {
                    // ボタン画像を元に戻す。

                    pressed = false;
                    switch (actionCode) {
                        case 0:
                            filename = "webview/webview_close.png";
                            break;
                        case 1:
                            filename = "webview/webview_back.png";
                            break;
                        case 2:
                            filename = "webview/webview_next.png";
                            break;
                        case 3:
                            filename = "webview/webview_refresh.png";
                            break;
                        case cancelButtonCode:
                            filename = "reserve/load_cancel.png";
                            break;

                        default:
                            break;
                    }

                    img.setImageBitmap(BitmapUtils.loadAssetFit(img.getContext(), filename, 0));
                }
                    break;

                default:
                    break;
            }

            // Consuming every event keeps the stream of MOVE, UP and CANCEL coming to this
            // listener after DOWN.
            return true;
        }
    }

    /**
     * Runs after the enter animation. In "georgeFlag" mode the notice popup is shown on each visit
     * until its confirm button has stored PREF_KEY_SPICG.
     */
    @Override
    protected void onEnterAnimationEnd()
    {
        // ここでアニメーションが終了後の処理を行う。

        // ジョージ君の画面で未確認の場合は注意事項ポップアップを表示する
        if(getIntent().getIntExtra("georgeFlag", 0) == 1)
        {
            if (!prefs.getBoolean(WebUrls.PREF_KEY_SPICG, false))
            {
                showNoticePopup();
            }
        }
    }
}
