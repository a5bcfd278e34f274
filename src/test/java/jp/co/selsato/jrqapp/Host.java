/*
 * Plays the system's part for Robolectric tests, keeping a back stack of activity controllers with
 * the request code and the intent each was started for. These three lists are parallel by index
 * and must always change together. start pushes an activity and pauses (and usually stops) the one
 * below. run advances the main looper in 100 ms steps, and after each step settle starts every
 * intent the app fired and finishes every activity that called finish. It repeats until nothing
 * changes. freshProcess must run before each test because the sandbox keeps the app's static
 * fields.
 */
package jp.co.selsato.jrqapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import jp.co.selsato.jrqapp.activity.AgreementActivity;
import jp.co.selsato.jrqapp.activity.AskActivity;
import jp.co.selsato.jrqapp.activity.BaseActivity;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.activity.SettingActivity;
import jp.co.selsato.jrqapp.application.GoogleAnalyticsApp;
import jp.co.selsato.jrqapp.data.AppDataStore;

/**
 * The host's part, as Android would do it: starts the activities the app asks for on a back stack, hands a
 * finished activity's result to the one that started it, and lets app time pass.
 */
public class Host {

    /** The back stack, top last, with the request code each was started for (-1: no result wanted). */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Parallel to stack by index: entry i is the request code stack entry i was started with, and
     * finish removes both together.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * The intent as the app asked for it, kept per stack entry so the result handed back can be
     * matched by the opener's pending request.
     */
    private final List<Intent> intents = new ArrayList<>();
    /**
     * The activity on top, or null before the first start and after the last screen finishes;
     * start returns it unchanged when an intent goes to outside.
     */
    public Activity current;
    /** What the app asked for that no activity of its own answers (a browser, the system's permission dialog), for the test to look at. */
    public final List<Intent> outside = new ArrayList<>();

    /** Stands in for what an ACTION_VIEW opens outside the app (browser, store, the points app). */
    public static class Browser extends Activity {
        /**
         * Finishing here lets Host.settle pop this screen and resume the app's screen below it, as
         * a real back press out of a browser would.
         */
        @Override
        public void onBackPressed() {
            finish(); // back to the app
        }
    }

