package jp.co.selsato.jrqapp.activity;

import app.dialog.HowToDialog;

/**
 * Logs the service popup's close button. Unlike the timetable close, it does not re-track the host
 * screen.
 */
class MenuActionListener$ServicePopupCloseListener implements HowToDialog.CloseListener {

    final MenuActionListener menuListener;

    MenuActionListener$ServicePopupCloseListener(MenuActionListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void onClose() {
        menuListener.activity.logContentWithName("dialog_trainSerVice", "pushButton", "close");
    }
}
