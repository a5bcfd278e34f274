/*
 * A two-method callback contract with no state or default behaviour.
 */
package app.listener;

/**
 * ConfirmDialog calls onPositive for its OK button and onNegative for its cancel button.
 */
public interface ConfirmListener {
    void onPositive();

    void onNegative();
}
