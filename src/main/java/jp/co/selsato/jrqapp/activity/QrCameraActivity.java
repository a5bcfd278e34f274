/*
 * Hosts a zxing CaptureFragment under a custom header and hands the decoded text back to whichever
 * activity started this one. onCreate draws the header and two close buttons from asset images and
 * fills in the prompt texts. It then attaches the fragment with scanListener as its callback, and
 * the callback packs the outcome into the result Intent and finishes. Both scan outcomes report
 * RESULT_OK, so callers tell success from failure only by the result_type extra.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import app.checkin.constants.AppMessages;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

public class QrCameraActivity extends FragmentActivity {
	private CaptureFragment scannerFragment;

	/**
	 * Decode success sets result_type 1 with the decoded text, and failure sets result_type 2 with
	 * an empty string. Either path finishes at once, so each launch delivers at most one result.
	 */
	CodeUtils.AnalyzeCallback scanListener = new CodeUtils.AnalyzeCallback() {
		@Override
		public void onAnalyzeSuccess(Bitmap bitmap, String result) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("result_type", 1);
			bundle.putString("result_string", result);
			resultIntent.putExtras(bundle);
			QrCameraActivity.this.setResult(RESULT_OK, resultIntent);
			QrCameraActivity.this.finish();
		}

		@Override
		public void onAnalyzeFailed() {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("result_type", 2);
			bundle.putString("result_string", "");
			resultIntent.putExtras(bundle);
			QrCameraActivity.this.setResult(RESULT_OK, resultIntent);
			QrCameraActivity.this.finish();
		}

	};

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_qr_camera);

		findViewById(R.id.qr_camera_head_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));

		View headerClose = findViewById(R.id.qr_camera_head_close_iv);
		headerClose.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
		// The touch listener switches between the normal and pressed asset images and then runs
		// onClick. Finishing here sets no result, so the caller gets Android's default cancelled
		// result instead of a result_type.
		headerClose.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "webview/webview_close.png", "webview/webview_close_on.png", 0));

		View closeButton = findViewById(R.id.qr_camera_another_close_btn);
		closeButton.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "qr/button_close.png", 0)));
		// The footer button passes the same image for both states, so it shows no pressed look.
		closeButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "qr/button_close.png", "qr/button_close.png", 0));

		TextView txtContent = (TextView) findViewById(R.id.qr_camera_content_txt);
		txtContent.setText(AppMessages.qrScanPrompt);
		// Sizes are raw pixels from LayoutUtil.scaleSize, so they follow the app's own layout
		// scaling and not the system font scale.
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(36));

		TextView txtSub = (TextView) findViewById(R.id.qr_camera_content_sub);
		txtSub.setText(AppMessages.qrFrameNotice);
		txtSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

		TextView txtTitle = (TextView) findViewById(R.id.qr_camera_head_title_tv);
		txtTitle.setText(AppMessages.checkinCamera);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(36));

		scannerFragment = new CaptureFragment();
		// The fragment inflates R.layout.my_qr_camera through arguments set here, before the
		// transaction below adds it.
		CodeUtils.setFragmentArgs(scannerFragment, R.layout.my_qr_camera);
		// The callback is registered before the commit, so it is in place by the time the fragment
		// starts scanning.
		scannerFragment.setAnalyzeCallback(scanListener);
		FragmentManager fm = getSupportFragmentManager();
		// replace swaps out any fragment already in fl_my_container. Commit is asynchronous, so
		// the fragment comes up only after onCreate returns.
		fm.beginTransaction().replace(R.id.fl_my_container, scannerFragment).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
