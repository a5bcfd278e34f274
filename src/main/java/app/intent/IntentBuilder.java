/*
 * Base of the chained intent builders: it holds the context and the Intent being filled. Each put
 * method adds one extra to that Intent and returns this cast to the subclass type I, so calls
 * chain on the concrete builder.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public abstract class IntentBuilder<I extends IntentBuilder<I>> extends org.androidannotations.api.builder.Builder {
    protected final Context context;
    protected final Intent intent;

    public IntentBuilder(Context context, Class<?> activityClass) {
        // Builds an explicit Intent aimed at activityClass, then hands it to the two-argument
        // constructor.
        this(context, new Intent(context, activityClass));
    }

    public IntentBuilder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public I putIntExtra(String name, int value) {
        this.intent.putExtra(name, value);
        return (I) this;
    }

    public I putParcelableExtra(String name, Parcelable value) {
        this.intent.putExtra(name, value);
        return (I) this;
    }

    public I putBooleanExtra(String name, boolean value) {
        this.intent.putExtra(name, value);
        return (I) this;
    }
}
