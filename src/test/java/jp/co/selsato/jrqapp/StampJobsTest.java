/*
 * Exercises Home's stamp tab against AppServer. Each test adds stamp ids to the member device,
 * writes a set-up user's preferences, launches the app through host, feeds a GPS fix, polls until
 * Home is on top and then opens the tab. Cards are StampCardView instances found by id:
 * stamp_touch_enable is the top, interactive card and stamp_touch_disable the next one. Stamps are
 * found by walking the view tree for views tagged with StampData, and visible text is checked by
 * flattening TextViews into one '|'-separated string.
 */
package jp.co.selsato.jrqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.LayoutUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.selsato.jrqapp.activity.CollectionListActivity;
import jp.co.selsato.jrqapp.activity.CouponDetailActivity;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.activity.WebActivity;
import jp.co.selsato.jrqapp.data.StampData;
import jp.co.selsato.jrqapp.view.PopupView;
import jp.co.selsato.jrqapp.view.StampBaseView;
import jp.co.selsato.jrqapp.view.StampCardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AppServer;

/**
 * The stamp tab: each from Home as a set-up user lands on it, against the server stand-in, with the
 * buttons pressed as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StampJobsTest {
    /**
     * The device home() seeds; its apiKey, and its member's userHash, are read from the server so
     * the preferences match the server's records.
     */
    static final String MEMBER = "00000000-0000-4000-8000-000000000002";

    AppServer server;
    Host host = new Host();
    /**
     * Fetched at field initialisation, before setUp runs.
     */
    Application app = RuntimeEnvironment.getApplication();
    HomeActivity home;
    StampBaseView stamps;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.reset();
        // Granted before launch, so the fix that home() simulates is delivered.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.freshProcess();
    }

    /** Launches the app with the prefs a set-up user has, on the member's device holding the given stamps too, and runs to Home. */
    void home(Integer... owned) throws Exception {
        AppServer.Device d = server.device(MEMBER);
        // Owned ids are appended to whatever the reset device already holds.
        d.stamps.addAll(Arrays.asList(owned));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("introduction", true).putBoolean("is_agree", true)
                .putBoolean("is_booted", true).putBoolean("howtouse", true).putString("udid", MEMBER).putString("api_key", d.apiKey)
                .putString("user_hash", server.member(d.member).userHash).commit();
        // Launches only after the preferences are committed.
        host.launch();
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(33.59);
        here.setLongitude(130.42);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        // Polls for up to 20 s, then runs 300 ms more and takes the activity on top as Home.
        for (int i = 0; i < 200 && !(host.current instanceof HomeActivity); i++) host.run(100);
        home = (HomeActivity) host.run(300);
        stamps = home.findViewById(R.id.stamp_base);
    }

    /** Taps the stamp tab's header and waits for the cards. */
    StampCardView openTab() throws Exception {
        stamps.findViewById(R.id.head_fl).performClick();
        // The header click opens the tab; 800 ms lets the cards appear.
        host.run(800);
        return top();
    }

    StampCardView top() {
        // The top card is looked up again on each call, because swipes and rebuilds replace it; it
        // is null once the tab is closed.
        return stamps.findViewById(R.id.stamp_touch_enable);
    }

    static void press(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // UP comes 50 ms after DOWN with no ACTION_MOVE in between, so the pair reads as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The touch area of the stamp with this id on a card. */
    static View stampArea(View card, int id) {
        List<View> all = new ArrayList<>();
        collect(card, all);
        // Depth-first search for the first view whose StampData tag has this id. A null result
        // means the stamp is not on this card, and press then fails with a NullPointerException.
        for (View v : all) if (v.getTag() instanceof StampData && ((StampData) v.getTag()).id == id) return v;
        return null;
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        // Pre-order: each parent is added before its children.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static String texts(View v) {
        List<View> all = new ArrayList<>();
        collect(v, all);
        StringBuilder sb = new StringBuilder();
        // Only TextViews that are themselves VISIBLE count, each followed by '|', so an expected
        // fragment such as "a|b|" pins adjacent texts in tree order.
        for (View t : all) if (t instanceof TextView && t.getVisibility() == View.VISIBLE) sb.append(((TextView) t).getText()).append('|');
        return sb.toString();
    }

    /** What the stamp detail dialog shows. */
    View detail() {
        // Fails with an exception if no fragment tagged stampDetail is present.
        return ((DialogFragment) home.getFragmentManager().findFragmentByTag("stampDetail")).getDialog().getWindow().getDecorView();
    }

    /** Drags the top card a little to the right, which turns back to the previous collection. */
    void nudgeRight() throws Exception {
        // The distance comes from LayoutUtil.scale(60, HORIZONTAL); browseCollections contrasts it
        // with a full-width swipe and a 10 px drag.
        drag(LayoutUtil.scale(60, LayoutUtil.HORIZONTAL));
    }

    /** Drags the top card sideways by dx pixels and lets go. */
    void drag(int dx) throws Exception {
        StampCardView card = top();
        long t = SystemClock.uptimeMillis();
        // DOWN at (300, 400), a single MOVE to 300 + dx, and UP there; a negative dx drags left.
        // The 600 ms run lets the card settle.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx, 400, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
        host.run(600);
    }

    /** Taps a stamp on the top card (a touch with no move), as a user would. */
    void tapStamp(int id) throws Exception {
        press(stampArea(top(), id));
        host.run(300);
    }

    /**
     * The tab opens on the card of the user's first collection, its stamp image downloaded; a swipe left
     * shows the next, a nudge right turns back, and a small drag then stays on that card; close shuts the tab.
     */
    @Test
    public void browseCollections() throws Exception {
        home(201);
        // The first collection's stamp image is on disk and non-empty under the app root path
        // before the tab is ever opened.
        assertTrue(new File(AppUtils.getRootPath() + "collection/001_01_01_1").length() > 0);
        StampCardView card = openTab();
        // "( 1/ 3)" is owned over total for the first collection; texts is also passed as the
        // failure message.
        assertTrue(texts(card), texts(card).contains("ログインスタンプ|( 1/ 3)|"));
        // A full-width drag to the left turns to the next collection.
        drag(-card.getWidth());
        assertTrue(texts(top()), texts(top()).contains("駅めぐりスタンプ"));
        nudgeRight();
        assertTrue(texts(top()), texts(top()).contains("ログインスタンプ"));
        // A 10 px drag is too small to turn the card, so the same collection stays on top.
        drag(-10);
        assertTrue(texts(top()), texts(top()).contains("ログインスタンプ"));
        press(stamps.findViewById(R.id.head_close_iv));
        host.run(500);
        // After close, no top card remains and the header arrow shows again.
        assertNull(top());
        assertEquals(View.VISIBLE, stamps.findViewById(R.id.head_arrow_iv).getVisibility());
    }

    /** A nudge right turns to the gift collection; its stamps' dialogs open their links in the app's web view. */
    @Test
    public void stampDetailAndLinks() throws Exception {
        home(301, 302);
        openTab();
        nudgeRight();
        assertTrue(texts(top()), texts(top()).contains("グルメスタンプ"));

        tapStamp(302);
        press(stampArea(top(), 302)); // a second tap on the same stamp within 1.2 s opens no second dialog
        host.run(300);
        int shown = 0;
        // Counts fragments tagged stampDetail to show that only one dialog exists.
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) if ("stampDetail".equals(f.getTag())) shown++;
        assertEquals(1, shown);
        assertTrue(texts(detail()), texts(detail()).contains("駅そば|駅そばでゲット|"));
        // The second child of the lower info frame acts as the link; it opens WebActivity with the
        // stamp's URL in the linkURL extra.
        press(((ViewGroup) detail().findViewById(R.id.stamp_info_frame_lower)).getChildAt(1));
        assertEquals("https://www.railco.example/stamp/302/", ((WebActivity) host.run(300)).getIntent().getStringExtra("linkURL"));
        host.back();
        openTab(); // Home closed the tab when the web page hid it
        nudgeRight();
        tapStamp(301);
        // The maximum duplicate count shown for stamp 301.
        assertEquals("/10個", ((TextView) detail().findViewById(R.id.stamp_info_duplicate_count_max_tv)).getText().toString());
        // The info icon opens the same kind of link as the button on stamp 302.
        detail().findViewById(R.id.stamp_info_duplicate_info_iv).performClick();
        assertEquals("https://www.railco.example/stamp/301/", host.run(300).getIntent().getStringExtra("linkURL"));
    }

    /** The list shows the collections the user has; a row rebuilds the cards around it and the list closes. */
    @Test
    public void jumpFromCollectionList() throws Exception {
        home(201, 301);
        openTab();
        press(stamps.findViewById(R.id.head_list_iv));
        CollectionListActivity list = (CollectionListActivity) host.run(800);
        ListView rows = list.findViewById(R.id.stamp_collection_list);
        // One row per collection the user holds.
        assertEquals(3, rows.getAdapter().getCount());
        // getView builds a row for position 2, and performItemClick fires the list's listener as a
        // tap would.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertTrue(host.run(1500) instanceof HomeActivity);
        // The static instance is null once the list activity has finished.
        assertNull(CollectionListActivity.instance);
        assertTrue(texts(top()), texts(top()).contains("グルメスタンプ"));
    }

    /** "?" shows the help popup over the tab; its close takes it away. */
    @Test
    public void helpPopup() throws Exception {
        home();
        openTab();
        press(stamps.findViewById(R.id.head_help_iv));
        host.run(300);
        List<View> all = new ArrayList<>();
        collect(stamps, all);
        PopupView popup = null;
        // Keeps the last PopupView found in the tab's tree.
        for (View v : all) if (v instanceof PopupView) popup = (PopupView) v;
        assertNotNull(popup);
        press(popup.findViewById(R.id.close_iv));
        host.run(800);
        // After close and 800 ms, the popup is detached from its parent.
        assertNull(popup.getParent());
    }

    /** The gift button of a collection with a coupon opens that coupon's detail, fetched by id. */
    @Test
    public void collectionGift() throws Exception {
        home(301);
        openTab();
        press(stamps.findViewById(R.id.head_list_iv));
        ListView rows = host.run(800).findViewById(R.id.stamp_collection_list);
        // Row 1 rebuilds the cards around the gift collection.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        host.run(800);
        // The coupon info area shows only for a collection that has a coupon.
        assertEquals(View.VISIBLE, top().findViewById(R.id.collection_coupon_info).getVisibility());
        top().findViewById(R.id.collection_coupon_info_btn).performClick();
        CouponDetailActivity coupon = (CouponDetailActivity) host.run(1500);
        // The coupon is fetched by the id passed in the coupon_detail_id extra, here 1.
        assertEquals(1, coupon.getIntent().getIntExtra("coupon_detail_id", 0));
        assertTrue(texts(coupon.getWindow().getDecorView()), texts(coupon.getWindow().getDecorView()).contains("駅カフェ|ドリンク50円引き|"));
    }

    /** The label under a stamp: empty for one got, the condition to get it otherwise. */
    static String label(View card, int id) {
        List<View> all = new ArrayList<>();
        collect(card, all);
        // Matches a TextView tagged with the stamp's StampData, unlike stampArea, which takes any
        // view with that tag.
        for (View v : all) if (v instanceof TextView && v.getTag() instanceof StampData && ((StampData) v.getTag()).id == id) return ((TextView) v).getText().toString();
        return null;
    }

    /** Which stamps show as got and when a card shows its collection complete, from what the server holds for the device. */
    @Test
    public void gotStampsAndCompletion() throws Exception {
        home(102, 103, 201);
        StampCardView card = openTab();
        // Holding every stamp of the first collection shows the complete icon and hides the count.
        assertEquals(View.VISIBLE, card.findViewById(R.id.stamp_complete_iv).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.stamp_card_count_tv).getVisibility());
        assertEquals("", label(card, 103));
        // The next card is read without turning to it.
        StampCardView next = stamps.findViewById(R.id.stamp_touch_disable);
        assertTrue(texts(next), texts(next).contains("駅めぐりスタンプ|( 1/ 2)|"));
        assertEquals("", label(next, 201));
        // An unowned stamp is labelled with its condition.
        assertEquals("チェックイン", label(next, 202));
        // The next card's collection has no coupon, so its info area stays hidden.
        assertEquals(View.GONE, next.findViewById(R.id.collection_coupon_info).getVisibility());
        tapStamp(103);
        // The detail for stamp 103 shows a day label.
        assertTrue(texts(detail()), texts(detail()).contains("3日目"));
    }

    /** With one collection, its row in the list rebuilds its card too. */
    @Test
    public void jumpWithOneCollection() throws Exception {
        home();
        openTab();
        press(stamps.findViewById(R.id.head_list_iv));
        ListView rows = host.run(800).findViewById(R.id.stamp_collection_list);
        // With nothing added, the list holds a single collection.
        assertEquals(1, rows.getAdapter().getCount());
        // Position 0 is that only row, and it still rebuilds the cards and returns to Home.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(host.run(1500) instanceof HomeActivity);
        assertTrue(texts(top()), texts(top()).contains("ログインスタンプ"));
    }
}
