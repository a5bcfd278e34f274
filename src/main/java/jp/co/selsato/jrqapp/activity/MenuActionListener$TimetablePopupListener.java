package jp.co.selsato.jrqapp.activity;

import android.content.Intent;

import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.dialog.HowToDialog;

import jp.co.selsato.jrqapp.view.TimeTablePopupView;

/**
 * Timetable popup buttons. Each one opens its target screen and then dismisses the shared dialog.
 */
class MenuActionListener$TimetablePopupListener implements TimeTablePopupView.TimeTablePopupDialogListener {

    final MenuActionListener menuListener;
    final HowToDialog dialog;

    MenuActionListener$TimetablePopupListener(MenuActionListener listener, HowToDialog dialog) {

        this.menuListener = listener;
        this.dialog = dialog;
    }
    
    @Override
    public void onPrimaryClick() {
        // Search from station button
        menuListener.activity.trackScreen("webview_timetable0002");
        // The screen is tracked twice under the same name, once alone and once together with the
        // button content.
        menuListener.activity.trackScreenAndContent("webview_timetable0002", "dialog_timeTable", "pushButton", "station");

        Intent intent = new Intent(menuListener.activity, WebActivity.class);
        // The station search passes "route" and a favorite button. The date-and-time search passes
        // "route" but no favButton extra.
        intent.putExtra("actionParam", "route");
        intent.putExtra("linkURL", "https://www.timetable.example/sp/");
        intent.putExtra("favButton", true);
        menuListener.activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);

        dialog.dismiss();
    }

    @Override
    public void onSecondaryClick() {
        menuListener.activity.logContentWithName("dialog_timeTable", "pushButton", "favorite");

        Intent intent = new Intent(menuListener.activity, FavoriteListActivity.class);
        intent.putExtra("favorite_type", WebUrls.REQUEST_CODE_1A);
        menuListener.activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);

        dialog.dismiss();
    }

    @Override
    public void onCloseClick() {
        // Search from date and time button
        menuListener.activity.trackScreen("webview_timetable0001");
        menuListener.activity.trackScreenAndContent("webview_timetable0001", "dialog_timeTable", "pushButton", "dateAndTime");

        Intent intent = new Intent(menuListener.activity, WebActivity.class);
        intent.putExtra("actionParam", "route");
        // The date-and-time search starts from ServerUrls.SP_APP_INIT_URL instead of a fixed
        // address.
        intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL);
        menuListener.activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);

        dialog.dismiss();
    }
}
