package jp.co.selsato.jrqapp.activity;

import app.dialog.HowToDialog;

class MenuActionListener$TimetablePopupCloseListener implements HowToDialog.CloseListener {

    final MenuActionListener menuListener;

    MenuActionListener$TimetablePopupCloseListener(MenuActionListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void onClose() {
        menuListener.activity.logContentWithName("dialog_timeTable", "pushButton", "close");

        // Tracks the host screen name again so analytics return to it once the popup is gone.
        menuListener.activity.trackScreen(menuListener.screenName);
    }
}
