/*
 * Shows a caller-supplied view in a full-screen, transparent, non-cancelable dialog, with an
 * optional close image button laid over its top-left corner. onCreateDialog reads the view and the
 * close-button setting once, so set them before the dialog is created; the listeners are read when
 * events happen. Closing through the button, or through onStop when dismissOnStop is set, reports
 * onClose once, guarded by closeNotified. The dismissal then reaches the DismissListener via
 * onDismiss.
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

public class HowToDialog extends DialogFragment {

    View view;
    boolean showCloseButton = true;
    boolean dismissOnStop = true;

    DismissListener dismissListener;
    ShowListener showListener;
    CloseListener closeListener;
    /**
     * Shared by the close button and onStop, so onClose fires at most once per instance even if
     * both paths run.
     */
    boolean closeNotified = false;

    public void setView(View view) {
        this.view = view;
    }

    public void setShowCloseButton(boolean show) {
        this.showCloseButton = show;
    }

    public void setDismissOnStop(boolean dismiss) {
        this.dismissOnStop = dismiss;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setShowListener(ShowListener listener) {
        this.showListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(),R.style.Theme_CustomDialog);
        // Window features must be requested before content is added, which happens later in
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(false);
        // Together with the line above, this stops back presses and outside taps from closing it.
        // Only the close button, onStop or an explicit dismiss can close it.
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
            // The close button's layout size is taken from this bitmap, so its touch area matches
            // the drawn image. With no gravity set, the FrameLayout places it at the top-left over
            // the content.
            Bitmap bitmap_close = BitmapUtils.loadAssetFit(getActivity(), file, 0);
            closebutton.setBackground(new BitmapDrawable(getResources(), bitmap_close));

            String pressedFile = pathHomeHowto+"home_howtouse_close_on.png";
            closebutton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View btn) {

                    // onClose runs before dismiss, so the close listener sees the dialog still
                    // open and the DismissListener fires after it.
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

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // By now the fragment state may already be saved, so dismissAllowingStateLoss avoids the
        // exception a plain dismiss would throw.
        if (dismissOnStop) {
            if (closeListener != null && !closeNotified) {
                closeNotified = true;
                closeListener.onClose();
            }
            dismissAllowingStateLoss();
        }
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
