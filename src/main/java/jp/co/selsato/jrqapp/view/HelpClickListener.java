/*
 * Handles a tap on the help icon. It logs a display event under the map or list screen name,
 * chosen by the owner's isMapMode, then shows a HowToDialog holding the help popup image. The
 * dialog's close listener receives this object so it can reach the same owner and activity.
 */
package jp.co.selsato.jrqapp.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.checkin.touch.ButtonTouchListener;
import app.dialog.HowToDialog;
import app.util.BitmapUtils;
import jp.co.selsato.jrqapp.activity.HomeActivity;

class HelpClickListener implements ButtonTouchListener.TouchClickCallback {
    final CheckInBaseView owner;
    final HomeActivity activity;
    HelpClickListener(CheckInBaseView owner, HomeActivity activity) {
        this.owner=owner;
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        if (owner.isMapMode) {
            activity.logContentWithName("checkinMap0001", "display", "gpsCheckinHelp");
        } else {
            activity.logContentWithName("checkin0001", "display", "gpsCheckinHelp");
        }
        HowToDialog d = new HowToDialog();
        ImageView iv = new ImageView(owner.getContext());
        Bitmap bitmap = BitmapUtils.loadAssetFit(owner.getContext(), "checkin/gps_help_popup.png", 0);
        iv.setImageBitmap(bitmap);
        d.setView(iv);
        d.setCloseListener(new HelpPopupCloseListener(this));
        d.show(activity.getFragmentManager(), "checkinHelp");
    }
}
