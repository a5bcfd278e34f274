/*
 * Drives the settings screen end to end under Robolectric, against AppServer. Each test seeds the
 * default shared preferences and permissions of a set-up member or guest, starts Home through
 * host, and waits for the launch data. It then taps Home's settings button to reach
 * SettingActivity. Helpers find settings rows by list position, press dialog buttons, drive the
 * reminder time picker, and read WebView loads, outgoing intents, alarms and notifications from
 * Robolectric shadows. Assertions check the UI and also what AppServer recorded for the device id,
 * so each test starts from AppServer's reset state and a fresh Host process.
 */
package jp.co.selsato.jrqapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.checkin.constants.AppMessages;
import app.dialog.HowToDialog;
import app.util.CryptoUtils;
import jp.co.selsato.jrqapp.activity.*;
import stub.server.AppServer;

/** Settings, opened from Home's settings button by a set-up user, against AppServer. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * Device ids for the member and the guest. settings() writes one of them as the udid
     * preference, and the assertions look up server records with the same id, so the two must
     * match.
     */
    static final String MEMBER_UDID = "00000000-0000-4000-8000-000000000002", GUEST_UDID = "00000000-0000-4000-8000-000000000001";
    /**
     * Every member web page loads this one URL; memberWebPages tells them apart only by the
     * actionParam header.
     */
    static final String INIT_URL = "https://reserve.rail.example/rail/smart/consumer/SpAppInitAction.do";
    AppServer server;
    /**
     * One Host per test instance, closed in tearDown; the helpers read host.current for the
     * activity on top.
     */
    Host host = new Host();
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Reset right after start, so device, member and settings records left by earlier tests
        // cannot affect these assertions.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Runs before any activity starts; the preferences written later in settings() are
        // committed before host.start.
        Host.freshProcess();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Home for a set-up user (member02's device, or the guest device) with its data loaded by the app's own launch
     * request, as the splash would have done; then Home's settings button.
     */
    SettingActivity settings(boolean member, boolean notificationsAllowed) throws Exception {
        // The flags a set-up user already has. is_notification follows notificationsAllowed and is
        // the value the push switch later flips. The api_key is paired with the chosen udid.
        prefs.edit().putBoolean("introduction", true).putBoolean("is_agree", true).putBoolean("is_booted", true).putBoolean("howtouse", true)
                .putBoolean("notification", true).putBoolean("is_notification", notificationsAllowed)
                .putString("udid", member ? MEMBER_UDID : GUEST_UDID).putString("api_key", member ? "seedkey0002" : "seedkey0001").commit();
        // Only the member gets a user_hash. memberWebPages expects this exact value in the
        // userHash header, and logOutThenLogInAgain checks that logout removes it.
        if (member) prefs.edit().putString("user_hash", "uh0002b9e1").commit();
        // Location is always granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // POST_NOTIFICATIONS is granted only when notificationsAllowed is true, so a call with
        // false starts without it.
        if (notificationsAllowed) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        HomeActivity home = (HomeActivity) host.start(new Intent(app, HomeActivity.class));
        // Home's presenter is prompted directly; the loop below then waits for the data to arrive.
        home.presenter.sendDefaultLocation();
        // Polls in 100 ms steps, at most 50 times (5 s), until stamp collections are loaded; the
        // extra 300 ms then lets the rest of Home settle.
        for (int i = 0; i < 50 && home.userData.getStampCollections().isEmpty(); i++) host.run(100);
        host.run(300);
        // Precondition: the member device is logged in and the guest device is not.
        assertEquals(member, home.isLoggedIn);
        tap(home.findViewById(R.id.setting_iv));
        // The value host.run returns is taken as the activity now on top, here SettingActivity.
        return (SettingActivity) host.run(300);
    }

    static void tap(View v) {
        // DOWN and UP share one timestamp, so the pair reads as an instant tap rather than a long
        // press; (1,1) lies inside any non-empty view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The settings row at pos, scrolled into view as a user would. */
    View row(int pos) throws Exception {
        ListView list = host.current.findViewById(R.id.setting_lv);
        // getChildAt counts attached children, not adapter positions, so a row outside the visible
        // range is first scrolled in with setSelection and given 100 ms to lay out.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            host.run(100);
        }
        // Converts the adapter position to a child index. For example, with rows 5 to 12 visible,
        // pos 8 is child 3.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a settings row; what it opens is started unless it leaves the app (browser, system pages). */
    Activity click(int pos, boolean leavesApp) throws Exception {
        ListView list = host.current.findViewById(R.id.setting_lv);
        // The row view, position and id all get pos, which is what the list's item listener would
        // receive from a real tap.
        list.performItemClick(row(pos), pos, pos);
        // A row that hands off to another app starts no activity here, so the current one is
        // returned without running the loop.
        return leavesApp ? host.current : host.run(300);
    }

    /** The intent the app handed to another app (browser, store, system settings). */
    Intent outside() {
        // getNextStartedActivity consumes the intent, so each call checks the next one started;
        // the assertion fails if nothing was started.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** The device's GPS reports a fix, near check-in point 1. */
    void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.59);
        fix.setLongitude(130.42);
        // Stamped with the current time, so the fix is fresh when listeners receive it through
        // simulateLocation.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The message dialog on top (Home's loading dialogs may show and hide meanwhile). */
    static AlertDialog dialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and returns the first AlertDialog still showing. Loading or
        // other dialogs, shown or already dismissed, are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        throw new AssertionError("no message dialog");
    }

    /** Presses a dialog button; its action runs on the main looper, as on a device. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs only the tasks that are due now; steps that need delayed work use host.run
        // afterwards.
        ShadowLooper.idleMainLooper();
    }

    String loadedUrl(Activity web) {
        // The last URL the activity's WebView loaded; headers() reads the extra HTTP headers
        // passed with that same load.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    Map<String, String> headers(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastAdditionalHttpHeaders();
    }

    AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Turns the reminder on and picks hour:minute in its time picker. */
    void remind(int hour, int minute, boolean ok) throws Exception {
        ((Switch) row(2).findViewById(R.id.remember_alert_sw)).performClick();
        // Turning the switch on is expected to bring up the time picker as the latest dialog.
        host.run(200);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker tp = picker.findViewById(R.id.remember_alert_time_picker);
        // setHour takes 0 to 23. For example, (7, 5) later shows in the row as "AM 7:05".
        tp.setHour(hour);
        tp.setMinute(minute);
        // Cancel is expected to leave the switch off with nothing scheduled, as the end of
        // reminderFiresNextAtTheChosenTimeDaily checks.
        picker.findViewById(ok ? R.id.dialog_ok : R.id.dialog_cancel).performClick();
        host.run(200);
    }

    /** The settings' login row, the entry choice's login, the member's id and password, then the device's GPS fix. */
    void logIn(String id, String password) throws Exception {
        // For a logged-out user, row 0's icon leads to AskActivity; for a logged-in one it asks to
        // log out instead.
        tap(row(0).findViewById(R.id.setting_item_iv));
        Activity ask = host.run(300);
        assertTrue(ask instanceof AskActivity);
        tap(ask.findViewById(R.id.loginIv));
        Activity login = host.run(300);
        ((TextView) login.findViewById(R.id.loginIdEt)).setText(id);
        ((TextView) login.findViewById(R.id.passwdEt)).setText(password);
        tap(login.findViewById(R.id.loginIv));
        host.run(500);
        // The fix comes after the login tap; callers then run the loop so the login can finish.
        gpsFix();
    }

    @Test
    public void pushNotificationsOffAndOn() throws Exception {
        settings(true, true);
        Switch push = row(1).findViewById(R.id.setting_notification_sw);
        assertTrue(push.isChecked());
        // Each flip waits 1 s and then checks three places agree: the server's send_notification
        // ("0" or "1" as a string), the is_notification preference, and the switch itself.
        push.performClick();
        host.run(1000);
        assertEquals("0", server.device(MEMBER_UDID).settings.get("send_notification"));
        assertFalse(prefs.getBoolean("is_notification", true));
        assertFalse(push.isChecked());
        push.performClick();
        host.run(1000);
        assertEquals("1", server.device(MEMBER_UDID).settings.get("send_notification"));
        assertTrue(prefs.getBoolean("is_notification", false));
        assertTrue(push.isChecked());
    }

    @Test
    public void logOutThenLogInAgain() throws Exception {
        settings(true, true);
        tap(row(0).findViewById(R.id.setting_item_iv));
        host.run(100);
        // The positive button confirms the logout. The 1.5 s run lets the request finish and
        // settings close back to Home.
        press(AlertDialog.BUTTON_POSITIVE);
        HomeActivity home = (HomeActivity) host.run(1500);
        assertFalse(home.isLoggedIn);
        // Logout unlinks the member on the server and removes user_hash locally.
        assertNull(server.device(MEMBER_UDID).member);
        assertFalse(prefs.contains("user_hash"));

        tap(home.findViewById(R.id.setting_iv));
        host.run(300);
        // After logout, row 0 is relabelled as login, which logIn relies on.
        assertEquals(AppMessages.loginLabel, text(row(0), R.id.setting_main_tv));
        logIn("member02", "pass0002");
        // Polls up to 3 s. assertSame then shows that settings closed back to the same Home
        // instance rather than to a new one.
        for (int i = 0; i < 30 && !home.isLoggedIn; i++) host.run(100);
        assertSame(home, host.current);
        assertTrue(home.isLoggedIn);
        assertEquals("member02", server.device(MEMBER_UDID).member);
    }

    /** Logging in as a member linked to another device moves it here (code 11) with what was entered, not what is stored. */
    @Test
    public void loginMovesMemberFromOtherDevice() throws Exception {
        prefs.edit().putString("jr_kyushu_web_id", CryptoUtils.encryptWithDefaultKey("member01"))
                .putString("password", CryptoUtils.encryptWithDefaultKey("pass0001")).commit(); // left by a link since dropped
        settings(false, true);
        logIn("member02", "pass0002");
        host.run(3000);
        // member02, the id that was typed, is now tied to the guest device and is no longer on the
        // member device; the stored member01 is never used.
        assertEquals("member02", server.device(GUEST_UDID).member);
        assertNull(server.device(MEMBER_UDID).member);
    }

    @Test
    public void memberWebPages() throws Exception {
        SettingActivity settings = settings(true, true);
        String[] actions = {"member", "credit", "sugoca", "exMember", "sugocaHistory", "reserve"};
        // Rows 3 to 8 map in order onto actions. For example, pos 5 gives actions[2], "sugoca".
        for (int pos = 3; pos <= 8; pos++) {
            Activity web = click(pos, false);
            assertTrue(web instanceof WebActivity);
            assertEquals(INIT_URL, loadedUrl(web));
            assertEquals(actions[pos - 3], headers(web).get("actionParam"));
            assertEquals("uh0002b9e1", headers(web).get("userHash"));
            // The test must come back to the same settings instance before the next click, since
            // row() and click() read host.current.
            assertSame(settings, host.back());
        }
    }

    @Test
    public void informationPagesAndExternalLinks() throws Exception {
        SettingActivity settings = settings(false, true);
        // In-app pages, each paired as the row position (a string that click parses) and the URL
        // WebActivity must load.
        String[][] pages = {{"13", "https://www.railco.example/app/faq/"}, {"14", "https://www.railco.example/app/inquiry/"},
                {"18", "https://www.railco.example/app/terms/"}, {"19", "https://reserve.rail.example/rail/smart/consumer/LoginSmartAction/useAgreement.do"}};
        for (String[] page : pages) {
            Activity web = click(Integer.parseInt(page[0]), false);
            assertTrue(web instanceof WebActivity);
            assertEquals(page[1], loadedUrl(web));
            assertSame(settings, host.back());
        }
        // Rows handed to the browser; each must start an ACTION_VIEW intent carrying its URL as
        // data.
        String[][] links = {{"12", "https://expy.jp/top.php"}, {"15", "https://www.railco.example/railway/netyoyaku/index.html"},
                {"16", "https://train.reserve.railco.example/rail/smart/menu/2020S.html"}, {"17", "https://www.railco.example/railway/facility/barrier_free/"}};
        for (String[] link : links) {
            click(Integer.parseInt(link[0]), true);
            Intent browser = outside();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(link[1], browser.getDataString());
        }
    }

    @Test
    public void appVersionAndCopyright() throws Exception {
        SettingActivity settings = settings(false, true);
        // row(20) scrolls the list to this row first; its right-hand text shows the version name.
        assertEquals("Ver 1.16.6.0", text(row(20), R.id.arrow_tv));
        Activity copyright = click(20, false);
        assertTrue(copyright instanceof CopyrightActivity);
        assertEquals(app.getString(R.string.Copyright), text(copyright.findViewById(android.R.id.content), R.id.copyright_tv));
        copyright.findViewById(R.id.copyright_close_iv).performClick();
        assertSame(settings, host.run(300));
    }

    @Test
    public void appUsageHistory() throws Exception {
        settings(true, true);
        click(9, false);
        // Row 9 shows a HowToDialog fragment tagged historyDialog instead of starting an activity,
        // so click's return value is ignored.
        HowToDialog popup = (HowToDialog) host.current.getFragmentManager().findFragmentByTag("historyDialog");
        View history = popup.getDialog().findViewById(R.id.total_ride_date).getRootView();
        // Today's ISO date with '/' separators. The expected period runs from January 1 of the
        // current year to today, joined by U+301C.
        String today = java.time.LocalDate.now().toString().replace('-', '/');
        // These count views keep their value in a field named number, which is read by reflection.
        assertEquals("1", ReflectionHelpers.getField(history.findViewById(R.id.my_all_stamp_count_tv), "number"));
        assertEquals("7", ReflectionHelpers.getField(history.findViewById(R.id.all_stamp_count_tv), "number"));
        // The ride count is padded on the left, so zero reads as "  0".
        assertEquals("  0", text(history, R.id.total_ride_count_tv));
        assertEquals("集計期間：" + today.substring(0, 4) + "/01/01\u301c" + today, text(history, R.id.total_ride_date));
        assertEquals("300", text(history, R.id.balance_erail_count_tv));
    }

    @Test
    public void dailyReminderOpensTheApp() throws Exception {
        SettingActivity settings = settings(true, true);
        remind(7, 5, true);
        assertEquals("AM 7:05", text(row(2), R.id.remember_alert_tv));
        // Choosing a time stores sprae as true and schedules an RTC_WAKEUP alarm, one set on
        // wall-clock time that can wake the device.
        assertTrue(prefs.getBoolean("sprae", false));
        ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        tap(settings.findViewById(R.id.close_iv));
        // Closing settings and pressing back on Home leaves no activity, so the alarm below fires
        // with the app closed; host.run then returns null.
        Activity home = host.run(300);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(host.run(300));

        // Delivers the scheduled alarm. Exactly one notification must follow, with matching ticker
        // and content text.
        shadowOf(alarms()).fireAlarm(alarm);
        host.run(100);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(shown.get(0).tickerText.toString(), shadowOf(shown.get(0)).getContentText().toString());
        // Opening the notification starts at SplashActivity, which is then polled for up to 15 s
        // until Home is on top.
        shown.get(0).contentIntent.send();
        host.run(300);
        assertTrue(host.current instanceof SplashActivity);
        for (int i = 0; i < 150 && !(host.current instanceof HomeActivity); i++) host.run(100);
        assertTrue(host.current instanceof HomeActivity);
    }

    @Test
    public void pushSwitchRevertsWhenItsRequestFailsOrThePermissionIsRefused() throws Exception {
        SettingActivity settings = settings(true, true);
        Switch push = row(1).findViewById(R.id.setting_notification_sw);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, the flip must not reach the server, and both the switch and the
        // preference stay on.
        network.setActiveNetworkInfo(null);
        push.performClick();
        host.run(300);
        assertTrue(push.isChecked());
        assertTrue(prefs.getBoolean("is_notification", false));
        assertNull(server.device(MEMBER_UDID).settings.get("send_notification"));
        // The network is restored before the error dialog's positive button is pressed; that
        // second attempt reaches the server and turns the switch off.
        network.setActiveNetworkInfo(online);
        press(AlertDialog.BUTTON_POSITIVE);
        host.run(1000);
        assertEquals("0", server.device(MEMBER_UDID).settings.get("send_notification"));
        assertFalse(push.isChecked());
        // Row 1 is fetched again after scrolling to the end of the list, and it must still read
        // off.
        row(20);
        assertFalse(((Switch) row(1).findViewById(R.id.setting_notification_sw)).isChecked());
        assertEquals("0", server.device(MEMBER_UDID).settings.get("send_notification"));

        // With the permission denied, turning the switch on asks for it instead of sending
        // anything. Robolectric records the request as a started intent with the
        // REQUEST_PERMISSIONS action.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        push = row(1).findViewById(R.id.setting_notification_sw);
        push.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", outside().getAction());
        // The result for request code 2 is fed back by hand as a denial. The switch stays off and
        // a dialog shows notificationSettingsHint.
        settings.onRequestPermissionsResult(2, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(push.isChecked());
        assertEquals(AppMessages.notificationSettingsHint, ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent system = outside();
        // Positive opens this app's details page in system settings, addressed as "package:" plus
        // the package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:" + app.getPackageName(), system.getDataString());
        host.run(500);
        // The server still holds "0", so the refused request never sent an on value.
        assertEquals("0", server.device(MEMBER_UDID).settings.get("send_notification"));
    }

    @Test
    public void pushSwitchWithThePermissionTakenBack() throws Exception {
        SettingActivity settings = settings(true, true);
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS); // taken back in the system's settings
        Switch push = row(1).findViewById(R.id.setting_notification_sw);
        // Turning the switch off needs no permission, so it goes straight to the server.
        push.performClick(); // off: nothing to ask for
        host.run(1000);
        assertEquals("0", server.device(MEMBER_UDID).settings.get("send_notification"));
        assertFalse(push.isChecked());
        assertFalse(prefs.getBoolean("is_notification", true));
        push.performClick(); // on: asked, and the ask is interrupted (no results)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", outside().getAction());
        // An empty results array counts as not granted: the switch stays off, settings stays on
        // top, and the server keeps "0".
        settings.onRequestPermissionsResult(2, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[0]);
        assertFalse(push.isChecked());
        assertSame(settings, host.run(300));
        assertEquals("0", server.device(MEMBER_UDID).settings.get("send_notification"));
    }

    @Test
    public void memberPagesAskAGuestToLogInFirst() throws Exception {
        SettingActivity settings = settings(false, true);
        // For a guest, every member row shows registrationRequired; the negative button dismisses
        // it and settings remains on top.
        for (int pos = 3; pos <= 8; pos++) {
            click(pos, false);
            assertEquals(AppMessages.registrationRequired, ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            press(AlertDialog.BUTTON_NEGATIVE);
            assertSame(settings, host.run(100));
        }
        click(3, false);
        // The positive button on the same dialog leads to AskActivity instead.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.run(300) instanceof AskActivity);
    }

    @Test
    public void reminderFiresNextAtTheChosenTimeDaily() throws Exception {
        settings(true, true);
        // -2 picks a minute already past, so the next fire is tomorrow; +2 picks one ahead, so it
        // fires today.
        for (int minutes : new int[]{-2, 2}) {
            Calendar chosen = Calendar.getInstance();
            chosen.add(Calendar.MINUTE, minutes);
            // now is taken before remind(), so the steps' own time only adds to the measured wait.
            long now = System.currentTimeMillis();
            remind(chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), true);
            List<ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
            assertEquals(1, scheduled.size());
            assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
            long wait = scheduled.get(0).triggerAtTime - now;
            // The bounds allow for the picker's whole-minute precision. For example, at 10:00:30,
            // +2 picks 10:02 and the wait is about 90 s, while -2 picks 9:58 tomorrow and the wait
            // is a day minus 2.5 minutes.
            assertTrue(wait + " ms", minutes < 0 ? wait > AlarmManager.INTERVAL_DAY - 240000 && wait < AlarmManager.INTERVAL_DAY : wait > 55000 && wait < 240000);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(scheduled.get(0).triggerAtTime);
            // Compares the minute of the day in local time, for example 7:05 gives 425.
            assertEquals(chosen.get(Calendar.HOUR_OF_DAY) * 60 + chosen.get(Calendar.MINUTE), at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            // Scrolling to the end and fetching row 2 again shows that the switch state survives
            // rebinding.
            row(20);
            Switch reminder = row(2).findViewById(R.id.remember_alert_sw);
            assertTrue(reminder.isChecked());
            assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
            // Switching off cancels the alarm and clears sprae, so the next pass of the loop
            // starts with nothing scheduled.
            reminder.performClick();
            host.run(100);
            assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
            assertFalse(prefs.getBoolean("sprae", true));
        }
        // Cancelling the picker leaves the switch off, sprae false and no alarm.
        remind(8, 0, false);
        assertFalse(((Switch) row(2).findViewById(R.id.remember_alert_sw)).isChecked());
        assertFalse(prefs.getBoolean("sprae", true));
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }
}
