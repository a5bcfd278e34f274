/*
 * Builds a themed, non-cancelable confirmation dialog whose OK button, and optional Cancel button,
 * report to a ConfirmListener. The constructors funnel into the seven-argument one, filling in
 * defaults. The listener is read only when a button is pressed, so setListener may be called after
 * construction, as long as it runs before the user taps.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import app.listener.ConfirmListener;
import jp.co.selsato.jrqapp.R;

/**
 * Builder that creates its AlertDialog in the constructor, and again each time show is called.
 * dismissDialog and isShowing act on the stored instance, which show replaces with the one shown.
 */
public class ConfirmDialog extends AlertDialog.Builder {
	
	private AlertDialog dialog;
	private ConfirmListener listener;
	
	public ConfirmDialog(Context context, String title) {
        this(context, title, false);
    }

    public ConfirmDialog(Context context, String title, boolean cancel) {
        this(context, title, cancel, null);
    }

    public ConfirmDialog(Context context, String title, boolean cancel, CharSequence message) {
        // Defaults the button labels to OK and Cancel.
        this(context, title, cancel, message, "OK", "Cancel");
    }

    public ConfirmDialog(Context context, String title, boolean cancel, CharSequence message, String okText, String cancelText) {
        this(context, title, cancel, message, "#000000", okText, cancelText);
    }

    public ConfirmDialog(Context context, String title, boolean cancel, CharSequence message, String color) {
        this(context, title, cancel, message, color, "OK", "Cancel");
    }

    public ConfirmDialog(Context context, String title, boolean cancel, CharSequence message, String color, String okText, String cancelText) {
        super(context, R.style.AppCompatDialogTheme);

		this.setTitle(title);
		// This is false whatever cancel says, because that flag only adds the Cancel button, so a
		// back press cannot close the dialog.
		this.setCancelable(false);
        // A null message leaves the dialog with only a title and buttons.
        if (message != null) {
            this.setMessage(message);
        }

        this.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 決定
                if (listener != null) {

                    listener.onPositive();
                }
            }
        });

        if (cancel) {
            this.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // キャンセル
                    if (listener != null) {
                        listener.onNegative();
                    }

                }
            });
        }

		// Builder settings changed after this line reach only the dialogs that show creates.
		this.dialog = this.create();
	}

	@Override
	public AlertDialog show() {
		this.dialog = super.show();
		return this.dialog;
	}

	public void dismissDialog() {
		this.dialog.dismiss();
	}

	public boolean isShowing() {
		return this.dialog.isShowing();
	}

    /**
     * Returns this so the call can be chained before show.
     */
    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }
}
