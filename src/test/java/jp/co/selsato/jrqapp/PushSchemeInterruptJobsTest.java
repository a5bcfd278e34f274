/*
 * Drives the app end to end under Robolectric: each test seeds the default shared preferences as a
 * device that has already been through first run, configures the AppServer, starts the app through
 * Host, then pumps it with until or runUntil. Those helpers repeatedly feed a fixed GPS fix and
 * advance the host in 100 ms steps. Results are read back from the top activity, the WebView's
 * last loaded URL, the shadow NotificationManager, shown dialogs and DialogFragments looked up by
 * tag. setUp must run first because it resets the server, grants permissions and asks Host for a
 * fresh process, so no stack or state leaks between tests.
 */
package jp.co.selsato.jrqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.checkin.constants.AppMessages;

import java.util.List;

import jp.co.selsato.jrqapp.activity.AskActivity;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.activity.SplashActivity;
import jp.co.selsato.jrqapp.activity.WebActivity;
import jp.co.selsato.jrqapp.service.FcmMessagingService;
import jp.co.selsato.jrqapp.view.MaintenanceView;
import jp.co.selsato.jrqapp.view.ServicePopupView;
import jp.co.selsato.jrqapp.view.TimeTablePopupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AppServer;

/**
 * Opening the app from a push notification, a page from a URL-scheme link, and the server-driven
 * interruptions (maintenance, forced update, device change, re-login, alerts), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSchemeInterruptJobsTest {
    /**
     * Device ids known to the server; setUpUser stores whichever one it is given as udid, and
     * user_hash is left empty when that device has no member.
     */
    static final String GUEST = "00000000-0000-4000-8000-000000000001", MEMBER = "00000000-0000-4000-8000-000000000002";
    /**
     * The page carried by pushes and scheme links; schemeLinkOpensWebPage appends "2" to get a
     * second, distinct URL.
     */
    static final String PAGE = "https://www.railway.example/campaign/summer/";

    AppServer server;
    /**
     * host.current is the top activity and host.stack holds references read with get(), index 0
     * being the bottom of the stack.
     */
    Host host = new Host();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the app reads, so edits made here before a launch
     * decide how it starts.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // start is followed by reset so each test begins from the server's base state rather than
        // what an earlier test set, such as maintenance or a required version.
        server.reset();
        // forcedUpdateOpensStore relies on this to see market: links land in a Host.Browser
        // activity.
        Host.browser("market"); // the store
        // Granted up front so the location and notification paths run without a permission prompt
        // stopping them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        Host.freshProcess(); // a new process each test
    }

    /** The prefs of a seeded device that went through the first run before, with push notices on. */
    void setUpUser(String udid) {
        AppServer.Device d = server.device(udid);
        // commit writes synchronously, so the values are in place before the app starts;
        // is_notification is the flag the push test later turns off on its own.
        prefs.edit().putBoolean("introduction", true).putBoolean("is_agree", true).putBoolean("is_booted", true)
                .putBoolean("howtouse", true).putBoolean("notification", true).putBoolean("is_notification", true)
                .putString("udid", udid).putString("api_key", d.apiKey)
                .putString("user_hash", d.member != null ? server.member(d.member).userHash : "").commit();
    }

    /** Lets the app run, at the place set, until an activity of the given type is on top (or about 8 s pass). */
    Activity runUntil(Class<?> type) throws Exception {
        return until(() -> type.isInstance(host.current));
    }

    /**
     * Runs at most 80 rounds of 100 ms (about 8 s), stopping early once done holds, then one more
     * 300 ms settle, and returns whatever host.run returns. It never fails on timeout, so callers
     * must assert on the result themselves.
     */
    Activity until(java.util.function.BooleanSupplier done) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.59);
        here.setLongitude(130.42);
        // The condition is checked before each round, so if it already holds no round runs and
        // only the final 300 ms pass; the location is resent every round so a listener registered
        // at any point still gets a fix.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            host.run(100);
        }
        return host.run(300);
    }

    /** Lets the app run until it shows a message. */
    Dialog dialog() throws Exception {
        // Requiring the standard message view skips dialogs without one, such as the maintenance
        // DialogFragment, so only an alert-style message ends the wait.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void tap(View v) {
        // Both events share down time t and the up comes 50 ms later at (1,1), inside the view, so
        // the pair is handled as one click.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Presses a dialog's OK, then lets the host settle. */
    Activity ok(Dialog dialog) throws Exception {
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // 500 ms gives any activity the button starts time to come on top, and that activity is
        // what is returned.
        return host.run(500);
    }

    String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The push server hands a message to the app's messaging service. */
    void push(String id, String url) {
        // Shaped like a messaging event: id is what the app de-duplicates on, and the aps JSON
        // supplies the title the first push test checks.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("id", id)
                .putExtra("aps", "{\"alert\":{\"title\":\"お知らせ\",\"body\":\"夏のキャンペーン\"}}");
        // Leaving url out gives a notice with no page.
        if (url != null) message.putExtra("url", url);
        // A new service instance is built for every push, so the once-per-id rule cannot rest on
        // fields of one service object.
        Robolectric.buildService(FcmMessagingService.class, message).create().startCommand(0, 1);
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    String loadedUrl(Activity web) {
        return shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first search that returns the first WebView met, or null when the tree has none.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    // A push notice with a page, tapped while the app is closed, opens the app and then the page over Home.
    @Test
    public void pushNotificationOpensAppAndItsPage() throws Exception {
        setUpUser(GUEST);
        push("n1", PAGE);
        Notification n = notifications().get(0);
        assertEquals("お知らせ", n.extras.getString(Notification.EXTRA_TITLE));
        // Starting the notification's saved content intent stands for the user tapping it.
        host.start(shadowOf(n.contentIntent).getSavedIntent());
        Activity web = runUntil(WebActivity.class);
        assertEquals(PAGE, loadedUrl(web));
        assertTrue(host.stack.get(0).get() instanceof HomeActivity);
    }

    // The push rules: a message already seen (same id) or one that comes while notices are off shows nothing.
    @Test
    public void pushIsShownOncePerIdAndOnlyWhenNoticesAreOn() throws Exception {
        setUpUser(GUEST);
        // The same id twice must still leave only one notification.
        push("n1", null);
        push("n1", null);
        assertEquals(1, notifications().size());
        prefs.edit().putBoolean("is_notification", false).commit();
        // A new id with notices off must add nothing, so the count stays at 1.
        push("n2", null);
        assertEquals(1, notifications().size());
    }

    // A jrqapp:// link opens its page over Home when the app was closed; while it runs, at once; one
    // without a page (a harmless mistake) opens nothing.
    @Test
    public void schemeLinkOpensWebPage() throws Exception {
        setUpUser(GUEST);
        // The page URL is encoded so its own colon and slashes survive as the value of the url
        // query parameter.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("jrqapp://open?url=" + Uri.encode(PAGE))));
        Activity web = runUntil(WebActivity.class);
        assertEquals(PAGE, loadedUrl(web));
        assertTrue(host.stack.get(0).get() instanceof HomeActivity);
        host.back();
        assertTrue(host.current instanceof HomeActivity);
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("jrqapp://open?url=" + Uri.encode(PAGE + "2"))));
        // With the app already running, one 300 ms step is enough because there is no launch
        // sequence to pass through.
        assertEquals(PAGE + "2", loadedUrl(host.run(300)));
        host.back();
        // No url parameter at all: the app must stay on Home.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("jrqapp://open")));
        assertTrue(host.run(300) instanceof HomeActivity);
    }

    /** The maintenance view the server's code 100 put over the given screen. */
    MaintenanceView maintenance(Activity on) {
        // findFragmentByTag returns null until the fragment is attached, which is why the test
        // waits for it before calling this.
        DialogFragment dialog = (DialogFragment) on.getFragmentManager().findFragmentByTag("maintenance");
        return find(dialog.getDialog().getWindow().getDecorView(), MaintenanceView.class);
    }

    /** The view of a popup the maintenance buttons open. */
    <T> T popup(Activity on, String tag, Class<T> type) throws Exception {
        // run(0) lets pending work such as the fragment transaction from the tap complete, so the
        // tag lookup can find the new popup.
        host.run(0);
        return find(((DialogFragment) on.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView(), type);
    }

    // The server in maintenance: the maintenance screen, its service-status and timetable buttons.
    @Test
    public void maintenanceScreenOffersServiceAndTimetable() throws Exception {
        setUpUser(GUEST);
        server.setMaintenance("点検中: 2時から5時まで");
        Activity splash = host.launch();
        until(() -> splash.getFragmentManager().findFragmentByTag("maintenance") != null);
        MaintenanceView view = maintenance(splash);
        // the screen filled, the message whole
        assertEquals(splash.getWindow().getDecorView().getWidth(), view.getWidth());
        TextView message = view.findViewById(R.id.maintenance_message_tv);
        assertEquals("点検中: 2時から5時まで", message.getText().toString());
        // The one-line text width fits inside the TextView, so the message is neither cut nor
        // wrapped.
        assertTrue(message.getWidth() >= message.getPaint().measureText(message.getText().toString()));
        tap(view.findViewById(R.id.maintenance_service_iv));
        // Child 1 of the popup is the entry that leads to the page checked below.
        tap(((ViewGroup) popup(splash, "serviceDialog", ServicePopupView.class)).getChildAt(1));
        Activity web = host.run(300);
        assertEquals("https://www.railway.example/trains/info/", loadedUrl(web));
        // back on the maintenance screen: the timetable's station search
        host.back();
        // Going back from the page returns to the splash screen, where the maintenance view is
        // still showing and can be tapped again.
        assertTrue(host.run(600) instanceof SplashActivity);
        tap(maintenance(splash).findViewById(R.id.maintenance_timetable_iv));
        tap(((ViewGroup) popup(splash, "timetableDialog", TimeTablePopupView.class)).getChildAt(1));
        web = host.run(300);
        assertEquals("https://www.timetable.example/sp/", loadedUrl(web));
        assertTrue(web.getIntent().getBooleanExtra("favButton", false));
    }

    // Code 999: the forced-update message; its OK opens the app's page in the store.
    @Test
    public void forcedUpdateOpensStore() throws Exception {
        setUpUser(GUEST);
        // A required version above the app's own makes the server answer with the forced-update
        // code.
        server.setRequiredVersion("99.0.0.0");
        host.launch();
        assertEquals(AppMessages.newVersionAvailable, message(dialog()));
        assertTrue(ok(ShadowDialog.getLatestDialog()) instanceof Host.Browser);
        assertEquals("market://details?id=jp.co.selsato.jrqapp", host.current.getIntent().getDataString());
    }

    // Code 1003: the member moved to another device: OK wipes this one's data, keeps its consents, makes a new
    // device id and asks how to start again.
    @Test
    public void deviceChangeWipesAndAsksAgain() throws Exception {
        setUpUser(MEMBER);
        server.changeDevice(MEMBER);
        host.launch();
        assertEquals(AppMessages.deviceChanged, message(dialog()));
        Activity ask = ok(ShadowDialog.getLatestDialog());
        assertTrue(ask instanceof AskActivity);
        assertTrue(ask.getIntent().getBooleanExtra("force_return", false));
        // A new udid must have been generated, and the keys tied to the old device removed while
        // consent and notice choices stay.
        assertNotEquals(MEMBER, prefs.getString("udid", ""));
        assertFalse(prefs.contains("api_key") || prefs.contains("user_hash") || prefs.contains("is_booted"));
        assertTrue(prefs.getBoolean("is_notification", false) && prefs.getBoolean("is_agree", false));
    }

    // Code 18 (the server no longer knows this device): straight to the start choice, to log in or register again.
    @Test
    public void unknownDeviceGoesToAsk() throws Exception {
        setUpUser(GUEST);
        // A key the server does not know triggers its unknown-device answer even though the udid
        // is valid.
        prefs.edit().putString("api_key", "stalekey").commit();
        host.launch();
        Activity ask = runUntil(AskActivity.class);
        assertTrue(ask instanceof AskActivity);
        assertTrue(ask.getIntent().getBooleanExtra("force_return", false));
    }

    // A server alert is shown, and the launch goes on to Home.
    @Test
    public void serverAlertIsShownAndLaunchGoesOn() throws Exception {
        setUpUser(GUEST);
        server.setAlert("本日は臨時ダイヤです");
        host.launch();
        assertTrue(runUntil(HomeActivity.class) instanceof HomeActivity);
        boolean shown = false;
        // All shown dialogs are searched because the alert need not be the latest one once Home is
        // up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= d.findViewById(android.R.id.message) != null && message(d).equals("本日は臨時ダイヤです");
        }
        assertTrue(shown);
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
