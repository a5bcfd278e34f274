/*
 * Handles two menu actions from MaintenanceView on behalf of a BaseActivity: a service popup and a
 * timetable popup. Each action builds a HowToDialog, puts a popup view in it, and attaches static
 * nested listeners. These listeners hold this object to reach the activity and the screen name.
 * Button listeners log the press, start WebActivity or FavoriteListActivity through
 * startActivityWithType, and then dismiss the dialog. Close listeners log the close, and the
 * timetable close listener also tracks the owning screen again.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.text.TextUtils;

import app.checkin.constants.ServerUrls;
import app.checkin.constants.WebUrls;
import app.dialog.HowToDialog;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.selsato.jrqapp.view.MaintenanceView;
import jp.co.selsato.jrqapp.view.ServicePopupView;
import jp.co.selsato.jrqapp.view.TimeTablePopupView;

class MenuActionListener implements MaintenanceView.MaintenanceListener {

    /**
     * Analytics name of the owning screen. It is used as the category when the timetable button is
     * pressed, and is tracked again when the timetable popup closes.
     */
    final String screenName;
    final BaseActivity activity;

    MenuActionListener(BaseActivity activity, String screenName) {
        this.activity = activity;
        this.screenName = screenName;
    }

    /**
     * Called from the service popup's second button. If the stored substitute URL is null or
     * empty, it opens the fixed guide page in WebActivity with the guide flag and the
     * favourite-button extras. Otherwise, it hands the stored URL to openUrl.
     */
    final void openGeorgeGuide() {
        activity.logContentWithName("dialog_trainSerVice", "pushButton", "georgeKun");

        if (TextUtils.isEmpty(activity.userData.getDoredoreSubstituteUrl())) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("linkURL", "https://guide.railway.example/ip/");
            intent.putExtra("georgeFlag", 1);
            intent.putExtra("georgeFavButton", true);
            activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
        } else {
            // Load the user's stored guide URL
            activity.openUrl(activity.userData.getDoredoreSubstituteUrl());
        }
    }

    @Override
    public void onServiceClick() {
        // Unlike the timetable action, this path tracks no screen and logs no press when it opens;
        // only the buttons and the close are logged.
        final HowToDialog dialog = new HowToDialog();
        ServicePopupView view = new ServicePopupView(activity);
        view.setOnServicePopupDialogListener(new ServicePopupListener(this, dialog));
        dialog.setView(view);
        dialog.setCloseListener(new ServicePopupCloseListener(this));
        dialog.show(activity.getFragmentManager(), "serviceDialog");
    }

    @Override
    public void onTimetableClick() {
        activity.logContentWithName(screenName, "pushButton", "timetable");

        // Any exception while reading, including a failed cast, or a null result leaves an empty
        // list. A read failure therefore behaves the same as having no saved timetable.
        ArrayList dataList = null;
        try {
            dataList = (ArrayList) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_01);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // A non-empty saved list selects the 0002 screen name and tells the popup that saved data
        // exists. An empty list selects 0001.
        if (dataList.size() > 0) {
            activity.trackScreen("popup_timeTable0002");
        } else {
            activity.trackScreen("popup_timeTable0001");
        }

        final HowToDialog dialog = new HowToDialog();
        TimeTablePopupView view = new TimeTablePopupView(activity, dataList.size() > 0, true);
        view.setOnTimeTablePopupDialogListener(new TimetablePopupListener(this, dialog));
        dialog.setView(view);
        dialog.show(activity.getFragmentManager(), "timetableDialog");
        dialog.setCloseListener(new TimetablePopupCloseListener(this));
    }

    /**
     * Button handlers for the service popup. Each starts its target activity and then dismisses
     * the dialog it was built with.
     */
    static class ServicePopupListener implements ServicePopupView.ServicePopupListener {

        final MenuActionListener menuListener;
        final HowToDialog dialog;

        ServicePopupListener(MenuActionListener listener, HowToDialog dialog) {
            this.menuListener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onThirdButtonClick() {
            menuListener.activity.logContentWithName("dialog_trainSerVice", "pushButton", "favorite");

            Intent intent = new Intent(menuListener.activity, FavoriteListActivity.class);
            // The favourite_type extra tells FavoriteListActivity which list to show. The
            // timetable popup passes REQUEST_CODE_1A instead.
            intent.putExtra("favorite_type", WebUrls.REQUEST_CODE_2A);
            menuListener.activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);

            dialog.dismiss();
        }

        @Override
        public void onSecondButtonClick() {
            menuListener.openGeorgeGuide();

            dialog.dismiss();
        }

        @Override
        public void onFirstButtonClick() {
            menuListener.activity.logContentWithName("dialog_trainSerVice", "pushButton", "transportation");

            Intent intent = new Intent(menuListener.activity, WebActivity.class);
            intent.putExtra("linkURL", "https://www.railway.example/trains/info/");
            menuListener.activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);

            dialog.dismiss();
        }
    }

    static class ServicePopupCloseListener implements HowToDialog.CloseListener {

        final MenuActionListener menuListener;

        ServicePopupCloseListener(MenuActionListener listener) {
            this.menuListener = listener;
        }

        @Override
        public void onClose() {
            menuListener.activity.logContentWithName("dialog_trainSerVice", "pushButton", "close");
        }
    }

    /**
     * Button handlers for the timetable popup. onCloseClick opens the date-and-time search rather
     * than closing the popup; dismissing the popup is logged by TimetablePopupCloseListener.
     */
    static class TimetablePopupListener implements TimeTablePopupView.TimeTablePopupDialogListener {

        final MenuActionListener menuListener;
        final HowToDialog dialog;

        TimetablePopupListener(MenuActionListener listener, HowToDialog dialog) {

            this.menuListener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onPrimaryClick() {
            // Search from station button
            menuListener.activity.trackScreen("webview_timetable0002");
            // Tracks the web screen on its own, then again together with the station button press.
            menuListener.activity.trackScreenAndContent("webview_timetable0002", "dialog_timeTable", "pushButton", "station");

            Intent intent = new Intent(menuListener.activity, WebActivity.class);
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
            // Same "route" action as the station search, but it starts at the app's init URL and
            // adds no favourite button.
            intent.putExtra("linkURL", ServerUrls.SP_APP_INIT_URL);
            menuListener.activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);

            dialog.dismiss();
        }
    }

    /**
     * Logs the close, then tracks the owning screen name again, so analytics return to the screen
     * under the popup.
     */
    static class TimetablePopupCloseListener implements HowToDialog.CloseListener {

        final MenuActionListener menuListener;

        TimetablePopupCloseListener(MenuActionListener listener) {
            this.menuListener = listener;
        }

        @Override
        public void onClose() {
            menuListener.activity.logContentWithName("dialog_timeTable", "pushButton", "close");

            menuListener.activity.trackScreen(menuListener.screenName);
        }
    }
}
