/*
 * An eagerly created singleton: the static instance is built when the class loads, getInstance
 * always returns that one object, and init has an empty body.
 */
package lib.startup.common.core;

import android.content.Context;

/**
 * Application start hook. The app keeps nothing here: every screen sets up its own state in
 * BaseActivity.onCreate, so init has nothing to prepare.
 */
public class StartupComponent {

    private static final StartupComponent instance = new StartupComponent();

    public static StartupComponent getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
