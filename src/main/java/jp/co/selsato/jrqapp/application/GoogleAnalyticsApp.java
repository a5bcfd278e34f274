/*
 * Application subclass that, on creation, obtains the Firebase Analytics instance, initialises the
 * QR-code library and the startup component, then counts started activities to detect when the app
 * leaves the foreground. When that count falls to zero, the public static flags isInBackground and
 * showDialogEnabled are set to true, so other classes can read them and reset them.
 * showErrorDialog builds a single alert dialog on the application context and reuses it for later
 * messages.
 */
package jp.co.selsato.jrqapp.application;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import lib.startup.common.core.StartupComponent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import jp.co.selsato.jrqapp.R;

public class GoogleAnalyticsApp extends MultiDexApplication {

	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Set back to true whenever the app goes to the background; nothing in this class sets it to
	 * false.
	 */
	public static boolean showDialogEnabled = true;

	public static boolean isInBackground = false;

	/**
	 * Raised in onActivityStarted and lowered in onActivityStopped, so zero means no activity is
	 * currently visible.
	 */
	private int startedActivityCount = 0;/* Activity的启动数 */

	/*
	 * 获取默认的Firebase Analytics
	 */
	synchronized public FirebaseAnalytics getFirebaseAnalytics() {
		return firebaseAnalytics;
	}

	private AlertDialog errorDialog;
	/**
	 * The dialog is created on the first call and reused after that; if it is already showing, the
	 * new message is dropped rather than replacing the visible one. Any exception is printed and
	 * swallowed.
	 */
	public void showErrorDialog(String msg) {
		try {
			if (errorDialog == null) {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(new ContextThemeWrapper(GoogleAnalyticsApp.this, R.style.AppCompatDialogTheme));
				builder.setPositiveButton("OK", null);
				errorDialog = builder.create();
				// A dialog built on the application context has no activity window, so it is given
				// a system window type, chosen by API level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					errorDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_TOAST);
				} else {
					errorDialog
							.getWindow()
							.setType(
									WindowManager.LayoutParams.TYPE_PHONE);
				}
			}
			if (!errorDialog.isShowing()) {
				errorDialog.setMessage(msg);
				errorDialog.show();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// 初始化二维码
		ZXingLibrary.initDisplayOpinion(this);

		StartupComponent.getInstance().init(getApplicationContext());
		this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				/* Activity的启动数 +1 */
				startedActivityCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			// Example: moving from activity A to B starts B (count 2) before A stops (count 1), so
			// no switch to background is reported; only the last stop brings the count to 0.
			@Override
			public void onActivityStopped(Activity activity) {
				/* Activity的启动数 -1 */
				startedActivityCount--;
				/* 在后台 */
				if (startedActivityCount == 0) {
					/* 切换到了后台 */
					isInBackground = true;
					showDialogEnabled = true;
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}
}
