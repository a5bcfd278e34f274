/*
 * Wraps the builder's context so a pending enter and exit animation can be overridden. It has an
 * effect only when that context is an Activity.
 */
package app.intent;

import android.app.Activity;
import android.content.Context;

public final class ActivityTransition {
    private Context context;

    public ActivityTransition(Context context) {
        this.context = context;
    }

    public void overrideTransition(int enterAnim, int exitAnim) {
        Context context = this.context;
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
