/*
 * Fills a PopupView2 with a vertical column holding a title image and two or three image buttons.
 * Each button closes the popup, logs the press and starts another activity through
 * startActivityWithType with REQUEST_CODE_1D. isShowBizTimetable picks the button images and
 * decides whether a third, favourites button is added; the first two buttons behave the same
 * either way. displayMetrics and itemLayout are inherited, and the popup appears only when
 * trackAndOpen is called after construction.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import jp.co.selsato.jrqapp.activity.BaseActivity;
import jp.co.selsato.jrqapp.activity.FavoriteListActivity;
import jp.co.selsato.jrqapp.activity.WebActivity;

public class TimetablePopupView extends PopupView2 {

	public TimetablePopupView(final BaseActivity activity, boolean isShowBizTimetable) {
		super(activity);

		// Child order sets the order on screen: title, btn01, btn02, and then btn03 only when the
		// flag is set.
		LinearLayout timetableLayout = new LinearLayout(getContext());
		timetableLayout.setOrientation(LinearLayout.VERTICAL);

		ImageView title = new ImageView(getContext());
		Bitmap titleBmp = BitmapUtils.loadAssetFitMetrics(getContext(), "home/time_table/timetable_popup_title.png",
				displayMetrics, 0);
		title.setImageBitmap(titleBmp);
		timetableLayout.addView(title);

		ImageView btn01 = new ImageView(getContext());
		btn01.setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFit(getContext(),
				"home/time_table/timetable_popup01_btn01.png", 0)));
		timetableLayout.addView(btn01);
		btn01.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
			@Override
			public void onClick(View view) {
				// The close animation starts before the next activity is launched.
				playCloseAnimation(activity);

				activity.trackScreen("webview_timetable0001");

				// ログ設定
				activity.trackScreenAndContent("webview_timetable0001", "dialog_timeTable", "pushButton", "dateAndTime");

				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("actionParam", "route");
				intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL_I);
				activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
			}
		}, "home/time_table/timetable_popup01_btn01.png", "home/time_table/timetable_popup01_btn01-on.png", 0));

		ImageView btn02 = new ImageView(getContext());
		// btn02 is added before its image is chosen, so it sits under btn01 in both branches.
		timetableLayout.addView(btn02);

		if(isShowBizTimetable) {
			btn02.setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFitMetrics(getContext(),
					"home/time_table/timetable_popup02_btn02.png", displayMetrics, 0)));
			btn02.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
				@Override
				public void onClick(View view) {
					playCloseAnimation(activity);

					activity.trackScreen("webview_timetable0002");

					// ログ設定
					activity.trackScreenAndContent("webview_timetable0002", "dialog_timeTable", "pushButton", "station");

					// Same intent as btn02 in the other branch; only the images differ.
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("actionParam", "route");
					intent.putExtra("linkURL", "https://www.railway-schedule.example/sp/");
					intent.putExtra("favButton", true);

					activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
				}
			}, "home/time_table/timetable_popup02_btn02.png", "home/time_table/timetable_popup02_btn02-on.png", 0));

			// お気に入りボタン
			ImageView btn03 = new ImageView(getContext());
			btn03.setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFitMetrics(getContext(),
					"home/time_table/timetable_popup02_btn03.png", displayMetrics, 0)));
			btn03.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
				@Override
				public void onClick(View view) {
					playCloseAnimation(activity);

					// ログ設定
					activity.logContentWithName("dialog_timeTable", "pushButton", "favorite");

					Intent intent = new Intent(activity, FavoriteListActivity.class);
					// The favourites list gets REQUEST_CODE_1A as favorite_type, while the launch
					// itself uses REQUEST_CODE_1D like the other buttons.
					intent.putExtra("favorite_type", WebUrls.REQUEST_CODE_1A);
					activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
				}
			}, "home/time_table/timetable_popup02_btn03.png", "home/time_table/timetable_popup02_btn03-on.png", 0));

			timetableLayout.addView(btn03);

		} else {
			btn02.setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFitMetrics(getContext(),
					"home/time_table/timetable_popup01_btn02.png", displayMetrics, 0)));
			btn02.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
				@Override
				public void onClick(View view) {
					playCloseAnimation(activity);

					activity.trackScreen("webview_timetable0002");

					// ログ設定
					activity.trackScreenAndContent("webview_timetable0002", "dialog_timeTable", "pushButton", "station");

					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("actionParam", "route");
					intent.putExtra("linkURL", "https://www.railway-schedule.example/sp/");
					intent.putExtra("favButton", true);

					activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
				}
			}, "home/time_table/timetable_popup01_btn02.png", "home/time_table/timetable_popup01_btn02-on.png", 0));

		}

		// The column is placed in the inherited itemLayout; without this line none of the buttons
		// would appear.
		itemLayout.addView(timetableLayout);
	}

	/**
	 * The constructor does not store the flag, so callers pass it again here. The tracked screen
	 * name matches the buttons shown only when both calls get the same value. Tracking is done
	 * before the open animation starts.
	 */
	public void trackAndOpen(BaseActivity activity, boolean isShowBizTimetable) {

		if (isShowBizTimetable) {
			activity.trackScreen("popup_timeTable0002");
		} else {
			activity.trackScreen("popup_timeTable0001");
		}

		super.playOpenAnimation();
	}
}
