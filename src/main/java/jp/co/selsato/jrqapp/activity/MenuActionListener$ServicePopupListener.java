package jp.co.selsato.jrqapp.activity;

import android.content.Intent;

import app.checkin.constants.WebUrls;
import app.dialog.HowToDialog;

import jp.co.selsato.jrqapp.view.ServicePopupView;

/**
 * Service popup buttons. Each one opens its target screen and then dismisses the shared dialog.
 */
class MenuActionListener$ServicePopupListener implements ServicePopupView.ServicePopupListener {

    final MenuActionListener menuListener;
    final HowToDialog dialog;

    MenuActionListener$ServicePopupListener(MenuActionListener listener, HowToDialog dialog) {
        this.menuListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onThirdButtonClick() {
        menuListener.activity.logContentWithName("dialog_trainSerVice", "pushButton", "favorite");

        Intent intent = new Intent(menuListener.activity, FavoriteListActivity.class);
        intent.putExtra("favorite_type", WebUrls.REQUEST_CODE_2A);
        menuListener.activity.startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);

        dialog.dismiss();
    }

    @Override
    public void onSecondButtonClick() {
        // openGeorgeGuide writes its own log entry, so this handler adds none.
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
