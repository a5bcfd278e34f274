/*
 * Shows a caller-supplied view in a full-screen, transparent, non-cancelable dialog with its own
 * theme, plus an optional close image button laid over the top-left corner. onCreateDialog reads
 * the view and showCloseButton once, so set them before the dialog is created; the listeners are
 * read when events fire. The close button reports onClose once through closeNotified and then
 * dismisses. That dismissal reaches the DismissListener through onDismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import jp.co.selsato.jrqapp.R;

public class MaintenanceDialog extends DialogFragment {

    View view;
    boolean showCloseButton = true;
    // Kept while a page opened from it covers the activity: dismissing then would run the dismiss
    // listener, which closes that page at once.
    boolean dismissOnStop = false;
    DismissListener dismissListener;
    ShowListener showListener;
    CloseListener closeListener;
    /**
     * Guards onClose so it fires at most once per instance, whether the close button or onStop
     * triggers it.
     */
    boolean closeNotified = false;

    public void setView(View view) {
        this.view = view;
    }

    public void setShowCloseButton(boolean show) {
        this.showCloseButton = show;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(),R.style.Theme_MaintenanceDialog);
        // This must come before setContentView below, because requesting a window feature after
        // content is added throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(false);
        // With the line above, this blocks back presses and outside taps, leaving the close button
        // or an explicit dismiss as the only ways out.
        setCancelable(false);

        FrameLayout mainlayout = new FrameLayout(getActivity());

        if (view != null) {
            mainlayout.addView(view);
        }


        if (this.showCloseButton) {

            View closebutton = new View(getActivity());

            String pathHomeHowto = "home/howto/";

            String file;

            file = pathHomeHowto+"home_howtouse_close.png";
            // Loaded with the same scale argument the touch listener uses, so the normal and
            // pressed images load alike. The button's layout size is taken from this bitmap.
            Bitmap bitmap_close = BitmapUtils.loadAssetFit(getActivity(), file, 0);
            closebutton.setBackground(new BitmapDrawable(getResources(), bitmap_close));

            String pressedFile = pathHomeHowto+"home_howtouse_close_on.png";
            closebutton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View btn) {

                    // Reports onClose before dismissing, so the close listener runs while the
                    // dialog is still up and the DismissListener follows.
                    if (closeListener != null && !closeNotified) {
                        closeNotified = true;
                        closeListener.onClose();
                    }

                    dismiss();
                }
            }, file, pressedFile, 0));

            mainlayout.addView(closebutton,
                    new FrameLayout.LayoutParams(
                            bitmap_close.getWidth(),
                            bitmap_close.getHeight()));
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListener != null) {
                    showListener.onShow();
                }
            }
        });

        dialog.setContentView(mainlayout);

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after super, so the fragment has already handled the dismissal when the listener is
        // told.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }


    @Override
    public void onStop() {

        // Here the dismissal happens before super.onStop. dismissAllowingStateLoss is used because
        // the fragment state may already be saved by this point. onClose is still reported first.
        if (this.dismissOnStop) {
            if (closeListener != null && !closeNotified) {
                closeNotified = true;
                closeListener.onClose();
            }
            dismissAllowingStateLoss();
        }
        super.onStop();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ShowListener {
        void onShow();
    }

    public interface CloseListener {
        void onClose();
    }
}
