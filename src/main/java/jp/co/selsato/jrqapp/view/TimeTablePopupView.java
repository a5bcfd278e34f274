/*
 * Builds a vertical stack of image buttons for a timetable popup: a title image, an optional close
 * button, a primary button and, in the two-button form, a secondary button below it. Each button
 * uses a ButtonTouchListener with a normal and a pressed asset. Each reports through the listener
 * set by setOnTimeTablePopupDialogListener. The twoButtons flag also changes which image set the
 * primary button uses.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;

public class TimeTablePopupView extends LinearLayout {
    /**
     * May stay null; every handler checks it, so taps before a listener is set are ignored.
     */
    TimeTablePopupDialogListener listener;

    public TimeTablePopupView(Context context, boolean twoButtons, boolean hideCloseBtn) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(BitmapUtils.loadAssetFit(getContext(),
                "home/time_table/timetable_popup_title.png",
                0));
        addView(iv);

        // When shown, the close button sits between the title and the primary button.
        if (!hideCloseBtn) {
            iv = new ImageView(getContext());
            iv.setBackground(new BitmapDrawable(getResources(),
                    BitmapUtils.loadAssetFit(getContext(),
                            "home/time_table/timetable_popup01_btn01.png",
                            0)));

            addView(iv);
            iv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }
            }, "home/time_table/timetable_popup01_btn01.png",
                    "home/time_table/timetable_popup01_btn01-on.png",
                    0));
        }

        // The primary button is added here, before its image is chosen, so it keeps this slot in
        // both branches.
        iv = new ImageView(getContext());

        addView(iv);

        // Two-button mode takes the primary image from the popup02 set and appends a secondary
        // button; one-button mode uses the popup01 primary image.
        if (twoButtons) {
            iv.setBackground(new BitmapDrawable(getResources(),
                    BitmapUtils.loadAssetFit(getContext(),
                            "home/time_table/timetable_popup02_btn02.png",
                            0)));
            iv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPrimaryClick();
                    }
                }
            }, "home/time_table/timetable_popup02_btn02.png",
                    "home/time_table/timetable_popup02_btn02-on.png",
                    0));

            iv = new ImageView(getContext());
            iv.setBackground(new BitmapDrawable(getResources(),
                    BitmapUtils.loadAssetFit(getContext(),
                            "home/time_table/timetable_popup02_btn03.png",
                            0)));
            iv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSecondaryClick();
                    }
                }
            }, "home/time_table/timetable_popup02_btn03.png",
                    "home/time_table/timetable_popup02_btn03-on.png",
                    0));
            // Added last, so the secondary button sits at the bottom below the primary one.
            addView(iv);
        }
        else{
            iv.setBackground(new BitmapDrawable(getResources(),
                    BitmapUtils.loadAssetFit(getContext(),
                            "home/time_table/timetable_popup01_btn02.png",
                            0)));
            iv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPrimaryClick();
                    }
                }
            }, "home/time_table/timetable_popup01_btn02.png",
                    "home/time_table/timetable_popup01_btn02-on.png",
                    0));

        }
    }

    public void setOnTimeTablePopupDialogListener(TimeTablePopupDialogListener listener) {
        this.listener = listener;
    }

    /**
     * onSecondaryClick can fire only in two-button mode, and onCloseClick only when hideCloseBtn
     * is false; onPrimaryClick can fire in every layout.
     */
    public interface TimeTablePopupDialogListener {
        public void onPrimaryClick();
        public void onSecondaryClick();
        public void onCloseClick();
    }
}
