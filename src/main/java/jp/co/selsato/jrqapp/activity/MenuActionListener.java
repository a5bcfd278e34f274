package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.text.TextUtils;

import app.checkin.constants.WebUrls;
import app.dialog.HowToDialog;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.selsato.jrqapp.view.MaintenanceView;
import jp.co.selsato.jrqapp.view.ServicePopupView;
import jp.co.selsato.jrqapp.view.TimeTablePopupView;

/**
 * Handles menu buttons for the given activity. screenName labels the timetable log and is tracked
 * again when the timetable popup closes.
 */
class MenuActionListener implements MaintenanceView.MaintenanceListener {

    final String screenName;
    final BaseActivity activity;

    MenuActionListener(BaseActivity activity, String screenName) {
        this.activity = activity;
        this.screenName = screenName;
    }

    final void openGeorgeGuide() {
        activity.logContentWithName("dialog_trainSerVice", "pushButton", "georgeKun");

        // A null or empty stored guide URL falls back to the fixed guide page with the george
        // extras. Otherwise the stored URL goes through openUrl.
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
        final HowToDialog dialog = new HowToDialog();
        ServicePopupView view = new ServicePopupView(activity);
        view.setOnServicePopupDialogListener(new MenuActionListener$ServicePopupListener(this, dialog));
        dialog.setView(view);
        dialog.setCloseListener(new MenuActionListener$ServicePopupCloseListener(this));
        dialog.show(activity.getFragmentManager(), "serviceDialog");
    }

    @Override
    public void onTimetableClick() {
        activity.logContentWithName(screenName, "pushButton", "timetable");

        // A failed read or a null result is treated as an empty history. The exception is only
        // printed.
        ArrayList dataList = null;
        try {
            dataList = (ArrayList) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_01);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // The tracked screen and the view's first flag both depend on whether any history exists.
        if (dataList.size() > 0) {
            activity.trackScreen("popup_timeTable0002");
        } else {
            activity.trackScreen("popup_timeTable0001");
        }

        final HowToDialog dialog = new HowToDialog();
        TimeTablePopupView view = new TimeTablePopupView(activity, dataList.size() > 0, true);
        view.setOnTimeTablePopupDialogListener(new MenuActionListener$TimetablePopupListener(this, dialog));
        dialog.setView(view);
        dialog.show(activity.getFragmentManager(), "timetableDialog");
        dialog.setCloseListener(new MenuActionListener$TimetablePopupCloseListener(this));
    }
}
