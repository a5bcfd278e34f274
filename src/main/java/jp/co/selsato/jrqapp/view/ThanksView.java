/*
 * Shows a thank-you screen whose title image depends on type 0, 1 or 2. An OK button reports that
 * same type back to the HomeActivity, which acts as the ThanksListener.
 */
package jp.co.selsato.jrqapp.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.HomeActivity;

public class ThanksView extends FrameLayout {
    private ThanksListener listener;

    public interface ThanksListener {
        public void onOptionSelected(int option);
    }

    public ThanksView(final HomeActivity activity, final int type) {
        super(activity);

        LayoutInflater.from(getContext()).inflate(R.layout.view_thanks, this);

        // This assignment requires HomeActivity to implement ThanksListener.
        this.listener = activity;

        String imagePath = "";
        if (type == 1)
            imagePath = "thanks/thankyou_login.png";
        else if (type == 0)
            imagePath = "thanks/thankyou_riyou.png";
        else if (type == 2)
            imagePath = "thanks/thankyou_yoyaku.png";

        findViewById(R.id.title_iv).setBackground(new BitmapDrawable(getResources(),
                BitmapUtils.loadAssetFit(getContext(), imagePath, 1)));

        findViewById(R.id.ok_iv).setBackground(new BitmapDrawable(getResources(),
                BitmapUtils.loadAssetFit(getContext(), "thanks/reservation_ok.png", 1)));

        // The touch listener swaps the OK image for its pressed version. On click it returns the
        // constructor's type, so the activity can tell which thank-you screen was closed.
        findViewById(R.id.ok_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                listener.onOptionSelected(type);
            }
        }, "thanks/reservation_ok.png", "thanks/reservation_ok_on.png", 1));
    }
}
