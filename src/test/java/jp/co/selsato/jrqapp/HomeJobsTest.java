/*
 * Exercises Home's dashboard, popups, tabs, urgent-notice ticker, reward queue and trip meter
 * through touches and key events. Each test checks where an action leads: the activity Host makes
 * current and its intent extras, the URL a Host.Browser was started with, or what AppServer
 * recorded. Each test seeds AppServer or device state first; launch then writes the onboarding
 * flags and the device's keys into preferences and waits for Home. The times passed to host.run
 * matter, because several waits cover Home's 1.5 s repeat guard, the reward close guard or the
 * ticker's turns. tearDown closes every screen Host still holds.
 */
package jp.co.selsato.jrqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.selsato.jrqapp.activity.CouponActivity;
import jp.co.selsato.jrqapp.activity.FavoriteListActivity;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.activity.InformationDetailActivity;
import jp.co.selsato.jrqapp.activity.PresentActivity;
import jp.co.selsato.jrqapp.activity.WebActivity;
import jp.co.selsato.jrqapp.data.AppDataStore;
import jp.co.selsato.jrqapp.view.CouponPopupView;
import jp.co.selsato.jrqapp.view.GpsCheckinView;
import jp.co.selsato.jrqapp.view.PopupView;
import jp.co.selsato.jrqapp.view.ReserveBaseView;
import jp.co.selsato.jrqapp.view.RewardMeterView;
import jp.co.selsato.jrqapp.view.RewardPopupView;
import jp.co.selsato.jrqapp.view.ThanksView;
import jp.co.selsato.jrqapp.view.TimetablePopupView;
import jp.co.selsato.jrqapp.view.TripCounterView;
import jp.co.selsato.jrqapp.view.TripStartView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AppServer;

