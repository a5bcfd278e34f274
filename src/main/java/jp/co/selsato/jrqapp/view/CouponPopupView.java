/*
 * Fills the shared popup frame with a coupon menu: a header image, a coupon button that may carry
 * a badge, and a present button, stacked vertically inside itemLayout. Either button logs an
 * analytics event under logName, starts the close animation and launches its activity with
 * WebUrls.REQUEST_CODE_1D. The close animation runs on its own, so the launch call is made before
 * the popup is removed. open only plays the inherited scale-in animation.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.activity.BaseActivity;
import jp.co.selsato.jrqapp.activity.CouponActivity;
import jp.co.selsato.jrqapp.activity.PresentActivity;

/**
 * クーポン共通ポップアップ
 */
public class CouponPopupView extends PopupView2 {

	
	/**
	 * A pendingCount above zero puts a badge on the coupon button, while zero or less shows
	 * none. logName tags the analytics events of both buttons.
	 */
	public CouponPopupView(final BaseActivity activity, int pendingCount, final String logName) {
		super(activity);
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageView headerIv = new ImageView(getContext());
		headerIv.setImageBitmap(BitmapUtils.loadAssetFitMetrics(getContext(), "coupon/campaign_popup_title.png", displayMetrics, 0));
		layout.addView(headerIv);
		
		// A FrameLayout is used here so the badge can be drawn on top of the coupon image.
		FrameLayout presentBack = new FrameLayout(getContext());
		layout.addView(presentBack);
		
		// クーポンボタン
		ImageView couponIv = new ImageView(getContext());
		couponIv.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "coupon/campaign_popup_btn01.png", 0)));
		presentBack.addView(couponIv);
		if(pendingCount > 0) {
			ImageView badgeIv = new ImageView(getContext());
			LayoutParams badgeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			// The badge sits at the right edge, centred vertically, and is pushed inward by 100
			// base units scaled by widthRatio.
			badgeParams.setMargins(0, 0, LayoutUtil.scaleRelative(100, LayoutUtil.widthRatio), 0);
			badgeIv.setLayoutParams(badgeParams);
			badgeIv.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "home/info_batch.png", 0)));
			presentBack.addView(badgeIv);
		}
		
		couponIv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
			@Override
			public void onClick(View v) {
				
				// ボタン解析
				// クーポンボタン解析用ログ
				activity.logContentWithName(logName, "pushButton", "coupon_menu");
				// This button logs before starting the close animation, while the present button
				// starts closing first; in both cases the activity is started last.
				playCloseAnimation(activity);
				
				Intent intent = new Intent(activity, CouponActivity.class);
				activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
			}
		}, "coupon/campaign_popup_btn01.png", "coupon/campaign_popup_btn01_on.png", 0));
		
		ImageView presentIv = new ImageView(getContext());
		layout.addView(presentIv);
		presentIv.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(getContext(), "coupon/campaign_popup_btn02.png", displayMetrics, 0)));
		presentIv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
			@Override
			public void onClick(View v) {
				playCloseAnimation(activity);
				
				// ボタン解析
				// プレゼントボタン解析用ログ
				activity.logContentWithName(logName, "pushButton", "present_menu");
				// The present button sends a second event through logContent, in addition to the
				// pushButton event.
				activity.logContent(logName, "present");
				
				Intent intent = new Intent(activity, PresentActivity.class);
				activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
			}
		}, "coupon/campaign_popup_btn02.png", "coupon/campaign_popup_btn02_on.png", 0));
		
		// itemLayout is the content slot inherited from the popup frame; without this add, nothing
		// appears inside the frame.
		itemLayout.addView(layout);
		
	}
	
	
	public void open(BaseActivity activity) {
		super.playOpenAnimation();
	}

}
