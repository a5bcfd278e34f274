/*
 * Keeps one process-wide current registry. Listeners registered through the static method go to
 * whichever registry is current, and its owner later calls notifyListeners to pass one ViewFinder
 * to each listener.
 */
package app.view;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class FinderRegistry {
    private static FinderRegistry current;
    /**
     * LinkedHashSet notifies in registration order and keeps a listener added twice only once.
     */
    private final Set<ViewFinderListener> listeners = new LinkedHashSet<>();

    // Listeners are only recorded while a registry is current.
    public static void register(ViewFinderListener listener) {
        FinderRegistry finderRegistry = current;
        if (finderRegistry != null) {
            finderRegistry.listeners.add(listener);
        }
    }

    /**
     * Returns the previous registry so the caller can restore it; setting null makes register drop
     * listeners.
     */
    public static FinderRegistry replaceCurrent(FinderRegistry finderRegistry) {
        FinderRegistry old = current;
        current = finderRegistry;
        return old;
    }

    public void notifyListeners(ViewFinder finder) {
        Iterator<ViewFinderListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onFinderReady(finder);
        }
    }
}
