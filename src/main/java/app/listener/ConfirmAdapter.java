/*
 * Holds no state; the two listener methods only delegate, so overriding onConfirm alone changes
 * the OK path, while noOp returns at once and leaves cancel with no effect.
 */
package app.listener;

/**
 * As a ConfirmListener, the OK button runs onConfirm(), which callers override with their
 * action, and the cancel button runs noOp().
 */
public class ConfirmAdapter implements ConfirmListener {
    @Override
    public void onPositive() {
        onConfirm();
    }

    @Override
    public void onNegative() {
        noOp();
    }

    public void onConfirm() {
        // throw null raises a NullPointerException, so every call fails.
        throw null;
    }

    public void noOp() {
        return;
    }
}
