/*
 * Adds an extras bundle and a transition step to the chained intent builder. getTransition sets
 * request code -1 first, then returns an ActivityTransition for the same context.
 */
package app.intent;

import android.content.Context;
import android.os.Bundle;

public abstract class ActivityIntentBuilder<I extends ActivityIntentBuilder<I>> extends IntentBuilder<I> {
    protected Bundle extras;

    public ActivityIntentBuilder(Context context, Class<?> activityClass) {
        super(context, activityClass);
    }

    public final ActivityTransition getTransition() {
        setRequestCode(-1);
        return new ActivityTransition(context);
    }

    public abstract ActivityTransition setRequestCode(int requestCode);
}
