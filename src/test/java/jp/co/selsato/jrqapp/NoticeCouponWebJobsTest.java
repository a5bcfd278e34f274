/*
 * Drives the app from Home through notices, coupons, presents, the in-app browser and saved
 * favourites, with Host playing the system and AppServer answering the app's requests. Each test
 * seeds the preferences in home(), launches to Home, then taps views and lets app time pass
 * through until, screen and run. It asserts on what is shown, on files the app writes
 * (information/, present/, f_01 to f_03) and on the server's per-device records. Several helpers
 * reach into popup and dialog view trees by child index, so they depend on the layouts' child
 * order.
 */
package jp.co.selsato.jrqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkin.constants.AppMessages;
import app.checkin.constants.ServerUrls;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jaredrummler.materialspinner.MaterialSpinner;

import jp.co.selsato.jrqapp.activity.CouponActivity;
import jp.co.selsato.jrqapp.activity.CouponDetailActivity;
import jp.co.selsato.jrqapp.activity.FavoriteListActivity;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.activity.InformationActivity;
import jp.co.selsato.jrqapp.activity.InformationDetailActivity;
import jp.co.selsato.jrqapp.activity.LoginActivity;
import jp.co.selsato.jrqapp.activity.PresentActivity;
import jp.co.selsato.jrqapp.activity.WebActivity;
import jp.co.selsato.jrqapp.data.AppDataStore;
import jp.co.selsato.jrqapp.data.CouponData;
import jp.co.selsato.jrqapp.data.PresentItem;
import jp.co.selsato.jrqapp.view.PopupView2;
import stub.server.AppServer;