/**
 * The Home screen: each from Home as a set-up user lands on it (through the launcher's splash), against
 * the server stand-in, with the buttons pressed as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The two seeded devices. GUEST launches logged out. MEMBER has member02 until member01()
     * switches it to member01.
     */
    static final String GUEST = "00000000-0000-4000-8000-000000000001", MEMBER = "00000000-0000-4000-8000-000000000002";

    AppServer server;
    Host host = new Host();
    Application app = RuntimeEnvironment.getApplication();
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.reset();
        // Links with these schemes open in Host.Browser, and browsed() reads back the URL.
        Host.browser("http", "https", "market");
        // Only location is granted. urgentTickerOpensShownNoticeUntilWithdrawn denies it later to
        // reach the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.freshProcess(); // a new process each test
    }

    /** The process ends: every screen left is closed. */
    @After
    public void tearDown() {
        host.close();
    }

    /** Launches the app on a seeded device that agreed and booted before, and runs to Home. */
    HomeActivity launch(String udid) throws Exception {
        AppServer.Device d = server.device(udid);
        // The device's api key is stored, along with its member's userHash when it has a member; a
        // device without one gets an empty hash, which is the logged-out case.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("introduction", true).putBoolean("is_agree", true)
                .putBoolean("is_booted", true).putBoolean("howtouse", true).putString("udid", udid).putString("api_key", d.apiKey)
                .putString("user_hash", d.member != null ? server.member(d.member).userHash : "").commit();
        host.launch();
        // The fix follows the launch so that the running app receives it.
        locate(33.59, 130.42);
        // At most 60 polls of 100 ms, so 6 s of app time, for the splash to hand over to Home.
        for (int i = 0; i < 60 && !(host.current instanceof HomeActivity); i++) host.run(100);
        // The cast throws if Home was never reached.
        home = (HomeActivity) host.run(300);
        return home;
    }

    void locate(double lat, double lng) {
        // No time is set on this fix, so its time stays 0.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** A finger down and up on the view; as in a window, the up reaches it only if it took the down. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        if (v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    /** The hardware Back key, as the system sends it. */
    Activity backKey() throws Exception {
        // Sent to whatever activity is current; an Activity acts on Back when the key comes up, so
        // both halves are needed. The result is the activity current 800 ms later, and null once
        // the app has exited.
        host.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return host.run(800);
    }

    /** Back from a screen opened over Home; the wait also outlasts Home's buttons' 1.5 s guard against a repeat. */
    Activity back() throws Exception {
        host.back();
        return host.run(1500);
    }

    <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    /** The views of a type in a view's tree, in drawing order. */
    static <T> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        // The view itself comes first, then each child's subtree by index; a matching group is
        // still searched below.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** The image buttons of the HowToDialog shown under the tag, title first. */
    List<ImageView> dialogButtons(String tag) {
        // Throws if no fragment has the tag. The list holds every ImageView in the dialog's
        // window, so the indexes the tests use count the title as 0.
        return all(((DialogFragment) home.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView(), ImageView.class);
    }

    /** The view laid over Home last (popups, reward views). */
    View top() {
        FrameLayout root = view(R.id.root);
        // The last child of root; getChildAt returns null when root has no children.
        return root.getChildAt(root.getChildCount() - 1);
    }

    View body() {
        // Home's body card, the first child of body_info_fl; null when the container is empty.
        return ((ViewGroup) view(R.id.body_info_fl)).getChildAt(0);
    }

    String text(int id) {
        // Trimmed, so surrounding whitespace in the shown text does not break equality.
        return ((TextView) view(id)).getText().toString().trim();
    }

    /** The activity on screen now, its class checked, with the extra asked for. */
    Object opened(Class<? extends Activity> type, String extra) {
        assertEquals(type, host.current.getClass());
        // Fails the assertion if another activity is current; an intent without extras throws
        // here.
        return host.current.getIntent().getExtras().get(extra);
    }

    String browsed() {
        assertEquals(Host.Browser.class, host.current.getClass());
        // The data URI the Host.Browser was started with.
        return host.current.getIntent().getDataString();
    }

    static void saveFavourite(String file, String name, String url) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> item = new HashMap<>();
        item.put("name", name);
        item.put("url", url);
        list.add(item);
        // Written through the app's own AppUtils, so a popup opened afterwards finds one saved
        // favourite. The file name picks the list: the tests below use f_01 for the timetable and
        // f_02 for the guide.
        AppUtils.writeObjectToFile(list, file);
    }

    // Home dashboard: header status and points, body card, badges, background. On a phone, with real text
    // measures: the points and their "P" on one line and whole, the title giving way.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardShowsMemberPointsCardAndBadges() throws Exception {
        server.member("member02").eRailPoint = 4321;
        launch(MEMBER);
        assertEquals("1000000002", text(R.id.main_tv));
        // Shown grouped as "4,321", and it must fit on one line at this phone size.
        assertEquals("4,321", text(R.id.erail_point_tv));
        assertEquals(1, ((TextView) view(R.id.erail_point_tv)).getLineCount());
        TextView p = view(R.id.erail_p_tv);
        // The laid-out width of the "P" label is at least the measured width of "P", so the letter
        // is not clipped.
        assertTrue(p.getWidth() >= p.getPaint().measureText("P"));
        assertEquals(AppMessages.pointsRemaining, text(R.id.erail_title_tv));
        assertTrue(body() instanceof ThanksView);
        assertEquals(View.VISIBLE, view(R.id.new_coupon_iv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.new_information_iv).getVisibility());
        assertNotNull(((ImageView) view(R.id.background_view)).getDrawable());
        // No urgent notice is posted, so the ticker stays invisible.
        assertEquals(View.INVISIBLE, view(R.id.urgency_info).getVisibility());
    }

    // My page: the point history web page.
    @Test
    public void myPageOpensPointHistory() throws Exception {
        launch(MEMBER);
        tap(view(R.id.point_conf_change_iv));
        host.run(300);
        // Index 1 is the first button after the title.
        tap(dialogButtons("serviceDialog").get(1));
        host.run(300);
        assertEquals(ServerUrls.SP_APP_INIT_URL_H, opened(WebActivity.class, "linkURL"));
        assertEquals("pointState", host.current.getIntent().getStringExtra("actionParam"));
        // back() waits past Home's repeat guard, so Home is current again.
        assertTrue(back() instanceof HomeActivity);
    }

    // The points app, or its store page when it is absent.
    @Test
    public void pointsAppOpensOrItsStorePage() throws Exception {
        launch(MEMBER);
        tap(view(R.id.point_conf_change_iv));
        host.run(300);
        tap(dialogButtons("serviceDialog").get(2));
        host.run(300);
        // With the points app not installed, the button opens its store page through the market
        // scheme registered in setUp.
        assertEquals("market://details?id=jp.co.selsato.kyupoapp", browsed());
        back();
        PackageInfo points = new PackageInfo();
        points.packageName = "jp.co.selsato.kyupoapp";
        // Installs a package under the points app's name.
        shadowOf(app.getPackageManager()).installPackage(points);
        ComponentName main = new ComponentName("jp.co.selsato.kyupoapp", Host.Browser.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes the package manager's launch intent for the package resolve
        // to this component, so the second tap starts it instead of the store page.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        tap(view(R.id.point_conf_change_iv));
        host.run(300);
        tap(dialogButtons("serviceDialog").get(2));
        host.run(300);
        assertEquals(main, host.current.getIntent().getComponent());
    }

    // Train service popup: transport info, the guide, and the guide's favourites.
    @Test
    public void trainServicePopupLinks() throws Exception {
        launch(MEMBER);
        tap(view(R.id.service_conf_iv));
        host.run(300);
        List<ImageView> buttons = dialogButtons("serviceDialog");
        assertEquals(3, buttons.size()); // title, transport, guide: no favourites yet
        tap(buttons.get(1));
        host.run(300);
        assertEquals("https://www.railway.example/trains/info/", browsed());
        back(); // leaving the app closed the popup
        tap(view(R.id.service_conf_iv));
        host.run(300);
        tap(dialogButtons("serviceDialog").get(2));
        host.run(300);
        assertEquals("https://guide.example/ip/", opened(WebActivity.class, "linkURL"));
        assertTrue(host.current.getIntent().getBooleanExtra("georgeFavButton", false));
        back();
        // Saving a guide favourite makes the next service popup add a fourth button.
        saveFavourite("f_02", "中央駅", "https://guide.example/ip/st/1");
        tap(view(R.id.service_conf_iv));
        host.run(300);
        buttons = dialogButtons("serviceDialog");
        assertEquals(4, buttons.size());
        tap(buttons.get(3));
        host.run(300);
        // The guide's favourites open the favourites list with type 2; the timetable's use 1.
        assertEquals(2, opened(FavoriteListActivity.class, "favorite_type"));
    }

    // Timetable popup: date/time, station, and with saved ones, favourites.
    @Test
    public void timetablePopupSearchesAndFavourites() throws Exception {
        launch(MEMBER);
        tap(view(R.id.timetable_iv));
        host.run(400);
        // While the timetable popup is open, Home is covered by back_screen.
        assertEquals(View.VISIBLE, view(R.id.back_screen).getVisibility());
        List<ImageView> buttons = all(((TimetablePopupView) top()).itemLayout, ImageView.class);
        assertEquals(3, buttons.size()); // title, date/time, station
        tap(buttons.get(1));
        host.run(400);
        assertEquals(ServerUrls.SP_APP_INIT_URL_I, opened(WebActivity.class, "linkURL"));
        back();
        // Leaving for WebActivity closed the popup and removed the dimming with it.
        assertFalse(top() instanceof TimetablePopupView);
        assertEquals(View.GONE, view(R.id.back_screen).getVisibility());
        saveFavourite("f_01", "中央駅", "https://www.railway-schedule.example/sp/st/1");
        tap(view(R.id.timetable_iv));
        host.run(400);
        buttons = all(((TimetablePopupView) top()).itemLayout, ImageView.class);
        assertEquals(4, buttons.size());
        // With favourites saved, index 2 is the station search, which opens with the favourite
        // button shown; index 3 is the added favourites button.
        tap(buttons.get(2));
        host.run(400);
        assertEquals("https://www.railway-schedule.example/sp/", opened(WebActivity.class, "linkURL"));
        assertTrue(host.current.getIntent().getBooleanExtra("favButton", false));
        back();
        tap(view(R.id.timetable_iv));
        host.run(400);
        tap(all(((TimetablePopupView) top()).itemLayout, ImageView.class).get(3));
        host.run(400);
        assertEquals(1, opened(FavoriteListActivity.class, "favorite_type"));
    }

    // Urgent-information ticker: a tap opens the shown notice's page, or its notice; with two it turns every 5 s.
    // Coming back to the app refreshes Home (a location grant first lets it locate); notices withdrawn stop the ticker.
    @Test
    public void urgentTickerOpensShownNoticeUntilWithdrawn() throws Exception {
        // A notice with a link and no notice id: a tap on the ticker opens the link in the
        // browser.
        server.postQuickreport("振替輸送のご案内", "https://www.railway.example/trains/info/", null);
        launch(MEMBER);
        assertEquals(View.VISIBLE, view(R.id.urgency_info).getVisibility());
        assertEquals("振替輸送のご案内", text(R.id.urgency_text));
        tap(view(R.id.urgency_info));
        host.run(300);
        assertEquals("https://www.railway.example/trains/info/", browsed());
        back();
        // A second notice without a link but with id 1, so a tap opens that notice's detail. The
        // points change as well, so the refresh on return shows in the header.
        server.postQuickreport("運転見合わせのお知らせ", null, 1);
        server.member("member02").eRailPoint = 450;
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(location);
        awayAndBack();
        // With location denied, the return to the app starts the permission request. Robolectric
        // records it as a started activity instead of showing a prompt, so the grant is then
        // delivered by calling Home's callback directly.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(location);
        home.onRequestPermissionsResult(2, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        locate(33.59, 130.42);
        host.run(1000);
        assertEquals("450", text(R.id.erail_point_tv));
        // Waits up to 10 s for the ticker to turn to the second notice.
        for (int i = 0; i < 100 && !text(R.id.urgency_text).equals("運転見合わせのお知らせ"); i++) host.run(100);
        host.run(600); // taps are ignored while it slides
        tap(view(R.id.urgency_info));
        host.run(500);
        // The notice travels as a JSON string in the intent extras.
        JSONObject notice = new JSONObject((String) opened(InformationDetailActivity.class, "information_detail"));
        assertEquals(1, notice.getInt("id"));
        host.back();
        host.run(500);
        server.reset(); // the notices withdrawn
        awayAndBack();
        locate(33.59, 130.42);
        host.run(1000);
        assertEquals(View.INVISIBLE, view(R.id.urgency_info).getVisibility());
        host.run(5000); // the old ticker would have turned by now
        assertTrue(host.current instanceof HomeActivity); // the notice was not handled again
    }

    // The ticker with two notices from the start: the first turn, a second after Home shows, brings the second notice.
    @Test
    public void urgentTickersFirstTurnShowsTheSecondNotice() throws Exception {
        server.postQuickreport("振替輸送のご案内", "https://www.railway.example/trains/info/", null);
        server.postQuickreport("運転見合わせのお知らせ", null, 1);
        launch(MEMBER);
        // Polls for only 2 s, so a ticker whose first turn waited a full interval fails here.
        for (int i = 0; i < 20 && !text(R.id.urgency_text).equals("運転見合わせのお知らせ"); i++) host.run(100);
        assertEquals("運転見合わせのお知らせ", text(R.id.urgency_text)); // not at the second turn, 6 s on
    }

    /** The user leaves the app for another and comes back. */
    void awayAndBack() {
        // host.stack.get(0) is the bottom of Host's stack, which is Home in these tests. Its
        // controller is taken through pause and stop, then restart and resume, the callbacks that
        // a trip to another app causes.
        host.stack.get(0).pause().stop();
        host.stack.get(0).restart().resume();

    }

    /** Back in the app again while the last return's report still locates: the new one waits its own time for the fix. */
    @Test
    public void returnWhileLocatingReportsTheLaterFix() throws Exception {
        launch(GUEST);
        awayAndBack();
        host.run(5000);
        awayAndBack();
        host.run(4000); // the first return's 8 s to locate are over
        // The first return began locating at 0 s and the second at 5 s, so at 9 s only the second
        // is still waiting. AppServer records this fix as the device's place only if that later
        // report sent it.
        locate(33.887, 130.883);
        host.run(1000);
        assertEquals("33.887,130.883", server.device(GUEST).place);
    }

    // Coupons and presents popup.
    @Test
    public void couponsAndPresentsPopup() throws Exception {
        launch(MEMBER);
        tap(view(R.id.present_iv));
        host.run(400);
        List<ImageView> buttons = all(((CouponPopupView) top()).itemLayout, ImageView.class);
        // The index of each button follows the order in the comment: 1 is coupons and 3 is
        // presents.
        assertEquals(4, buttons.size()); // title, coupons, their new-coupon badge, presents
        tap(buttons.get(1));
        host.run(400);
        assertEquals(CouponActivity.class, host.current.getClass());
        back();
        tap(view(R.id.present_iv));
        host.run(400);
        tap(all(((CouponPopupView) top()).itemLayout, ImageView.class).get(3));
        host.run(400);
        assertEquals(PresentActivity.class, host.current.getClass());
    }

    // Campaign web page (logged in; logged out: see loggedOutBranchesLeadToLogin).
    @Test
    public void campaignPage() throws Exception {
        launch(MEMBER);
        tap(view(R.id.campaign_iv));
        host.run(300);
        // Logged in, the campaign button opens the campaign page straight away, with campaign as
        // its action.
        assertEquals(ServerUrls.SP_APP_INIT_URL_P, opened(WebActivity.class, "linkURL"));
        assertEquals("campaign", host.current.getIntent().getStringExtra("actionParam"));
    }

    // Support link; offline, only the connection advice.
    @Test
    public void supportLink() throws Exception {
        launch(GUEST);
        tap(view(R.id.support_iv));
        host.run(300);
        assertEquals("https://support.example/request/", browsed());
        back();
        host.run(700); // a second press within 1.5 s is ignored
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // offline
        tap(view(R.id.support_iv));
        host.run(300);
        // Offline, the tap stays on Home and only shows a dialog.
        assertTrue(host.current instanceof HomeActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The member01 web member on the member device: reservations, a ride to thank for. */
    void member01() {
        // Switches the member device to member01, so the next launch shows that member's
        // reservations and ride thanks.
        server.device(MEMBER).member = "member01";
    }

    // Reservation and PR pager: a reservation and a promotion; the promotion's notice; hide the promotion.
    @Test
    public void reservationAndPromotionPager() throws Exception {
        member01();
        launch(MEMBER);
        ViewPager pager = view(R.id.reserve_pager);
        assertEquals(View.VISIBLE, view(R.id.reserve_info_rl).getVisibility());
        // One page for the reservation and one for the promotion.
        assertEquals(2, pager.getAdapter().getCount());
        // Clicks the promotion's text view to open its notice.
        for (TextView t : all(pager, TextView.class)) if (t.getText().toString().equals("アプリをリニューアルしました")) t.performClick();
        host.run(500);
        JSONObject notice = new JSONObject((String) opened(InformationDetailActivity.class, "information_detail"));
        assertEquals(1, notice.getInt("id"));
        back();
        tap(view(R.id.reserve_list_iv));
        host.run(300);
        assertEquals(ServerUrls.SP_APP_INIT_URL_G, opened(WebActivity.class, "linkURL"));
        back();
        tap(view(R.id.pr_delete_iv));
        host.run(200);
        // Confirms hiding the promotion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);
        // The hidden promotion's id is kept in preferences, and the pager drops to one page.
        assertEquals(";1", PreferenceManager.getDefaultSharedPreferences(app).getString("promotions", ""));
        assertEquals(1, ((ViewPager) view(R.id.reserve_pager)).getAdapter().getCount());
    }

    // The booking tab: the booking page with the member's hash; a completed booking thanks and lists again.
    @Test
    public void bookingTabCompletesReservation() throws Exception {
        // The day's login stamp is already had, so no login thanks is waiting; the thanks after
        // the booking comes from the completed booking.
        thanked(server.device(MEMBER));
        launch(MEMBER);
        ReserveBaseView tab = view(R.id.reserve_base);
        tab.findViewById(R.id.head_fl).performClick();
        host.run(400);
        assertTrue(tab.selected);
        WebView web = all(tab, WebView.class).get(0);
        assertEquals(ServerUrls.SP_APP_INIT_URL_L, shadowOf(web).getLastLoadedUrl());
        assertEquals("uh0002b9e1", shadowOf(web).getLastAdditionalHttpHeaders().get("userHash"));
        // Calls the page's WebViewClient with the completion URL, as the page would when a booking
        // finishes. The tab then closes and Home's body turns to thanks.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://reserve.rail.example/rail/smart/consumer/SpAppReserveCompAction.do");
        host.run(800);
        assertFalse(tab.selected);
        assertTrue(body() instanceof ThanksView);
        tap(body().findViewById(R.id.ok_iv));
        host.run(200);
        // Acknowledging the thanks leaves the check-in card as the body.
        assertTrue(body() instanceof GpsCheckinView);
    }

    // Thanks cards: the ride, then the login, each acknowledged and its rewards received.
    @Test
    public void thanksCardsGiveTheirRewards() throws Exception {
        member01();
        launch(MEMBER);
        tap(body().findViewById(R.id.ok_iv)); // ride thanks
        host.run(600);
        RewardPopupView reward = (RewardPopupView) top();
        // Points are drawn as one view per digit: 10 gives two children, and 150 gives three.
        assertEquals(2, ((ViewGroup) reward.findViewById(R.id.reward_get_erail_point_ll)).getChildCount()); // "10"
        tap(reward.findViewById(R.id.close_iv));
        host.run(800);
        // The ride's points reached AppServer by the time the popup closed.
        assertEquals(610, server.device(MEMBER).points);
        assertTrue(body() instanceof ThanksView); // now the login thanks
        tap(body().findViewById(R.id.ok_iv));
        host.run(600);
        reward = (RewardPopupView) top();
        assertEquals("2日目", ((TextView) reward.findViewById(R.id.reward_description_tv)).getText().toString());
        assertEquals(View.VISIBLE, reward.findViewById(R.id.reward_new_stamp_iv).getVisibility());
        tap(reward.findViewById(R.id.close_iv));
        host.run(800);
        assertFalse(top() instanceof RewardPopupView);
        assertFalse(body() instanceof ThanksView);
        // The second day's stamp is recorded; thanked() gives 101 for a first day.
        assertTrue(server.device(MEMBER).stamps.contains(102));
    }

    /** The device has had today's login stamp. */
    static AppServer.Device thanked(AppServer.Device d) {
        // Today's login counts as done on day 1 with that day's stamp, so the launch shows no
        // login thanks.
        d.lastLogin = java.time.LocalDate.now().toString();
        d.loginDays = 1;
        d.stamps.add(101);
        return d;
    }

    /** A device with nothing to thank for or check in at: the trip meter is Home's body. */
    AppServer.Device tripper(int trips, int meter) {
        AppServer.Device d = thanked(server.device(GUEST));
        // Both check-in points are done, so no check-in card takes the body, and the trip fields
        // set the meter.
        d.checkins.addAll(Arrays.asList(1, 2));
        d.trips = trips;
        d.meter = meter;
        return d;
    }

    // Trip-meter lottery: the meter turns; a full meter pays its points.
    @Test
    public void tripMeterLottery() throws Exception {
        // One trip, with the meter at 75.
        AppServer.Device d = tripper(1, 75);
        launch(GUEST);
        TripStartView start = (TripStartView) body();
        // The start view's first child starts the meter.
        start.getChildAt(0).performClick();
        for (int i = 0; i < 40 && !(top() instanceof RewardPopupView); i++) host.run(100); // the meter turns, then goes
        RewardPopupView reward = (RewardPopupView) top();
        for (int i = 0; i < ((ViewGroup) view(R.id.root)).getChildCount(); i++) {
            // The meter overlay is gone once the reward shows.
            assertFalse(((ViewGroup) view(R.id.root)).getChildAt(i) instanceof RewardMeterView);
        }
        assertEquals(2, ((ViewGroup) reward.findViewById(R.id.reward_get_erail_point_ll)).getChildCount()); // "50"
        tap(reward.findViewById(R.id.close_iv));
        host.run(800);
        assertTrue(body() instanceof TripCounterView);
        assertEquals(250, d.points);
        // The full meter paid its 50 points and was reset on AppServer, while the app's own stored
        // progress reads 100.
        assertEquals(0, d.meter);
        assertEquals(100, new AppDataStore().getMeterProgress());
    }

    // Back: closes an open tab first, then leaves the app; its urgent-notice ticker stops with it, so the app
    // opened again after the notices are withdrawn runs on.
    @Test
    public void backClosesTabThenExits() throws Exception {
        // Two notices with an id and no link, so the ticker has something to turn between.
        server.postQuickreport("振替輸送のご案内", null, 1);
        server.postQuickreport("運転見合わせのお知らせ", null, 1);
        launch(MEMBER);
        ReserveBaseView tab = view(R.id.reserve_base);
        tab.findViewById(R.id.head_fl).performClick();
        host.run(300);
        assertTrue(tab.selected);
        // The first Back only closes the open tab and stays on Home.
        assertTrue(backKey() instanceof HomeActivity);
        assertFalse(tab.selected);
        // The second Back leaves the app: Host has no current activity and Home is destroyed.
        assertNull(backKey());
        assertTrue(home.isDestroyed());
        server.reset(); // the notices withdrawn
        launch(MEMBER);
        host.run(6000); // the old ticker would have turned by now
        assertTrue(host.current instanceof HomeActivity);
        assertEquals(View.INVISIBLE, view(R.id.urgency_info).getVisibility());
    }

    // The reward popup queue: one at a time, in order; a completed collection's bonus shows alone before the
    // next; closing the last one refreshes Home.
    @Test
    public void rewardQueueInOrderWithCompleteBonusFirst() throws Exception {
        thanked(server.device(MEMBER));
        launch(MEMBER);
        // A stamp reward carries its stamp as a JSON string in value, and complete 1 marks its
        // collection as now full.
        String stamp = new JSONObject().put("stamp", new JSONObject().put("id", 102).put("collection_id", 1).put("code", 2)
                .put("version", 1).put("name", "2日目")).put("complete", 1).toString();
        // The queue is shown in list order, one popup at a time.
        home.showRewardView(new ArrayList<>(Arrays.asList(
                new JSONObject().put("type", 2).put("title", "乗車ポイント").put("value", "10"),
                new JSONObject().put("type", 1).put("title", "ログインスタンプ").put("value", stamp),
                new JSONObject().put("type", 2).put("title", "ボーナス").put("value", "150"))), 1, false);
        RewardPopupView popup = (RewardPopupView) top();
        TextView title = popup.findViewById(R.id.reward_title_tv);
        View close = popup.findViewById(R.id.close_iv);
        assertEquals("乗車ポイント", title.getText().toString());
        tap(close);
        host.run(800); // the close button takes one press in 0.75 s
        assertEquals("ログインスタンプ", title.getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.reward_new_stamp_iv).getVisibility());
        tap(close);
        assertEquals(View.GONE, close.getVisibility()); // the complete bonus, alone, before the next
        assertEquals(View.GONE, title.getVisibility());
        // Waits up to 5 s for the bonus to finish and for the next reward's close button to
        // return.
        for (int i = 0; i < 50 && close.getVisibility() != View.VISIBLE; i++) host.run(100);
        assertEquals("ボーナス", title.getText().toString());
        // "150" is drawn as three digit views.
        assertEquals(3, ((ViewGroup) popup.findViewById(R.id.reward_get_erail_point_ll)).getChildCount());
        // Lets the close guard run out before the last press.
        host.run(700);
        tap(close);
        host.run(800);
        assertFalse(top() instanceof RewardPopupView);
        // Closing the last popup also removes the blur behind it.
        assertEquals(View.GONE, view(R.id.blur_screen).getVisibility());
        // a first reward that can't be shown (a point reward without its value) closes the popup the same way
        home.showRewardView(new ArrayList<>(Arrays.asList(new JSONObject().put("type", 2).put("title", "乗車ポイント"))), 1, false);
        host.run(300);
        // The unshowable reward ends the popup at once, and the blur goes too.
        assertFalse(top() instanceof RewardPopupView);
        assertEquals(View.GONE, view(R.id.blur_screen).getVisibility());
    }

    // The pager shows while the member has reservations or a promotion is not hidden; a hidden promotion
    // stays hidden when Home refreshes.
    @Test
    public void hiddenPromotionStaysHidden() throws Exception {
        launch(MEMBER); // no reservations, one promotion
        assertEquals(View.VISIBLE, view(R.id.reserve_info_rl).getVisibility());
        tap(view(R.id.pr_delete_iv));
        host.run(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);
        // Without reservations, hiding the only promotion hides the whole pager.
        assertEquals(View.GONE, view(R.id.reserve_info_rl).getVisibility());
        tap(body().findViewById(R.id.ok_iv)); // the login thanks: its reward closed refreshes Home
        host.run(600);
        tap(top().findViewById(R.id.close_iv));
        host.run(800);
        assertTrue(body() instanceof GpsCheckinView);
        // The pager is still hidden after Home's refresh.
        assertEquals(View.GONE, view(R.id.reserve_info_rl).getVisibility());
    }

    // Logged-out branches of the dashboard, My page, the campaign and the booking tab: the header says so; My page
    // and the campaign ask for a login; the booking tab asks first, then opens without a member hash.
    @Test
    public void loggedOutBranchesLeadToLogin() throws Exception {
        launch(GUEST);
        assertEquals(AppMessages.notLoggedIn, text(R.id.erail_title_tv));
        assertEquals(View.GONE, view(R.id.erail_point_tv).getVisibility());
        // Logged out, the header shows the notice instead of points.
        assertFalse(home.isLoggedIn);
        tap(view(R.id.point_conf_change_iv));
        // Instead of a dialog, My page starts the login-asking activity. getNextStartedActivity
        // reads Robolectric's record of started intents, and the regex keeps only the simple class
        // name.
        assertEquals("AskActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        tap(view(R.id.campaign_iv));
        host.run(300);
        // In the campaign dialog, the button at index 1 also asks for a login.
        tap(dialogButtons("campaign").get(1));
        assertEquals("AskActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        host.run(300);
        ReserveBaseView tab = view(R.id.reserve_base);
        tab.findViewById(R.id.head_fl).performClick();
        host.run(400);
        // The booking tab stays closed and shows its login popup first.
        assertFalse(tab.selected);
        tap(top().findViewById(R.id.close_iv)); // close, then before it has shrunk away:
        tap(all(((PopupView) top()).itemLayout, ImageView.class).get(1)); // continue without login
        host.run(400);
        assertTrue(tab.selected);
        // Opened without a login, the booking page carries no userHash header.
        assertNull(shadowOf(all(tab, WebView.class).get(0)).getLastAdditionalHttpHeaders().get("userHash"));
    }
}
