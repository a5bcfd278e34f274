/*
 * Implementers supply only onPositive, since onNegative defaults to an empty body.
 */
package app.listener;

/**
 * A ConfirmListener for dialogs whose cancel button only closes them.
 */
public interface DialogListener extends ConfirmListener {
    @Override
    default void onNegative() {
    }
}
