/*
 * A stateless callback class with one overridable onClose hook.
 */
package app.listener;

public class CloseCallback {

    public void onClose() {
        // throw null raises a NullPointerException, so every call fails.
        throw null;
    }
}