    /** Lets Browser answer ACTION_VIEW for these schemes. */
    public static void browser(String... schemes) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        android.content.ComponentName browser = new android.content.ComponentName(app, Browser.class);
        // The component is registered first so that the intent filter below has a known activity
        // to attach to.
        pm.addActivityIfNotPresent(browser);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, and an activity
        // resolves for them only when its filter declares that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With no schemes given, the filter declares no data scheme, so it matches only
        // ACTION_VIEW intents that carry no data URI.
        for (String scheme : schemes) filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(browser, filter);
    }

    /** The app's static state as a new process has it (the sandbox keeps the classes from test to test). */
    public static void freshProcess() throws Exception {
        set(BaseActivity.class, "isActive", false);
        set(AskActivity.class, "currentActivity", null);
        set(AskActivity.class, "hasResumed", false);
        set(AgreementActivity.class, "activeInstance", null);
        set(HomeActivity.class, "isResumed", false);
        set(SettingActivity.class, "visible", false);
        // These two static flags are reset directly because they are public; the private fields
        // above need reflection.
        GoogleAnalyticsApp.showDialogEnabled = true;
        GoogleAnalyticsApp.isInBackground = false;
        new AppDataStore().reset();
    }

    /**
     * Writes a static field by reflection; setAccessible allows private fields, and a renamed or
     * missing field makes getDeclaredField throw, so freshProcess fails at once.
     */
    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The process ends: every screen left is closed. */
    public void close() {
        // Walks top down so screens are destroyed in the reverse of their start order; only the
        // current one is still resumed and needs pause and stop first.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            (c.get() == current ? c.pause().stop() : c).destroy();
        }
    }

    /** Starts the activity an intent names (or the one the manifest resolves it to) on top of the stack. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        // An implicit intent nothing in the package resolves (for example a mailto with no mail
        // activity registered) is recorded in outside, and the stack stays as it was.
        if (intent.getComponent() == null && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
            outside.add(intent);
            return current;
        }
        // An explicit intent names its class; otherwise the class comes from the manifest entry
        // that resolveActivity picked.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        int requestCode = -1;
        // below is null only for the very first start, when there is nothing to pause or to have
        // asked for a result.
        ActivityController<? extends Activity> below = current != null ? top() : null;
        if (below != null) {
            // Drains the opener's pending startActivityForResult records until one matches by
            // filterEquals (action, data, type, component, categories, not extras). Records before
            // the match are dropped; with no match all are drained and requestCode stays -1.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.filterEquals(intent)) {
                    requestCode = r.requestCode;
                    break;
                }
            }
            // The opener is paused before the new activity is created, the order Android uses when
            // one screen launches another.
            below.pause();
        }
        requestCodes.add(requestCode);
        intents.add(intent);
        // a copy: the started activity's intent gets its component set, the result is matched by the one asked for
        stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(intent)).setup());
        // A translucent new top leaves the opener paused but not stopped, and finish relies on
        // this to decide between restart and a plain resume.
        if (below != null && !translucent(top().get())) {
            below.stop(); // as Android does: the one below stops once a screen that hides it shows
        }
        current = top().get();
        return current;
    }

    /** Starts the launcher activity that the manifest declares. */
    public Activity launch() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The device turns: the activity on top is made anew from the state it saved, as Android does. */
    public Activity rotate() {
        // recreate swaps the activity inside the same controller, so the stack entry and its
        // request code and intent stay valid.
        current = top().recreate().get();
        return current;
    }

    /** Presses the back key on the current activity, then lets the host settle. */
    public Activity back() throws Exception {
        // Calls onBackPressed directly, bypassing key dispatch; run(0) then pops the screen if
        // that finished it.
        current.onBackPressed();
        return run(0);
    }

    /**
     * Lets millis of app time pass (as real time too, for the app's own timer threads), starting each activity
     * the app asks for and closing each that finishes, on the way.
     */
    public Activity run(long millis) throws Exception {
        // Each pass idles the looper by min(100, millis), so run(50) idles 50 ms once while
        // run(250) idles 100 ms three times, 300 ms in all, since t counts whole 100 ms steps;
        // run(0) idles zero once and only settles.
        long t = 0;
        do {
            ShadowLooper.idleMainLooper(Math.min(100, millis), TimeUnit.MILLISECONDS);
            if (millis > 0) {
                // Real sleep only when time is asked for, so the app's own threads get wall-clock
                // time too; run(0) returns without sleeping.
                Thread.sleep(100);
            }
            settle();
            t += 100;
        } while (t < millis);
        return current;
    }

    private void settle() throws Exception {
        boolean changed = true;
        // Repeats until a pass neither starts nor finishes anything, since a started screen may
        // finish itself and a finish may make the resumed one start another.
        while (changed) {
            changed = false;
            // Robolectric hands the started intents back newest first: start them in the order the app asked.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Inserting each at index 0 reverses the newest-first order in which Robolectric
                // returns them.
                started.add(0, next);
            }
            for (Intent next : started) {
                start(next);
                changed = true;
            }
            // Top down, so removing entry i leaves the indexes still to visit unchanged.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                // Activities already destroyed are skipped even when isFinishing still reports
                // true.
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    finish(i);
                    changed = true;
                }
            }
            // Runs what the lifecycle calls above posted, so the next pass sees any new starts or
            // finishes they caused.
            ShadowLooper.idleMainLooper();
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Intent asked = intents.remove(index);
        Activity done = controller.get();
        // Three cases. If the top finished with a screen below it, the result goes back, that
        // screen comes back to resumed and the finished one stops after it. If the last screen
        // finished, it is torn down fully and current becomes null. Otherwise a covered screen
        // finished, and only its own teardown runs.
        if (index == stack.size() && !stack.isEmpty()) {
            if (requestCode >= 0) {
                // A result is delivered only when the top was started for one (requestCode >= 0),
                // matched by the intent originally asked for.
                shadowOf(top().get()).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            controller.pause();
            if (!translucent(done)) {
                // Skipped after a translucent screen, because the one below was only paused and
                // never stopped, so there is nothing to restart.
                top().restart(); // onRestart, then onStart
            }
            top().resume().visible();
            // The finished screen is stopped and destroyed only after the new top resumes,
            // matching Android's order.
            controller.stop().destroy();
        } else if (index == stack.size()) {
            controller.pause().stop().destroy();
        } else {
            if (translucent(stack.get(index).get())) {
                controller.stop(); // the one above let it be seen, so it was not stopped
            }
            controller.destroy();
        }
        // current is recomputed after every finish, whichever case ran.
        current = stack.isEmpty() ? null : top().get();
    }

    /** A see-through window (windowIsTranslucent) leaves the activity below it started. */
    public static boolean translucent(Activity activity) {
        // Reads the attribute from the activity's theme; a theme that does not set it counts as
        // opaque through the false default, and recycle returns the array to the pool.
        android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }

    private ActivityController<? extends Activity> top() {
        // Throws IndexOutOfBoundsException on an empty stack; every caller first checks current or
        // the stack size.
        return stack.get(stack.size() - 1);
    }

    /** Saves what the current activity shows as a PNG. */
    public File screenshot(File file) throws Exception {
        View root = current.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so the current
        // window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getParentFile is null for a bare file name, so the file must be given with a directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
