/*
 * onConfirm is the only abstract member, so a lambda or anonymous class can implement a confirm
 * dialog with one method.
 */
package common.app.core.base.callback;

import app.listener.ConfirmListener;

/**
 * A ConfirmListener whose OK button runs onConfirm; its cancel button only closes the dialog.
 */
public interface DialogCallback extends ConfirmListener {
    void onConfirm();

    @Override
    default void onPositive() {
        onConfirm();
    }

    @Override
    default void onNegative() {
    }
}
