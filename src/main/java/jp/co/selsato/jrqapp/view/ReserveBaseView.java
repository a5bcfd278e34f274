/*
 * Builds a reservation tab whose header band scales and slides to expand or collapse the tab, and
 * whose body holds a WebView above a footer of back, forward and reload/stop buttons. The
 * constructor works out the body height and passes it to layoutHeader, which creates the child
 * views and leaves all three buttons disabled. expandHeader sets selected, animates the tab open
 * and loads the start URL with extra headers, and collapseHeader runs the reverse animation. While
 * the tab is selected, hideHeader and showHeader resize the WebView and keep a running total in
 * scrollOffset. The inner WebViewClient sets the button states, runs a load timeout, and raises
 * tab-change and listener callbacks on certain URLs.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.dialog.ConfirmDialog;
import app.log.AppLog;
import app.checkin.touch.ButtonTouchListener;
import app.checkin.touch.DebouncedClickListener;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.AppDataStore;

public class ReserveBaseView extends TabBaseView {

	private WebView webView;

	private View backButton;
	private View forwardButton;
	private View reloadButton;
	
	private int contentHeight;
	private int closeIconY;
	private float headerScale;
	private float headerOffset;
	/**
	 * Running total of hide/show adjustments, where 0 means no adjustment is being tracked;
	 * collapseHeader resets it to 0.
	 */
	private float scrollOffset = 0;
	
	/**
	 * Set to 2.5% of the screen height; it is taken off the body height and applied to the first
	 * resize in hideHeader or showHeader.
	 */
	private int shadowOffset;
	/**
	 * WebView height with no header scrolling, which is the body height less the footer image
	 * height; expandHeader restores this value.
	 */
	private int webHeight;
	
	/**
	 * Reload button states for setReloadState, where only modeReload and modeStop change the
	 * button; their values 2 and 3 are the same as the NavClickListener codes for reload and stop.
	 */
	private final int modeHidden = 0;
	private final int modeShown = 1;
	private final int modeReload = 2;
	private final int modeStop = 3;

  /**
   * The timeout TimerTask runs on the Timer's own thread, so it uses this main-looper handler to
   * reach the WebView and show a dialog.
   */
  private Handler mainHandler;
	
	/**
	 * Receives completion and redirect notices from shouldOverrideUrlLoading; it is null until
	 * setOnReserveEventListener is called.
	 */
	private ReserveEventListener eventListener;

	public ReserveBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		Bitmap bodyImage = BitmapUtils.loadAssetFit(context, "home/toptab_stamp.png", 1);
		// Body height is the screen height less the scaled stamp tab image height, then less
		// shadowOffset; a 1920 px screen and a 200 px image give 1720, shadowOffset 48, and
		// contentHeight 1672.
		contentHeight = (int) (LayoutUtil.screenHeight - bodyImage.getHeight());
		shadowOffset = (int) ((double)LayoutUtil.screenHeight * 0.025);
		contentHeight -= shadowOffset;

		layoutHeader(contentHeight);
		
        mainHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Creates the header images and the whole body; contentheight becomes the body container
	 * height and the basis for webHeight. Every call adds another body container and shadow to
	 * tab_base_body_fl, so it runs once, from the constructor.
	 */
	public void layoutHeader( int contentheight ) {
		Bitmap image = BitmapUtils.loadAssetFit(getContext(), "home/toptab_yoyaku.png", 1); 
		findViewById(R.id.head_fl).setBackground(new BitmapDrawable(getResources(), image));
		// The pivot sits at the image's bottom edge, so the scaleY animations shrink the header
		// toward its bottom rather than toward its center.
		findViewById(R.id.head_fl).setPivotY(image.getHeight());
		// headerScale is the stamp tab height divided by this header height, and headerOffset is
		// the height lost at that scale; a 300 px header and a 200 px stamp give 0.667 and 100 px,
		// the extra distance the tab slides up when expanded.
		headerScale = (float)BitmapUtils.getScaledDimension(getContext(), "home/toptab_stamp.png", 1, 1) / image.getHeight();
		contentHeight = contentheight;
		headerOffset = image.getHeight() - (image.getHeight() * headerScale);
		
		// Centers the close icon in the bottom band of stamp-tab height, then lowers it by 5
		// scaled units; with a 300 px header, a 200 px stamp and a 60 px icon, the band center is
		// 300 − 200 + 100 = 200, so the icon top is 200 − 30 + 5 scaled.
		closeIconY = BitmapUtils.getScaledDimension(getContext(), "home/toptab_stamp.png", 1, 1);
		closeIconY = image.getHeight() - closeIconY + closeIconY/2;
		closeIconY = closeIconY - BitmapUtils.getScaledDimension(getContext(), "reserve/tabclose_yoyaku.png", 1, 1)/2 + LayoutUtil.scaleValue(5, LayoutUtil.density);
		
		image = BitmapUtils.loadAssetFit(getContext(), "home/tabarrow_yoyaku.png", 1); 
		findViewById(R.id.head_arrow_iv).setBackground(new BitmapDrawable(getResources(), image));
		findViewById(R.id.head_arrow_iv).setTranslationX(LayoutUtil.scaleValue(30, LayoutUtil.widthRatio));
		
		image = BitmapUtils.loadAssetFit(getContext(), "reserve/tabclose_yoyaku.png", 1); 
		findViewById(R.id.head_close_iv).setBackground(new BitmapDrawable(getResources(), image));
		findViewById(R.id.head_close_iv).setTranslationX(LayoutUtil.scaleValue(0, LayoutUtil.widthRatio));
		LayoutUtil.setPosition(findViewById(R.id.head_close_iv), 0, closeIconY);
		
		image = BitmapUtils.loadAssetFit(getContext(), "home/top_tabtitle_yoyaku.png", 1); 
		findViewById(R.id.head_title_iv).setBackground(new BitmapDrawable(getResources(), image));
		findViewById(R.id.head_title_iv).setTranslationX(LayoutUtil.scaleValue(20, LayoutUtil.widthRatio));
		
		findViewById(R.id.head_fl).setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
			@Override
			public void onDebouncedClick(View v) {
				// The header only requests a tab change while the tab is collapsed; once it is
				// selected, only the close icon does.
				if( !selected ) {
					tabListener.onTabChanged(0, selected);
				} 
			}
		}));
		
		// ButtonTouchListener gets the normal and pressed close images; a tap always reports a tab
		// change with the current selected flag.
		findViewById(R.id.head_close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
			@Override
			public void onClick(View v) {
				tabListener.onTabChanged(0, selected);
			}
		}, "reserve/tabclose_yoyaku.png", "stamp/tabclose_stamp_on.png", 1));
		
		LinearLayout bodyContainer = new LinearLayout(getContext());
		FrameLayout.LayoutParams bodyContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentHeight, Gravity.TOP);
		bodyContainer.setLayoutParams(bodyContainerParams);
		bodyContainer.setOrientation(LinearLayout.VERTICAL);
		((FrameLayout)findViewById(R.id.tab_base_body_fl)).addView(bodyContainer);
		
		// The shadow is added after the body container in the same FrameLayout, so it is drawn
		// over the container's top edge.
		View shadow = new View(getContext());
		image = BitmapUtils.loadAssetFit(getContext(), "home/toptab_yoyaku_shadow.png", 1);
		shadow.setBackground(new BitmapDrawable(getResources(), image));
		FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, image.getHeight());
		((FrameLayout)findViewById(R.id.tab_base_body_fl)).addView(shadow, shadowParams);
		
		Bitmap webFooter = BitmapUtils.loadAssetFit(getContext(), "reserve/tool_back.png", 1);
		webView = new WebView(getContext());
		// The WebView height plus the footer height equals exactly contentHeight.
		webHeight = contentHeight-webFooter.getHeight();
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, webHeight);
		webView.setLayoutParams(webViewParams);
		webView.setWebViewClient(new ReserveWebViewClient(getContext()));
		webView.getSettings().setJavaScriptEnabled(true);
		
		bodyContainer.addView(webView);
		
		FrameLayout webBottomFrame = new FrameLayout(getContext());
		LinearLayout.LayoutParams bottomFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, webFooter.getHeight());
		webBottomFrame.setLayoutParams(bottomFrameParams);
		webBottomFrame.setBackground(new BitmapDrawable(getResources(), webFooter));
		webBottomFrame.setId(R.id.reserve_layout_id_1);
		bodyContainer.addView(webBottomFrame);

    int backbtnwidth = BitmapUtils.getScaledDimension(getContext(), "reserve/modoru.png", 1, 0);
    int backbtnheight = BitmapUtils.getScaledDimension(getContext(), "reserve/modoru.png", 1, 1);
    backButton = new View(getContext());
    FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(backbtnwidth,backbtnheight,Gravity.CENTER_VERTICAL);
    backButton.setLayoutParams(backParams);
    // Back sits vertically centered at the footer's left edge, inset by 20 scaled units.
    LayoutUtil.setPosition(backButton, LayoutUtil.scaleValue(20, LayoutUtil.widthRatio), 0);
    
    webBottomFrame.addView(backButton);
    
    int reloadbtnwidth = BitmapUtils.getScaledDimension(getContext(), "reserve/reload.png", 1, 0);
    int reloadbtnheight = BitmapUtils.getScaledDimension(getContext(), "reserve/reload.png", 1, 1);
    reloadButton = new View(getContext());
    FrameLayout.LayoutParams reloadParams = new FrameLayout.LayoutParams(reloadbtnwidth,reloadbtnheight,Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    reloadButton.setLayoutParams(reloadParams);
    LayoutUtil.setMargins(reloadButton,0,0,40,0);
    
    webBottomFrame.addView(reloadButton);
    
    int forwardwidth = BitmapUtils.getScaledDimension(getContext(), "reserve/susumu.png", 1, 0);
    int forwardheigth = BitmapUtils.getScaledDimension(getContext(), "reserve/susumu.png", 1, 1);
    // Forward's right margin is the reload width plus 40 scaled units, which places it just left
    // of the reload button.
    int forar = BitmapUtils.getScaledDimension(getContext(), "reserve/reload.png", 1, 0);
    int forarb = LayoutUtil.scaleValue(40, LayoutUtil.widthRatio);
    forwardButton = new View(getContext());
    FrameLayout.LayoutParams forwardParams = new FrameLayout.LayoutParams(forwardwidth,forwardheigth,Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    forwardButton.setLayoutParams(forwardParams);
    LayoutUtil.setMargins(forwardButton,0,0,forar+forarb,0);
    
    webBottomFrame.addView(forwardButton);
    
    // All buttons start disabled, and expandHeader and page events enable them.
    setBackEnable(false);
    setForwardEnable(false);
    setReloadEnable(false);
	}
	
	/**
	 * Shrinks the WebView by offset, but only while the tab is expanded. If scrollOffset exceeds
	 * |offset|, the offset is added to the total; otherwise shadowOffset is added and the total
	 * resets. For example, scrollOffset 0, offset 50 and shadowOffset 48 shrink the view by 98.
	 */
	public void hideHeader(int offset) {
		if(!selected) { return; }

		if( scrollOffset > Math.abs(offset) ) {
			scrollOffset = scrollOffset + offset;
		} else {
			offset = offset + shadowOffset;
			scrollOffset = 0;
		}

		if( webView != null ) {
			// The new height is derived from the current laid-out height, so the result depends on
			// a layout pass having happened since the previous call.
			int height = webView.getHeight();
			AppLog.logDebug("hidebefore", String.valueOf(webView.getHeight()));
			AppLog.logDebug("hide", String.valueOf(offset));
			LayoutUtil.setViewHeight(webView, height-offset);
			webView.requestLayout();
			AppLog.logDebug("hideafter", String.valueOf(webView.getHeight()));
		}
	}
	
	/**
	 * Runs whether or not the tab is selected and uses height − offset, so a negative offset grows
	 * the view. From scrollOffset 0, shadowOffset is subtracted first and the result is stored:
	 * offset −50 with shadowOffset 48 gives −98, which grows the view by 98. If scrollOffset is
	 * nonzero but not above |offset|, offset is used as is.
	 */
	public void showHeader(int offset) {
		if( scrollOffset == 0 ) {
			offset = offset - shadowOffset;
			scrollOffset = offset;
		} else if( scrollOffset > Math.abs(offset) ) {
			scrollOffset = scrollOffset + offset;
		}
		
		if( webView != null ) {
			int height = webView.getHeight();
			AppLog.logDebug("showbefore", String.valueOf(webView.getHeight()));
			AppLog.logDebug("show", String.valueOf(offset));
			LayoutUtil.setViewHeight(webView, height-offset);
			webView.requestLayout();
			AppLog.logDebug("showafter", String.valueOf(webView.getHeight()));
		}
	}
	
	/**
	 * Switches the reload button between the reload image and action (modeReload) and the cancel
	 * image with a stop action (modeStop); any other mode leaves the button unchanged.
	 */
	public void setReloadState( int mode ) {
		if( mode == modeReload ) {
			Bitmap image = BitmapUtils.loadAssetFit(getContext(), "reserve/reload.png", 1);
			reloadButton.setBackground(new BitmapDrawable(getResources(), image));
			reloadButton.setOnClickListener(new NavClickListener(modeReload));
		} else if ( mode == modeStop ) {
			Bitmap image = BitmapUtils.loadAssetFit(getContext(), "reserve/load_cancel.png", 1);
			reloadButton.setBackground(new BitmapDrawable(getResources(), image));
			reloadButton.setOnClickListener(new NavClickListener(modeStop));
		}
	}
	
	/**
	 * Reverses expandHeader over 200 ms. The tab slides from −(headerOffset + translation) back to
	 * 0 while the header and title scale from headerScale back to 1. Passing expandHeader's
	 * touchLocation as translation starts the slide where the expansion left the tab.
	 */
	public void collapseHeader(float translation) {
		selected = false;
		List<Animator> animators = new ArrayList<Animator>();
		ObjectAnimator animator = ObjectAnimator.ofFloat(this,"translationY",headerOffset*-1 + translation*-1,0);
		animator.setDuration(200);
		animators.add(animator);
		
		animator = ObjectAnimator.ofFloat(findViewById(R.id.head_fl),"scaleY",headerScale,1);
		animator.setDuration(200);
		animators.add(animator);
		
		animator = ObjectAnimator.ofFloat(findViewById(R.id.head_title_iv), "scaleX", headerScale,1);
		animator.setDuration(200);
		animators.add(animator);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.start();
		
		scrollOffset = 0;
		
		findViewById(R.id.head_close_iv).setVisibility(View.GONE);
		findViewById(R.id.head_arrow_iv).setVisibility(View.VISIBLE);
		
		hideBlackScreen();
		
		// Hides any soft keyboard opened by the WebView, using this view's window token.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);     
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Returns 1 when the tab was expanded and has started collapsing, and 0 with no change
	 * otherwise.
	 */
	public int collapseIfExpanded(float touchLocation) {
		if( selected ) {
			collapseHeader(touchLocation);
			return 1;
		}
		return 0;
	}
	
	/**
	 * Resets the WebView to webHeight, which undoes any hide/show resizing, then slides the tab up
	 * by headerOffset + touchLocation while scaling the header to headerScale; headerOffset 100
	 * with touchLocation 50 ends at translationY −150.
	 */
	public void expandHeader(float touchLocation,AppDataStore dataStore) {
		selected = true;
		
		LayoutUtil.setViewHeight(webView, webHeight);
		webView.requestLayout();

		List<Animator> animators = new ArrayList<Animator>();
		ObjectAnimator animator = ObjectAnimator.ofFloat(this,"translationY",0,headerOffset*-1 + touchLocation*-1);
		animator.setDuration(200);
		animators.add(animator);
		
		animator = ObjectAnimator.ofFloat(findViewById(R.id.head_fl),"scaleY",1,headerScale);
		animator.setDuration(200);
		animators.add(animator);
		
		animator = ObjectAnimator.ofFloat(findViewById(R.id.head_title_iv), "scaleX", 1, headerScale);
		animator.setDuration(200);
		animators.add(animator);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.start();
		
		findViewById(R.id.head_close_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.head_arrow_iv).setVisibility(View.GONE);
		
		
		// userHash is sent only when the auth code is non-empty, and actionParam is always sent.
		HashMap<String,String> header = new HashMap<String,String>();
		String userhash = dataStore.getAuthCode();
		if (! userhash.isEmpty()){
			header.put("userHash", userhash);
		}
		header.put("actionParam","routeReserve");
		String ua = webView.getSettings().getUserAgentString();
		String initUrl = ServerUrls.SP_APP_INIT_URL_L;
		
		// Enabled first, so a start URL outside /rail/smart/ leaves the buttons clickable.
		setButtonEnable(true);
		// Pages under /rail/smart/ keep the toolbar buttons disabled.
		if (initUrl.contains("/rail/smart/")) {
			setButtonEnable(false);
		}

		String agentStr = ua;
		if (!ua.equals(AppUtils.appendAgentInfo(ua))) {
			// 既にappendAgentInfoを付与済みの場合は、付与しない
			agentStr = AppUtils.appendAgentInfo(ua);
		}
		webView.getSettings().setUserAgentString(agentStr);
		
		// Later navigations go through shouldOverrideUrlLoading, whose view.loadUrl(url) passes no
		// extra headers.
		webView.loadUrl(initUrl,header);
		
	}
	
	/**
	 * Enabled shows the normal image with back action 0; disabled shows the _off image and removes
	 * the listener, so taps do nothing. setForwardEnable and setReloadEnable follow the same
	 * pattern with codes 1 and 2.
	 */
	public void setBackEnable( boolean flag ) {
		Bitmap image;
		if( flag ) {
			image = BitmapUtils.loadAssetFit(getContext(), "reserve/modoru.png", 1);
			backButton.setBackground(new BitmapDrawable(getResources(), image));
			backButton.setOnClickListener(new NavClickListener(0));
		} else {
			image = BitmapUtils.loadAssetFit(getContext(), "reserve/modoru_off.png", 1);
			backButton.setBackground(new BitmapDrawable(getResources(), image));
			backButton.setOnClickListener(null);
		}
	}

	public void setButtonEnable( boolean flag ) {
		setBackEnable(flag);
		setForwardEnable(flag);
		setReloadEnable(flag);
	}
	
	public void setForwardEnable( boolean flag ) {
		Bitmap image;
		if( flag ) {
			image = BitmapUtils.loadAssetFit(getContext(), "reserve/susumu.png", 1);
			forwardButton.setBackground(new BitmapDrawable(getResources(), image));
			forwardButton.setOnClickListener(new NavClickListener(1));
		} else {
			image = BitmapUtils.loadAssetFit(getContext(), "reserve/susumu_off.png", 1);
			forwardButton.setBackground(new BitmapDrawable(getResources(), image));
			forwardButton.setOnClickListener(null);
		}
	}
	
	public void setOnReserveEventListener( ReserveEventListener listener ) {
		eventListener = listener;
	}
	
	public void setReloadEnable( boolean flag ) {
		Bitmap image;
		if( flag ) {
			image = BitmapUtils.loadAssetFit(getContext(), "reserve/reload.png", 1);
			reloadButton.setBackground(new BitmapDrawable(getResources(), image));
			reloadButton.setOnClickListener(new NavClickListener(2));
		} else {
			image = BitmapUtils.loadAssetFit(getContext(), "reserve/reload_off.png", 1);
			reloadButton.setBackground(new BitmapDrawable(getResources(), image));
			reloadButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Called from shouldOverrideUrlLoading: onReserveCompleted on the completion URL, and
	 * onReserveRedirect with the full URL on the redirect URLs.
	 */
	public interface ReserveEventListener {
		public void onReserveCompleted();
		public void onReserveRedirect( String url );
	}


	/**
	 * Maps the action code to a WebView call: 0 back, 1 forward, 2 reload, 3 stop; any other code
	 * does nothing.
	 */
	class NavClickListener implements View.OnClickListener {
		
		int action = 0;
		
		public NavClickListener( int event ) {
			action = event;
		}

		@Override
		public void onClick(View v) {
			switch (action) {
				case 0:
					webView.goBack();
					break;
				case 1:
					webView.goForward();
					break;
				case 2:
					webView.reload();
					break;
				case 3:
					webView.stopLoading();
					break;
				default:
					break;
			}
		}
		
	}
	
	
	
	/**
	 * Starts a 30 s timeout when each page starts, cancels it when a page finishes, and refreshes
	 * the footer buttons from the WebView history.
	 */
	class ReserveWebViewClient extends WebViewClient {
        private final int timeoutMs = 30 * 1000;
        Timer timeoutTimer = new Timer();

    	public ReserveWebViewClient( Context context ) {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);

            try {
                if (timeoutTimer != null) {
                    // Cancelling here keeps the timeout dialog from appearing after a load that
                    // finishes within 30 s.
                    timeoutTimer.cancel();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // On /rail/smart/ pages the buttons stay as shouldOverrideUrlLoading left them.
            if (!url.contains("/rail/smart/")) {
                // Back and forward follow the WebView history, and the reload button goes back to
                // its reload action after the load.
                setBackEnable(webView.canGoBack());
                setForwardEnable(webView.canGoForward());
                setReloadState(modeReload);
            }
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// When offline, shows a dialog whose dismissal reloads, stops this load, and returns
			// before any timeout is scheduled.
			if( !AppUtils.isNetworkConnected(getContext())) {
				AlertDialog.Builder dialog = new ConfirmDialog(getContext(),"",false, AppMessages.radioAdvice);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						webView.reload();
					}
				});
				dialog.show();
				webView.stopLoading();
                return;
            }

            // タイムアウト判定
            try {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                // A cancelled java.util.Timer cannot schedule again, so each page start cancels
                // the old timer, dropping its pending task, and makes a new one.
                timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
					
            			if (mainHandler == null) return;
                    	
            			// WebView calls and dialogs must run on the UI thread, so the timer thread
            			// posts this work to the main looper.
            			mainHandler.post(new Runnable() {
							@Override
							public void run() {
								webView.stopLoading();
								AlertDialog.Builder dialog = new ConfirmDialog(getContext(), "", false, AppMessages.radioAdvice);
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
                },this.timeoutMs);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
			// While a page loads, the reload button acts as a stop button, except on /rail/smart/
			// pages.
			if (!url.contains("/rail/smart/")) {
				setReloadState(modeStop);
			}
		}

		/**
		 * Returning false lets the WebView load the URL itself, and returning true means the app
		 * has handled it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// The buttons are enabled again for every URL, then disabled again for /rail/smart/
			// pages.
			setButtonEnable(true);

			if (url.contains("/rail/smart/")) {
				setButtonEnable(false);
				// On /rail/smart/ pages the viewport settings are turned off and then on again,
				// ending in the same overview, wide viewport, scale 1 and zoom state as other
				// pages.
				webView.getSettings().setLoadWithOverviewMode(false);
				webView.getSettings().setUseWideViewPort(false);
				webView.getSettings().setBuiltInZoomControls(false);  // 画面縮小ボタンを非表示にする.
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.setInitialScale(1);
				webView.getSettings().setBuiltInZoomControls(true);  // 画面縮小ボタンを表示にする.
			} else {
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.setInitialScale(1);
				webView.getSettings().setBuiltInZoomControls(true);  // 画面縮小ボタンを表示にする.
			}

			// The completion URL notifies the listener, requests a tab change, and still lets the
			// WebView load the page.
			if( url.contains("/rail/smart/consumer/SpAppReserveCompAction.do")) {
				eventListener.onReserveCompleted();
				tabListener.onTabChanged(0,selected);
				return false;
			}
			
			if( url.contains("/rail/smart/consumer/SpAppBackAction.do")  ||
					url.contains("/sp/SpAppBack") ) {
				tabListener.onTabChanged(0,selected);
				return false;
			}
			
			// Redirect URLs on either scheme are never loaded here; they go to the listener if one
			// is set.
			if ( url.contains("http://www.rail-operator.example/app/redirect") || url.contains("https://www.rail-operator.example/app/redirect") ) {
				if( eventListener != null ) { eventListener.onReserveRedirect(url); }
				return true;
			}
			
			// Every other URL is loaded by this WebView directly, and returning true stops the
			// default handling from loading it a second time.
			view.loadUrl(url);
			return true;
		}
		
	}
}