/** Notices, coupons, presents, the in-app browser and favourites, from Home. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCouponWebJobsTest {
    /**
     * The udid values home() writes; server.device looks up the server's record for a device by
     * the same string.
     */
    static final String UDID1 = "00000000-0000-4000-8000-000000000001", UDID2 = "00000000-0000-4000-8000-000000000002";
    AppServer server;
    /**
     * JUnit makes a new test instance per test, so every test starts with an empty Host stack.
     */
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // The tests change device records (usedCoupons, entries, points) and members, so reset
        // runs before each test.
        server = AppServer.start();
        server.reset();
        Host.freshProcess(); // no screen of the app alive, no user data in memory
    }

    /**
     * The default preferences that home() seeds and that the tests read back (latest_release_date,
     * spicg).
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A set-up user of seed device 1, or of device 2 logged in as member02, launched to Home. */
    Activity home(boolean member) throws Exception {
        // commit writes synchronously, so the launch below already sees the seeded user; member
        // chooses device 2 with a user_hash, device 1 gets an empty one.
        prefs().edit().putString("udid", member ? UDID2 : UDID1).putString("api_key", member ? "seedkey0002" : "seedkey0001")
                .putString("user_hash", member ? "uh0002b9e1" : "").putBoolean("introduction", true).putBoolean("is_agree", true)
                .putBoolean("is_booted", true).putInt("kiyaku_version", 1).commit();
        // Location permissions are held from the start of the launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is off: the launch report goes without a location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.launch();
        // The splash's animation on the app's clock; its launch report (1, then 30) in real time.
        for (int i = 0; i < 200 && !(host.current instanceof HomeActivity); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // run(0) starts the screens the splash asked for and closes the splash once it
            // finishes.
            host.run(0);
        }
        return screen(HomeActivity.class);
    }

    /** Lets app time pass until done (at most 6 s), and returns the screen on top. */
    Activity until(BooleanSupplier done) throws Exception {
        // Up to 60 steps of run(100): about 6 s of app time, and as much real time, since run
        // sleeps 100 ms per step; the failure message names the screen on top.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) host.run(100);
        assertTrue(String.valueOf(host.current), done.getAsBoolean());
        return host.current;
    }

    /** Lets app time pass until the screen is on top and has played its opening animation. */
    Activity screen(Class<? extends Activity> type) throws Exception {
        until(() -> type.isInstance(host.current));
        // Once the screen is on top, 400 ms more lets its opening animation end before the test
        // touches it.
        return host.run(400);
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (1, 1), 50 ms apart, inside any view; the events are never recycled.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The back key, as the system delivers it (the app's screens close in onKeyDown). */
    Activity back() throws Exception {
        // Both halves of the key press are sent, then 500 ms lets the closing screen finish and
        // the one below come back.
        host.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return host.run(500);
    }

    static void tapRow(ListView lv, int position) {
        // Binds a fresh row from the adapter instead of using a laid-out child, so it works for
        // rows not on screen; the position doubles as the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** The buttons of the popup that Home shows last (timetable, coupon). */
    static ViewGroup popup(Activity home) {
        ViewGroup root = home.findViewById(R.id.root);
        // Takes the root's last child, the popup most recently added; the first child of its item
        // layout holds the buttons.
        return (ViewGroup) ((PopupView2) root.getChildAt(root.getChildCount() - 1)).itemLayout.getChildAt(0);
    }

    /** The message of the latest dialog shown, "" for a dialog without one. */
    static String message() {
        // The latest dialog may already be dismissed, so a message from an earlier dialog can
        // still be returned.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** The in-app browser's client, which the engine calls as a page starts and finishes. */
    static void pageLoaded(Activity web) {
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Robolectric's WebView loads nothing, so the test itself plays the engine's start and
        // finish callbacks for the URL the view last loaded.
        client.onPageStarted(view, view.getUrl(), null);
        client.onPageFinished(view, view.getUrl());
    }

    // The notices list from Home's notice button; the images of notices shown are downloaded (request 33).
    @Test
    public void noticesList() throws Exception {
        tap(home(false).findViewById(R.id.information_iv));
        Activity info = screen(InformationActivity.class);
        // Two notices come back from the server, and the newest release date is saved to the
        // preferences.
        assertEquals(2, ((ListView) info.findViewById(R.id.setting_lv)).getAdapter().getCount());
        assertEquals("2024-04-01 10:00:00", prefs().getString("latest_release_date", ""));
        until(() -> file("information/1_1").length() > 0);
        // Checked right after the first image exists, so no later download of the second notice's
        // image is ruled out.
        assertFalse(file("information/2_1").exists());
        back();
        screen(HomeActivity.class);
    }

    // One notice, with its downloaded header image; "read more" opens its page in the in-app browser.
    @Test
    public void oneNotice() throws Exception {
        tap(home(false).findViewById(R.id.information_iv));
        ListView list = screen(InformationActivity.class).findViewById(R.id.setting_lv);
        until(() -> file("information/1_1").length() > 0);
        // Waits for the first notice's image before opening that notice, so the detail screen can
        // show its header image.
        tapRow(list, 0);
        Activity detail = screen(InformationDetailActivity.class);
        assertEquals("アプリをリニューアルしました", ((TextView) detail.findViewById(R.id.information_detail_title_tv)).getText().toString());
        assertTrue(detail.findViewById(R.id.information_detail_title_background_iv).getBackground().getIntrinsicWidth() > 0);
        // The first notice has no link, so its read-more button stays hidden.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.information_detail_show_iv).getVisibility());
        tap(detail.findViewById(R.id.close_iv));
        screen(InformationActivity.class);
        tapRow(list, 1);
        tap(screen(InformationDetailActivity.class).findViewById(R.id.information_detail_show_iv));
        Activity web = screen(WebActivity.class);
        assertEquals("https://www.railco.example/app/faq/", ((WebView) web.findViewById(R.id.webView)).getUrl());
    }

    /** Home's coupon popup, then its coupon (or present) button. */
    Activity couponPopup(Activity home, boolean coupons) throws Exception {
        tap(home.findViewById(R.id.present_iv));
        // 300 ms lets the popup appear before its buttons are looked up.
        host.run(300);
        ViewGroup buttons = popup(home);
        // The coupon button is the first child of the popup's second child; the present button is
        // its third child.
        tap(coupons ? ((ViewGroup) buttons.getChildAt(1)).getChildAt(0) : buttons.getChildAt(2));
        Activity screen = screen(coupons ? CouponActivity.class : PresentActivity.class);
        ListView list = screen.findViewById(coupons ? R.id.coupon_list : R.id.present_list);
        // The list's adapter is set only once the data has arrived, so this waits for the server's
        // answer.
        return until(() -> list.getAdapter() != null);
    }

    static String ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Casts each item to CouponData, so this works only on the coupon list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((CouponData) list.getAdapter().getItem(i)).id);
        return ids.toString();
    }

    /** Picks an entry of the coupon filter's drop-down (the drop-down leaves out the entry selected now). */
    static void pick(MaterialSpinner spinner, int item) {
        spinner.expand();
        // The current choice is missing from the drop-down, so entries past it move up one row.
        // From selection 0, picking 3 taps row 2; from 3, picking 1 taps row 1; from 1, picking 0
        // taps row 0.
        int row = item > spinner.getSelectedIndex() ? item - 1 : item;
        spinner.getListView().performItemClick(null, row, row);
    }

    // The coupon list, newest first, sorted by the end of use, filtered by category and by the saved favourites (f_03).
    @Test
    public void couponList() throws Exception {
        Activity home = home(false);
        // Marks coupon 3 as a favourite before the screen opens, so the favourites filter has
        // something to keep.
        AppUtils.writeObjectToFile(new ArrayList<>(Arrays.asList(3)), "f_03");
        Activity coupons = couponPopup(home, true);
        ListView list = coupons.findViewById(R.id.coupon_list);
        assertEquals("[2, 1, 3]", ids(list));
        tap(coupons.findViewById(R.id.coupon_list_sort));
        until(() -> ids(list).equals("[3, 1, 2]"));
        MaterialSpinner spinner = coupons.findViewById(R.id.spinner);
        assertEquals("[すべてのデジタルギフト, お気に入り, グルメ, ショッピング]", spinner.getItems().toString());
        // Picks the fourth category, then favourites (only coupon 3), then all again, in the
        // sorted order.
        pick(spinner, 3);
        assertEquals("[3, 2]", ids(list));
        pick(spinner, 1);
        assertEquals("[3]", ids(list));
        pick(spinner, 0);
        assertEquals("[3, 1, 2]", ids(list));
        // each row's name shows whole beside its downloaded image
        View row = list.getChildAt(0);
        until(() -> ((ImageView) row.findViewById(R.id.item_icon)).getDrawable() != null);
        TextView name = row.findViewById(R.id.item_name);
        assertTrue(name.getWidth() > 0 && name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
    }

    // The coupon list offline: a filter picked before any list has come shows the empty state.
    @Test
    public void couponFilterBeforeTheList() throws Exception {
        Activity home = home(false);
        // No active network from here on, so the coupon list never arrives.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(home.findViewById(R.id.present_iv));
        host.run(300);
        tap(((ViewGroup) popup(home).getChildAt(1)).getChildAt(0));
        Activity coupons = screen(CouponActivity.class);
        // From selection 0 this taps row 0 of the drop-down.
        pick(coupons.findViewById(R.id.spinner), 1);
        assertEquals(View.GONE, coupons.findViewById(R.id.coupon_list).getVisibility());
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.coupon_nothing_tag).getVisibility());
    }

    // One coupon from the list: its details, marking it a favourite, and using it (request 38).
    @Test
    public void couponDetail() throws Exception {
        ListView list = couponPopup(home(false), true).findViewById(R.id.coupon_list);
        // Row 1 holds coupon 1 in the default order [2, 1, 3].
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.background));
        Activity detail = screen(CouponDetailActivity.class);
        assertEquals("駅カフェ", ((TextView) detail.findViewById(R.id.coupon_detail_name)).getText().toString());
        assertEquals("グルメ", ((TextView) detail.findViewById(R.id.coupon_detail_tag_txt)).getText().toString());
        tap(detail.findViewById(R.id.coupon_head_fav_iv));
        // Marking the favourite writes f_03 at once, holding only this coupon's id.
        assertEquals(Arrays.asList(1), AppUtils.readObjectFromFile("f_03"));
        View use = detail.findViewById(R.id.coupon_use_btn);
        assertTrue(use.isEnabled());
        tap(use);
        host.run(200);
        ((DialogFragment) detail.getFragmentManager().findFragmentByTag("couponUseDialog")).getDialog().findViewById(R.id.use_button).performClick();
        // The button is disabled once the server has recorded the use.
        until(() -> !use.isEnabled());
        assertEquals("クーポンを使用しました", message());
        assertTrue(server.device(UDID1).usedCoupons.contains(1));
        tap(detail.findViewById(R.id.close_iv));
        // back on the list, refetched: the coupon shows as used
        ListView refetched = screen(CouponActivity.class).findViewById(R.id.coupon_list);
        until(() -> ids(refetched).equals("[2, 1, 3]")
                && refetched.getAdapter().getView(1, null, refetched).findViewById(R.id.coupon_used_effect).getVisibility() == View.VISIBLE);
    }

    // The present campaign: summary, list with downloaded images (19), a present's details, a lottery entry (6).
    @Test
    public void presents() throws Exception {
        Activity presents = couponPopup(home(false), false);
        // The campaign summary shows 200 points before any entry.
        assertEquals("200", ((TextView) presents.findViewById(R.id.present_point_num_tv)).getText().toString());
        assertEquals("応募期間：2020年01月01日〜2099年12月31日", ((TextView) presents.findViewById(R.id.present_duration_tv)).getText().toString());
        ListView list = presents.findViewById(R.id.present_list);
        assertEquals(2, list.getAdapter().getCount());
        // Both presents' images are already on disk by the time the adapter is set.
        assertTrue(file("present/0001_01_1").length() > 0 && file("present/0001_02_1").length() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("期間内獲得ポイント：100以上", ((TextView) row.findViewById(R.id.item_condition_tv)).getText().toString());
        tap(row);
        host.run(200);
        ((DialogFragment) presents.getFragmentManager().findFragmentByTag("presentDetail")).dismiss();
        tap(row.findViewById(R.id.entry_iv));
        // An availability of 2 is read as entered here, and the server's point total reads 100
        // afterwards.
        until(() -> ((PresentItem) list.getAdapter().getItem(0)).applicationAvailability == 2);
        assertEquals(Collections.singleton(1), server.device(UDID1).entries);
        assertEquals(100, server.device(UDID1).points);
    }

    /** Home's timetable popup, then its button: 1 date and time (a reservation-site page), 2 station, 3 favourites. */
    Activity timetable(Activity home, int button) throws Exception {
        tap(home.findViewById(R.id.timetable_iv));
        host.run(300);
        tap(popup(home).getChildAt(button));
        // Button 3 opens the favourites list; buttons 1 and 2 open the in-app browser.
        return screen(button == 3 ? FavoriteListActivity.class : WebActivity.class);
    }

    static ViewGroup dialogView(String tag, Activity activity) {
        Dialog d = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // The first child of the dialog's content frame is the fragment's own root view.
        return (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Reported as a host lookup failure, the error the engine gives for a page it cannot reach
     * offline.
     */
    static final WebResourceError OFFLINE = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
    };

    /** A request of the page (or of the page itself) that the engine failed to load. */
    static WebResourceRequest failed(String url, boolean page) {
        return new WebResourceRequest() {
            // For the page the request is the URL itself in the main frame; otherwise an image
            // under that URL, not in the main frame.
            public Uri getUrl() { return Uri.parse(page ? url : url + "img.png"); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    // The in-app browser from Home: the page loads with the user's headers, a link is followed in place.
    @Test
    public void browser() throws Exception {
        Activity web = timetable(home(true), 1);
        WebView view = web.findViewById(R.id.webView);
        assertEquals(ServerUrls.SP_APP_INIT_URL_I, view.getUrl());
        // A TreeMap sorts the headers, so the string comparison does not depend on map order.
        assertEquals("{actionParam=route, userHash=uh0002b9e1}", new TreeMap<>(shadowOf(view).getLastAdditionalHttpHeaders()).toString());
        // The user agent ends with the app's version, the platform and the OS release.
        assertTrue(view.getSettings().getUserAgentString().endsWith("/1.16.6.0/Android/" + Build.VERSION.RELEASE));
        pageLoaded(web);
        // The reservation site's pages keep the toolbar off.
        assertNull(shadowOf((View) web.findViewById(R.id.reload_iv)).getOnTouchListener());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // true means the app takes over and loads the link itself, adding a Referer header with
        // the previous page.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.railco.example/app/faq/"));
        assertEquals("https://www.railco.example/app/faq/", view.getUrl());
        assertEquals("{Referer=" + ServerUrls.SP_APP_INIT_URL_I + "}", shadowOf(view).getLastAdditionalHttpHeaders().toString());
        pageLoaded(web);
        // After the followed page finishes, the reload button gets its touch listener.
        assertTrue(shadowOf((View) web.findViewById(R.id.reload_iv)).getOnTouchListener() != null);
        // Offline, the engine reports the page and an image of it failing: one connection notice for both.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The network is saved here and restored after the check, so the close below runs online.
        NetworkInfo online = cm.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        for (boolean page : new boolean[]{true, false}) client.onReceivedError(view, failed(view.getUrl(), page), OFFLINE);
        // Counts only dialogs still showing that carry the connection message: exactly one, though
        // the engine reported two errors.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && AppMessages.radioAdvice.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).count());
        network.setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(web.findViewById(R.id.close_iv));
        screen(HomeActivity.class);
    }

    // The station timetable page saved as a favourite (f_01) under a name; an empty name is refused; the star removes it again.
    @Test
    public void saveFavourite() throws Exception {
        Activity web = timetable(home(false), 2);
        pageLoaded(web);
        String url = ((WebView) web.findViewById(R.id.webView)).getUrl();
        web.findViewById(R.id.fav_iv).performClick();
        host.run(200);
        ViewGroup dialog = dialogView("favorite", web);
        // Child 3 of the favourite dialog is its save button and child 1 its name field; saving
        // with the field empty is refused.
        dialog.getChildAt(3).performClick();
        assertEquals("お気に入り名を入力してください。", message());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) dialog.getChildAt(1)).setText("中央駅");
        host.run(1500);
        dialog.getChildAt(3).performClick();
        assertEquals("追加しました。", message());
        // Each saved map goes through a TreeMap so the keys print in a stable order.
        List<HashMap<String, String>> saved = (List<HashMap<String, String>>) AppUtils.readObjectFromFile("f_01");
        assertEquals("[{name=中央駅, url=" + url + "}]", saved.stream().map(TreeMap::new).collect(Collectors.toList()).toString());
        // On a page already saved, the star removes it, leaving f_01 an empty list.
        web.findViewById(R.id.fav_iv).performClick();
        assertEquals(0, ((List<?>) AppUtils.readObjectFromFile("f_01")).size());
    }

    // The saved favourites from Home's timetable popup: one opened in the browser, one swiped away and deleted.
    @Test
    public void favouritesList() throws Exception {
        Activity home = home(false);
        ArrayList<HashMap<String, String>> saved = new ArrayList<>();
        for (String name : new String[]{"中央駅", "北駅"}) {
            HashMap<String, String> f = new HashMap<>();
            f.put("name", name);
            // saved.size() is the entry's index when it is built, so the two URLs end in 0 and 1.
            f.put("url", "https://www.railway-schedule.example/sp/" + saved.size());
            saved.add(f);
        }
        AppUtils.writeObjectToFile(saved, "f_01");
        ListView list = timetable(home, 3).findViewById(R.id.setting_lv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("中央駅", ((TextView) row.findViewById(R.id.favorite_name_tv)).getText().toString());
        tap(row.findViewById(R.id.front_fl));
        Activity web = screen(WebActivity.class);
        assertEquals("https://www.railway-schedule.example/sp/0", ((WebView) web.findViewById(R.id.webView)).getUrl());
        // The favourite's page shows the star as saved.
        assertEquals(View.VISIBLE, web.findViewById(R.id.fav_iv).getVisibility());
        back();
        screen(FavoriteListActivity.class);
        row = list.getAdapter().getView(1, null, list);
        // A 400 px swipe to the left on the second row's front layer uncovers its delete button.
        swipeLeft(row.findViewById(R.id.front_fl), 400);
        row.findViewById(R.id.favorite_delete_tv).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The first favourite is the one left, both in the list and in f_01.
        assertEquals("中央駅", ((List<HashMap<String, String>>) AppUtils.readObjectFromFile("f_01")).get(0).get("name"));
    }

    static void swipeLeft(View v, int distance) {
        long t = SystemClock.uptimeMillis();
        // Down at x 600, then move and up at 600 minus distance on the same row height; a distance
        // of 400 ends at x 200.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600 - distance, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 600 - distance, 10, 0));
    }

    static String overlay(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The overlay's label when the used-effect is shown, otherwise "".
        return row.findViewById(R.id.coupon_used_effect).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.coupon_used_tv)).getText().toString() : "";
    }

    // Coupon states: member-only, used, out of its period of use; a coupon not usable can't be used; the favourite toggles (f_03).
    @Test
    public void couponRules() throws Exception {
        // Coupon 1 is already used on the server before the list is fetched.
        server.device(UDID1).usedCoupons.add(1);
        ListView list = couponPopup(home(false), true).findViewById(R.id.coupon_list);
        assertEquals("[2, 1, 3]", ids(list));
        // Coupon 3 as the list would hold it once its period of use had ended (the device's clock past use_end_date).
        ((CouponData) list.getAdapter().getItem(2)).useEndDate = "2021-01-01 00:00:00";
        assertEquals("[会員限定, 使用済, 期間外]", Arrays.asList(overlay(list, 0), overlay(list, 1), overlay(list, 2)).toString());
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.background));
        Activity detail = screen(CouponDetailActivity.class);
        // Row 0 is coupon 2, for members only, so this non-member cannot use it.
        assertFalse(detail.findViewById(R.id.coupon_use_btn).isEnabled());
        // Starting with no favourites, three taps add coupon 2, remove it and add it again.
        for (List<Integer> expected : Arrays.asList(Arrays.asList(2), Collections.<Integer>emptyList(), Arrays.asList(2))) {
            tap(detail.findViewById(R.id.coupon_head_fav_iv));
            assertEquals(expected, AppUtils.readObjectFromFile("f_03"));
        }
    }

    // Presents: the points needed follow the user's rank; an entered present takes no entry; too few points is refused.
    @Test
    public void presentRules() throws Exception {
        // Device 2 has already entered present 2 and holds only 50 points.
        server.device(UDID2).entries.add(2);
        server.device(UDID2).points = 50;
        ListView list = couponPopup(home(true), false).findViewById(R.id.present_list);
        View entered = list.getAdapter().getView(1, null, list), open = list.getAdapter().getView(0, null, list);
        // For this member the first present needs 80 points, against 100 for the user in presents.
        assertEquals("期間内獲得ポイント：80以上", ((TextView) open.findViewById(R.id.item_condition_tv)).getText().toString());
        tap(entered.findViewById(R.id.entry_iv));
        // Tapping entry on a present already entered sends nothing, as the check below confirms.
        host.run(300);
        tap(open.findViewById(R.id.entry_iv));
        until(() -> message().equals("ポイントが足りません"));
        assertEquals(Collections.singleton(2), server.device(UDID2).entries);
        // The refused present stays at availability 1, open to entry.
        assertEquals(1, ((PresentItem) list.getAdapter().getItem(0)).applicationAvailability);
    }

    // Presents: rows reused as the list scrolls act on the present they show now (its details; an entry only for one not entered).
    @Test
    public void presentRowsReused() throws Exception {
        server.device(UDID2).entries.add(2);
        Activity presents = couponPopup(home(true), false);
        ListView list = presents.findViewById(R.id.present_list);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // Rebinding swaps the rows: first now shows present 2 (entered) and second shows the first
        // present (open).
        list.getAdapter().getView(1, first, list);
        list.getAdapter().getView(0, second, list);
        tap(second);
        host.run(200);
        ArrayList<View> title = new ArrayList<>();
        dialogView("presentDetail", presents).findViewsWithText(title, "オリジナル手ぬぐい", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(title.isEmpty());
        ((DialogFragment) presents.getFragmentManager().findFragmentByTag("presentDetail")).dismiss();
        tap(first.findViewById(R.id.entry_iv));
        // A second, longer than elsewhere, so a wrongly sent entry would have reached the server
        // before the check.
        host.run(1000);
        assertEquals(Collections.singleton(2), server.device(UDID2).entries);
        tap(second.findViewById(R.id.entry_iv));
        until(() -> server.device(UDID2).entries.size() == 2);
    }

    /** Opens the in-app browser on a reservation-site page from Home, and hands it a link the user followed. */
    Activity follow(Activity home, String url) throws Exception {
        WebView view = timetable(home, 1).findViewById(R.id.webView);
        // false means the WebView loads the URL itself; the app reacts to it by leaving the
        // browser.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        return until(() -> !(host.current instanceof WebActivity));
    }

    // The browser's URL rules: mail links, redirects to the outside browser, the reservation site's reload-back, back and registration-complete pages.
    @Test
    public void browserRules() throws Exception {
        Activity home = home(true);
        WebView view = timetable(home, 1).findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@railco.example?subject=app"));
        // The mail intent is read straight from the application's queue, before any run, so Host
        // never starts it.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail body carries the app's id and version lines.
        assertTrue(Uri.decode(mail.getDataString()).contains("アプリID：1000000002\nアプリVer：1.16.6.0\n"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@railco.example"));
        MailTo plain = MailTo.parse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("info@railco.example", plain.getTo());
        assertTrue(plain.getBody().contains("アプリID：1000000002\n"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.railway.example/app/redirect?to=1"));
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.railway.example/app/redirect?to=1", out.getAction() + " " + out.getDataString());
        // A link sent to the outside browser leaves the in-app page where it was.
        assertEquals(ServerUrls.SP_APP_INIT_URL_I, view.getUrl());
        // The member's point balance changes on the server, and the reload-back page makes the app
        // fetch it again.
        server.member("member02").eRailPoint = 777;
        assertFalse(client.shouldOverrideUrlLoading(view, "https://reserve.rail.example/rail/smart/consumer/SpAppReloadBackAction.do"));
        until(() -> new AppDataStore().getBalanceErailCount() == 777);
        assertTrue(follow(home, "https://reserve.rail.example/rail/smart/consumer/SpAppBackAction.do") instanceof HomeActivity);
        assertTrue(follow(home, ServerUrls.TEMP_REGIST_COMPLETE_URL) instanceof LoginActivity);
    }

    /** Home's train-service popup and the buttons it shows (title, service information, train positions[, favourites]). */
    ViewGroup servicePopup(Activity home) throws Exception {
        tap(home.findViewById(R.id.service_conf_iv));
        host.run(200);
        return (ViewGroup) dialogView("serviceDialog", home).getChildAt(0);
    }

    // Train-position favourites round trip (f_02): the notice on first use, saved under a station name, listed on Home, opened.
    @Test
    public void trainPositionFavourites() throws Exception {
        Activity home = home(false);
        ViewGroup buttons = servicePopup(home);
        // Three children, the title and two buttons, because there are no train-position
        // favourites yet.
        assertEquals(3, buttons.getChildCount());
        tap(buttons.getChildAt(2));
        Activity web = screen(WebActivity.class);
        ViewGroup notice = (ViewGroup) ((ViewGroup) dialogView("noticePopup", web).getChildAt(0)).getChildAt(1);
        // The notice's confirm button, deep in the notice dialog; confirming saves spicg so the
        // notice does not come again.
        tap(((ViewGroup) ((ViewGroup) notice.getChildAt(0)).getChildAt(0)).getChildAt(1));
        assertTrue(prefs().getBoolean("spicg", false));
        pageLoaded(web);
        // The engine's title (the address when the page has none), cut to 8 characters.
        assertEquals("https://...", ((TextView) web.findViewById(R.id.page_title_tv)).getText().toString());
        web.findViewById(R.id.fav_iv).performClick();
        host.run(200);
        ViewGroup dialog = dialogView("favorite", web);
        ((EditText) dialog.getChildAt(1)).setText("中央駅");
        // Saving under a name writes f_02 at once, separately from the station favourites in f_01.
        dialog.getChildAt(3).performClick();
        assertEquals("中央駅", ((List<HashMap<String, String>>) AppUtils.readObjectFromFile("f_02")).get(0).get("name"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(web.findViewById(R.id.close_iv));
        screen(HomeActivity.class);
        // With one favourite saved, the popup now has a fourth child, the favourites button.
        tap(servicePopup(home).getChildAt(3));
        ListView list = screen(FavoriteListActivity.class).findViewById(R.id.setting_lv);
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.front_fl));
        WebView view = screen(WebActivity.class).findViewById(R.id.webView);
        until(() -> "https://guide.example/ip/".equals(view.getUrl()));
        // The notice is not shown again, since spicg was saved when it was first confirmed.
        assertNull(host.current.getFragmentManager().findFragmentByTag("noticePopup"));
    }
}
