/*
 * Callback that FinderRegistry.notifyListeners calls with a ViewFinder.
 */
package app.view;

public interface ViewFinderListener {
    void onFinderReady(ViewFinder finder);
}
