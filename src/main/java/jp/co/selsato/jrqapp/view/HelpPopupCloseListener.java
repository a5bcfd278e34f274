/*
 * Logs the help popup's close under the map or list screen name. It reads isMapMode from the owner
 * at close time, so a mode change while the popup is open is reflected.
 */
package jp.co.selsato.jrqapp.view;

import app.dialog.HowToDialog;

class HelpPopupCloseListener implements HowToDialog.CloseListener {
    final HelpClickListener helpClickListener;
    HelpPopupCloseListener(HelpClickListener listener) {
        helpClickListener=listener;
    }
    @Override
    public void onClose() {
        if (helpClickListener.owner.isMapMode) {
            helpClickListener.activity.logButtonClick("checkinMap0001", "close");
        } else {
            helpClickListener.activity.logButtonClick("checkin0001", "close");
        }
    }
}
