/*
 * Drives the app from launch through its first-run, terms and login screens under Robolectric,
 * checking which activity ends up current, what lands in the default shared preferences and what
 * the AppServer records for each device. Each test seeds prefs first, through setUpUser, toLogin
 * or direct edits, and only then calls host.launch(). It then advances app time with feed(),
 * await() or dialog(), which poll the host's current activity or the shown dialogs while
 * simulating GPS fixes. setUp starts and resets the server and grants location access before any
 * launch, closeApp closes the host after each test, and relaunch opens a new Host over the same
 * prefs.
 */
package jp.co.selsato.jrqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.util.CryptoUtils;
import jp.co.selsato.jrqapp.activity.AgreementActivity;
import jp.co.selsato.jrqapp.activity.AskActivity;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.activity.IntroductionActivity;
import jp.co.selsato.jrqapp.activity.LoginActivity;
import jp.co.selsato.jrqapp.activity.QpTermsWebActivity;
import jp.co.selsato.jrqapp.activity.SettingActivity;
import jp.co.selsato.jrqapp.activity.SplashActivity;
import jp.co.selsato.jrqapp.activity.WebActivity;
import stub.server.AppServer;

/**
 * The start and first run, from the launcher against the server stand-in; Robolectric's location manager
 * gives the device's position, and a web page's links are handed to the app's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The udid seeded for device 1 on the server; setUpUser(false) stores it and tests look the
     * device record up by it.
     */
    static final String UDID1 = "00000000-0000-4000-8000-000000000001";
    /**
     * Handed to the WebViewClient as the points-terms page's last link; following it is expected
     * to lead to Home.
     */
    static final String QP_DONE = "https://reserve.rail.example/rail/smart/consumer/SpAppTransitionBackAction.do";
    /**
     * The message expected when the id or the password is left empty (loginFailures).
     */
    static final String LOGIN_MISTAKE = "ログイン情報に誤りがあります。\n入力内容をお確かめください。";
    /**
     * Started and reset in setUp before each test; tests read device records from it by udid.
     */
    AppServer server;
    /**
     * Replaced by relaunch() and closed after every test by closeApp.
     */
    Host host = new Host();
    Application app;
    /**
     * The app's default shared preferences: tests write first-run flags here before launching and
     * read results after.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Host.freshProcess();
        // Location permissions and an enabled GPS provider are set before any launch, so the app
        // can receive the fixes that feed() simulates.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void closeApp() {
        host.close();
    }

    /** A new launch, in a new process, with what the last one left in the prefs. */
    void relaunch() throws Exception {
        // The old host is closed before the fresh process and the new Host, so prefs written by
        // the last launch are what the next one reads.
        closeApp();
        Host.freshProcess();
        host = new Host();
        host.launch();
    }

    /** Prefs of a user who has been through the first run, on the seed's device 1, or device 2 with its member. */
    void setUpUser(boolean member) throws Exception {
        // With all four flags set and a stored terms version of 1, launch skips the first-run
        // screens and goes to the launch report and Home.
        SharedPreferences.Editor e = prefs.edit().putBoolean("introduction", true).putBoolean("is_agree", true)
                .putBoolean("is_booted", true).putBoolean("notification", true).putInt("kiyaku_version", 1);
        if (member) {
            // The member's id and password are stored encrypted with CryptoUtils' default key;
            // user_hash is later sent as the userHash header in agreeToQpTermsOnLaunch.
            e.putString("udid", "00000000-0000-4000-8000-000000000002").putString("api_key", "seedkey0002").putString("user_hash", "uh0002b9e1")
                    .putString("jr_kyushu_web_id", CryptoUtils.encryptWithDefaultKey("member02"))
                    .putString("password", CryptoUtils.encryptWithDefaultKey("pass0002"));
        } else {
            // A non-member has only the seeded udid and api key, with no user hash or web id.
            e.putString("udid", UDID1).putString("api_key", "seedkey0001");
        }
        // commit() writes synchronously, so the prefs are in place before host.launch() reads
        // them.
        e.commit();
    }

    /** Lets a tenth of a second of app time pass, the device reporting its position. */
    void feed() throws Exception {
        // Each call runs 100 ms of app time and then adds one more GPS fix, stamped with the
        // current time.
        host.run(100);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(33.5900);
        loc.setLongitude(130.4200);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    /** Lets app time pass until the screen is shown. */
    <T extends Activity> T await(Class<T> screen) throws Exception {
        // Up to 100 feeds, so at most about 10 seconds of app time, before failing with the
        // current activity in the message.
        for (int i = 0; i < 100 && !screen.isInstance(host.current); i++) feed();
        assertTrue("on screen: " + host.current, screen.isInstance(host.current));
        return screen.cast(host.current);
    }

    /** Lets app time pass until a message dialog shows, then checks its message (null: none). */
    AlertDialog dialog(CharSequence message) throws Exception {
        Dialog d = null;
        // Up to 50 rounds. Each round runs pending work and scans every dialog ShadowDialog has
        // seen shown, keeping the last AlertDialog still showing; it feeds only when none is
        // found, so at most about 5 seconds pass.
        for (int i = 0; i < 50 && d == null; i++) {
            host.run(0);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && shown.isShowing()) d = shown;
            }
            if (d == null) feed();
        }
        assertNotNull("a dialog is showing", d);
        TextView text = d.findViewById(android.R.id.message);
        // A null message expects no text: a missing message view and an empty one both compare as
        // "", as with dialog(null) in loginAndForgottenPassword.
        assertEquals(message == null ? "" : message.toString(), text == null ? "" : text.getText().toString());
        return (AlertDialog) d;
    }

    void ok(AlertDialog d) throws Exception {
        // Pending work runs after the click, so whatever the click posts has happened before the
        // next step.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(0);
    }

    void tap(View v) {
        // A down and then an up 50 ms later at (1,1) are sent straight to the view, so the view's
        // touch handling sees a full tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    void tap(int id) {
        // A missing id gives null from findViewById, and tap() then throws.
        tap(host.current.findViewById(id));
    }

    WebView web() {
        // The web view of whichever activity is current, WebActivity or QpTermsWebActivity.
        return host.current.findViewById(R.id.webView);
    }

    /** A link followed on the page, handed to the app as the browser engine does. */
    void follow(String url) throws Exception {
        // Nothing is loaded: the test only sees what the client's override does, such as starting
        // an outside intent or opening another screen.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
        host.run(0);
    }

    /** Swipes to the last introduction page and taps its close button. */
    void closeIntroduction(IntroductionActivity intro) throws Exception {
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // Five pages, so index 4 is the last one.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4, false);
        host.run(0);
        // Every page view the pager holds is checked, and only a close button the app has made
        // VISIBLE is tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View close = pager.getChildAt(i).findViewById(R.id.close_iv);
            if (close.getVisibility() == View.VISIBLE) tap(close);
        }
        host.run(0);
    }

    /** A set-up user's launch report (32) reaches the server; its answer, decrypted, ends in 30 and Home. */
    @Test
    public void launchReportOpensHome() throws Exception {
        setUpUser(false);
        host.launch();
        await(HomeActivity.class);
        // loginDays goes from the seed's 0 (see failedLaunchIsRetried) to 1 with this one launch.
        assertEquals(1, server.device(UDID1).loginDays);
    }

    /** A first run goes introduction, terms, entry choice ("use without login"), registering the device, to Home. */
    @Test
    public void firstRunRegistersAndOpensHome() throws Exception {
        host.launch();
        closeIntroduction(await(IntroductionActivity.class));
        await(AgreementActivity.class);
        // The introduction flag is stored once the pages are closed, before the terms are agreed.
        assertTrue(prefs.getBoolean("introduction", false));
        tap(R.id.termsIV2);
        await(AskActivity.class);
        // notRegistaredIv is the "use without login" choice; its notice must be confirmed before
        // registering goes on.
        tap(R.id.notRegistaredIv);
        ok(dialog(AppMessages.loginlessNotice));
        await(HomeActivity.class);
        assertTrue(prefs.getBoolean("is_booted", false));
        // The device is looked up by the udid the app made, and the api key the app stored must
        // match the one the server holds.
        AppServer.Device device = server.device(prefs.getString("udid", ""));
        assertEquals(device.apiKey, prefs.getString("api_key", ""));
        assertEquals(1, device.loginDays);
        // Once Home shows, neither the entry choice nor the terms screen is left on the back
        // stack.
        for (ActivityController<? extends Activity> c : host.stack) {
            assertFalse(c.get() instanceof AskActivity || c.get() instanceof AgreementActivity);
        }
    }

    /** The launch's failures: offline while locating, then while reporting; each retry OK goes on, and the launch ends on Home. */
    @Test
    public void failedLaunchIsRetried() throws Exception {
        setUpUser(false);
        // The real network info is kept so it can be restored; setting null makes the app see no
        // active network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch();
        // The first offline dialog comes while locating; the network is back before OK, so that
        // step's retry can succeed.
        AlertDialog offline = dialog(AppMessages.radioAdvice);
        shadowOf(cm).setActiveNetworkInfo(network);
        ok(offline);
        // The network is cut again, so the next step, the launch report, fails too and shows the
        // same dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        offline = dialog(AppMessages.radioAdvice);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Nothing has been counted yet, since the report has not got through.
        assertEquals(0, server.device(UDID1).loginDays);
        ok(offline);
        await(HomeActivity.class);
        assertEquals(1, server.device(UDID1).loginDays);
    }

    /** The introduction from Settings ("How to use"): the same pages; closing returns to Settings, skipping the first-run steps. */
    @Test
    public void howToUseFromSettings() throws Exception {
        setUpUser(false);
        host.launch();
        await(HomeActivity.class);
        tap(R.id.setting_iv);
        ListView list = await(SettingActivity.class).findViewById(R.id.setting_lv);
        // Item 10 is scrolled into view first, because getChildAt counts only the rows on screen;
        // the child index is 10 minus the first visible position.
        list.setSelection(10);
        host.run(0);
        list.performItemClick(list.getChildAt(10 - list.getFirstVisiblePosition()), 10, 10);
        closeIntroduction(await(IntroductionActivity.class));
        // 300 ms of app time lets the introduction close and Settings come back.
        host.run(300);
        assertTrue(host.current instanceof SettingActivity);
    }

    /** The terms page opens in the in-app browser (the site's own page: no navigation); "start to use" agrees. */
    @Test
    public void readAndAgreeToTerms() throws Exception {
        prefs.edit().putBoolean("introduction", true).commit();
        host.launch();
        await(AgreementActivity.class);
        tap(R.id.termsIV1);
        await(WebActivity.class);
        assertEquals(ServerUrls.USE_AGREEMENT_URL, shadowOf(web()).getLastLoadedUrl());
        assertNull(shadowOf((View) host.current.findViewById(R.id.reload_iv)).getOnTouchListener());
        host.back();
        await(AgreementActivity.class);
        // Reading the terms and coming back does not agree to them; only termsIV2 sets is_agree.
        assertFalse(prefs.getBoolean("is_agree", false));
        tap(R.id.termsIV2);
        await(AskActivity.class);
        assertTrue(prefs.getBoolean("is_agree", false));
    }

    /** The launch report gives newer app terms; after the notice the user agrees again and lands on Home. */
    @Test
    public void reAgreeAfterTermsUpdate() throws Exception {
        setUpUser(false);
        // The server now has version 2 while the prefs hold 1, so the launch report leads to the
        // notice.
        server.setTermsVersion("kiyaku_version", 2);
        host.launch();
        ok(dialog(AppMessages.termsUpdated));
        await(AgreementActivity.class);
        // The stored version stays 1 until the user agrees, and then becomes the server's 2.
        assertEquals(1, prefs.getInt("kiyaku_version", 0));
        tap(R.id.termsIV2);
        await(HomeActivity.class);
        assertEquals(2, prefs.getInt("kiyaku_version", 0));
    }

    /** From the launch report: a member yet to agree to the new points terms gets their page (its mail link opens the mailer); agreed, Home. */
    @Test
    public void agreeToQpTermsOnLaunch() throws Exception {
        setUpUser(true);
        // Only the member on device 2 is asked to agree; the version is set under
        // qp_kiyaku_version.
        server.setTermsVersion("qp_kiyaku_version", 2);
        host.launch();
        await(QpTermsWebActivity.class);
        assertEquals(ServerUrls.SP_APP_INIT_URL, shadowOf(web()).getLastLoadedUrl());
        // The page is requested with the member's userHash and actionParam "migration" as extra
        // HTTP headers.
        assertEquals("uh0002b9e1", shadowOf(web()).getLastAdditionalHttpHeaders().get("userHash"));
        assertEquals("migration", shadowOf(web()).getLastAdditionalHttpHeaders().get("actionParam"));
        follow("mailto:points@railco.example"); // the page's mail link
        // The mailto link leaves the app as an intent, the newest in host.outside, whose address
        // is parsed back out.
        assertEquals("points@railco.example", MailTo.parse(host.outside.get(host.outside.size() - 1).getDataString()).getTo());
        follow(QP_DONE);
        await(HomeActivity.class);
        // spqtv is a JSON object keyed by the web id exactly as stored, encrypted, and holds the
        // agreed version, here 2.
        assertEquals(2, new JSONObject(prefs.getString("spqtv", "{}")).getInt(prefs.getString("jr_kyushu_web_id", "")));
    }

    /** After a login: the notice, the QP terms screen, its page, then Home. */
    @Test
    public void agreeToQpTermsAfterLogin() throws Exception {
        server.setTermsVersion("qp_kiyaku_version", 3);
        toLogin();
        login("member01", "pass0001");
        // After login the notice leads to AgreementActivity, where termsIV1 now opens the
        // points-terms page rather than WebActivity.
        ok(dialog(AppMessages.termsUpdatedAlert));
        await(AgreementActivity.class);
        tap(R.id.termsIV1);
        await(QpTermsWebActivity.class);
        follow(QP_DONE);
        await(HomeActivity.class);
        assertEquals(3, new JSONObject(prefs.getString("spqtv", "{}")).getInt(prefs.getString("jr_kyushu_web_id", "")));
    }

    /** From the launcher to the login screen, for a user past the terms: entry choice, "log in" (settings, request 0). */
    void toLogin() throws Exception {
        // is_booted is left unset, so launch stops at the entry choice.
        prefs.edit().putBoolean("introduction", true).putBoolean("is_agree", true).commit();
        host.launch();
        await(AskActivity.class);
        tap(R.id.loginIv);
        await(LoginActivity.class);
    }

    /**
     * The caller reads the outcome through dialog() or await().
     */
    void login(String id, String password) throws Exception {
        ((EditText) host.current.findViewById(R.id.loginIdEt)).setText(id);
        ((EditText) host.current.findViewById(R.id.passwdEt)).setText(password);
        tap(R.id.loginIv);
    }

    /** Push consent (API 33+: the permission), then registering as a web member, whose last page leads to login. */
    @Test
    public void pushConsentAndRegistration() throws Exception {
        prefs.edit().putBoolean("introduction", true).putBoolean("is_agree", true).commit();
        host.launch();
        AskActivity ask = await(AskActivity.class);
        // The entry screen requests POST_NOTIFICATIONS at launch; the test grants it and calls
        // onRequestPermissionsResult itself with request code 2.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ask.onRequestPermissionsResult(2, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // is_notification records the consent.
        assertTrue(prefs.getBoolean("is_notification", false));
        tap(R.id.signUpIv);
        await(WebActivity.class);
        assertEquals(ServerUrls.NEW_MEMBER_URL, shadowOf(web()).getLastLoadedUrl());
        follow(ServerUrls.TEMP_REGIST_COMPLETE_URL);
        await(LoginActivity.class);
        // Registering leaves an api key in prefs before login.
        assertFalse(prefs.getString("api_key", "").isEmpty());
    }

    /** The forgotten-password link opens its page in the browser; back, then a member's login (the screen turned meanwhile) ends on Home. */
    @Test
    public void loginAndForgottenPassword() throws Exception {
        toLogin();
        host.current.findViewById(R.id.forgotTv).performClick();
        // The link first shows a dialog with no message; its OK sends the password page to the
        // browser as a VIEW intent.
        ok(dialog(null));
        Intent browser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ServerUrls.PASSWORD_URL, browser.getDataString());
        tap(R.id.return_iv);
        // 1500 ms lets the way back from the login screen finish before the current screen is
        // checked.
        host.run(1500);
        assertTrue("back on the entry choice: " + host.current, host.current instanceof AskActivity);
        tap(R.id.loginIv);
        await(LoginActivity.class);
        ((EditText) host.current.findViewById(R.id.loginIdEt)).setText("member01");
        host.rotate(); // what was typed stays
        assertEquals("member01", ((EditText) host.current.findViewById(R.id.loginIdEt)).getText().toString());
        login("member01", "pass0001");
        await(HomeActivity.class);
        assertEquals("uh0001a7c3", prefs.getString("user_hash", ""));
        // The stored web id decrypts with decryptHex to what was typed, and the server has linked
        // the device to that member.
        assertEquals("member01", CryptoUtils.decryptHex(prefs.getString("jr_kyushu_web_id", "")));
        assertEquals("member01", server.device(prefs.getString("udid", "")).member);
    }

    /** Login's mistakes: an empty id or password sends nothing; a wrong password is told and leads back to the entry choice. */
    @Test
    public void loginFailures() throws Exception {
        toLogin();
        login("", "pass0001");
        ok(dialog(LOGIN_MISTAKE));
        host.run(1500);
        login("member01", "");
        ok(dialog(LOGIN_MISTAKE));
        // Both empty-field mistakes leave the login screen showing; only the server's refusal
        // takes the user back.
        assertTrue(host.current instanceof LoginActivity);
        host.run(1500);
        login("member01", "wrong");
        ok(dialog(AppMessages.loginError));
        AskActivity ask = await(AskActivity.class);
        assertEquals(View.INVISIBLE, ask.findViewById(R.id.close_iv).getVisibility());
        // After the refused login, the device has no member and no user hash is stored.
        assertNull(server.device(prefs.getString("udid", "")).member);
        assertEquals("", prefs.getString("user_hash", ""));
    }

    /** Routing by introduction, is_agree and is_booted (each alone missing: the tests above), checked in that order; the udid is made once. */
    @Test
    public void routingByFirstRunPrefs() throws Exception {
        // Each case lists the flags to set and the screen expected: without introduction comes
        // IntroductionActivity, and without is_agree comes AgreementActivity.
        String[][] cases = {{"is_agree is_booted", "IntroductionActivity"}, {"introduction is_booted", "AgreementActivity"}};
        for (String[] c : cases) {
            // clear() each round keeps only UDID1, so flags from the last case cannot leak into
            // the next; the udid must come through the launch unchanged.
            prefs.edit().clear().putString("udid", UDID1).commit();
            for (String key : c[0].split(" ")) prefs.edit().putBoolean(key, true).commit();
            relaunch();
            // Waits up to 40 × 100 ms = 4 s while the splash is still current.
            for (int i = 0; i < 40 && host.current instanceof SplashActivity; i++) host.run(100);
            assertEquals(c[0], c[1], host.current.getClass().getSimpleName());
            assertEquals(UDID1, prefs.getString("udid", ""));
        }
    }

    /** The stored app-terms version against the server's (an older one asks again: reAgreeAfterTermsUpdate): none stored takes the server's, the same passes. */
    @Test
    public void termsVersionComparison() throws Exception {
        setUpUser(false);
        server.setTermsVersion("kiyaku_version", 3);
        // 0 is the "none stored" case, and 3 matches the server; both end on Home with 3 stored.
        for (int stored : new int[]{0, 3}) {
            prefs.edit().putInt("kiyaku_version", stored).commit();
            relaunch();
            await(HomeActivity.class);
            assertEquals(3, prefs.getInt("kiyaku_version", 0));
        }
    }
}
