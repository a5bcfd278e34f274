package app.stub;

import app.listener.ConfirmListener;

/**
 * As a ConfirmListener, the OK button runs unsupported(), which callers override with their
 * action, and the cancel button runs noOp().
 */
public class Placeholder implements ConfirmListener {
    @Override
    public void onPositive() {
        unsupported();
    }

    @Override
    public void onNegative() {
        noOp();
    }

    public void unsupported() {
        // throw null raises a NullPointerException, so every call fails.
        throw null;
    }

    public void noOp() {
        return;
    }
}
