/*
 * Asks for a time in a non-cancelable dialog built from a layout with a TimePicker and OK and
 * cancel buttons. Each button dismisses the dialog first and then tells the TimeListener. Cancel
 * calls onClose, and OK hands over the TimePicker itself so the caller reads the chosen time from
 * it.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TimePicker;

import app.checkin.touch.DebouncedClickListener;
import jp.co.selsato.jrqapp.R;

public class RememberAlertDialog extends DialogFragment {

    TimePicker timePicker;
    TimeListener listener;

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_RememberAlertDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requested before setContentView on the next line, because window features must be set
        // before content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_remember_alert);
        // Applied after the content is set, so the dialog spans the screen width and wraps its
        // height.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        timePicker = (TimePicker)dialog.findViewById(R.id.remember_alert_time_picker);

        // Each button gets its own DebouncedClickListener, so a second tap on the same button
        // within 1500 ms is dropped.
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View view) {
                dialog.dismiss();

                if(listener != null){
                    listener.onClose();
                }
            }
        }));

        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View view) {
                // 時間選択したよ
                dialog.dismiss();

                if(listener != null){
                    listener.onTimeSelected(timePicker);
                }
            }
        }));

        return dialog;
    }

    public interface TimeListener{
        void onTimeSelected(TimePicker timePicker);
        void onClose();
    }
}
