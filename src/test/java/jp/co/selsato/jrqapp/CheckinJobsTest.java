/*
 * Drives the check-in feature end to end. Each test seeds AppServer's data or a device's check-ins
 * and stamps, launches to Home at a chosen position, then opens the check-in tab, its map or the
 * QR camera by dispatching touches. It then asserts on what AppServer recorded and on the views
 * and fragments left over Home. setUp must run before any launch: it resets AppServer, grants
 * location and camera permissions, clears the camera frame and writes the preferences that send
 * the launcher straight to Home. Between steps host.run advances app time, so posted work and
 * server replies land before the next assertion.
 */
package jp.co.selsato.jrqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import com.google.android.gms.maps.MapFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import app.checkin.constants.AppMessages;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import javax.imageio.ImageIO;

import jp.co.selsato.jrqapp.activity.CheckinCampaignDetailActivity_;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.activity.QrCameraActivity;
import jp.co.selsato.jrqapp.view.CheckInBaseView;
import jp.co.selsato.jrqapp.view.CheckinMapView;
import jp.co.selsato.jrqapp.view.CheckinTrainView;
import jp.co.selsato.jrqapp.view.GpsCheckinView;
import jp.co.selsato.jrqapp.view.RewardPopupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AppServer;

/**
 * GPS and QR check-in: from Home as a set-up member lands on it (through the launcher's splash), with the
 * device's location set through the location manager and the camera's frame a QR image, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinJobsTest {
    static final String UDID = "00000000-0000-4000-8000-000000000002";
    /**
     * Latitude/longitude pairs. As the check-in assertions show, a check-in at POINT1 records
     * point 1 and one at POINT2 records point 2.
     */
    static final double[] POINT1 = {33.59, 130.42}, POINT2 = {33.887, 130.883};

    /**
     * The instance AppServer.start returns. Tests edit its data and devices directly, which is why
     * setUp resets it before anything is seeded.
     */
    AppServer server;
    Host host = new Host();
    /**
     * Robolectric's application for this test, used for permissions, preferences, the files
     * directory and the location service.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Both this field and tab are set by home(); tab is the check-in tab inside Home, and the tag
     * lookups below search only within it.
     */
    HomeActivity home;
    CheckInBaseView tab;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // The reset comes first so that the seeding each test does afterwards is the only change
        // from the server's starting data.
        server.reset();
        // Only https is registered here; the present application in
        // campaignDetailAndPresentApplication is expected to land on a Host.Browser.
        Host.browser("https");
        // Granted up front so that the location request and the QR camera run without the
        // permission request that HomeJobsTest reaches by denying location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        Host.freshProcess();
        // Cleared so that a QR image set by an earlier test is not scanned. Tests that scan set
        // the frame just before the tap that opens the camera.
        CaptureFragment.setFrame(null);
        // commit writes synchronously, so these flags and the device identity are in place before
        // the launch in home() reads them and skips the intro, consent and how-to screens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("introduction", true).putBoolean("is_agree", true)
                .putBoolean("is_booted", true).putBoolean("howtouse", true).putString("udid", UDID).putString("api_key", "seedkey0002")
                .putString("user_hash", "uh0002b9e1").commit();
    }

    /** Launches the app at the given place and runs to Home. */
    HomeActivity home(double[] at) throws Exception {
        // The position is reported after the launch so that it reaches an app that is already
        // running.
        host.launch();
        locate(at);
        // Polls in 100 ms steps, at most 60 of them, so 6 s of app time, for the splash to hand
        // over to Home; it stops early once Home is current.
        for (int i = 0; i < 60 && !(host.current instanceof HomeActivity); i++) host.run(100);
        // A further 300 ms lets Home settle; the cast throws if something other than Home is
        // current.
        home = (HomeActivity) host.run(300);
        tab = home.findViewById(R.id.checkin_base);
        return home;
    }

    void locate(double[] at) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(at[0]);
        here.setLongitude(at[1]);
        // A Location's time is 0 until it is set, so the fix is stamped with the current
        // wall-clock time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * A down and an up 50 ms apart at (1,1) in the view's own coordinates. Unlike performClick
     * this goes through the view's touch handling, and the up is sent even when the down was not
     * consumed.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The same gesture at a chosen point; used on the map view, where what the tap hits depends on
     * its position.
     */
    static void tapAt(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads a field by reflection from the object's own class only, since getDeclaredField does
     * not search superclasses. The unchecked cast means that a wrong T fails where the caller uses
     * the value, not here. The object returned is the field's own value, so editing it edits the
     * instance's state.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * Clicks the tab header, then waits 1.5 s for the list to be built; the result is null if no
     * view in the tab carries the tag.
     */
    ListView openTab() throws Exception {
        tab.findViewById(R.id.head_fl).performClick();
        host.run(1500);
        return tab.findViewWithTag("checkin_list_view");
    }

    CheckinMapView openMap() throws Exception {
        ListView list = openTab();
        // Clicks the first row, which is the first campaign, and waits for its map to open.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.run(1500);
        return tab.findViewWithTag("checkin_map_view");
    }

    /**
     * getMapAsync hands over the map through a callback on the main looper, so the looper is idled
     * before the one-element array is read. The result is null if the callback has not run.
     */
    GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) home.getFragmentManager().findFragmentById(R.id.checkin_map_fragment)).getMapAsync(m -> map[0] = m);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Taps the point's marker where the map shows it; returns the point detail's check-in button. */
    View tapPoint(double[] point) throws Exception {
        GoogleMap map = map();
        // Centres the camera on the point at zoom 15 with no tilt or bearing so that the point is
        // on screen before it is projected to pixels.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(point[0], point[1]), 15, 0, 0)));
        // Runs the pending main-thread work so that the projection reflects the moved camera.
        host.run(0);
        Point p = map.getProjection().toScreenLocation(new LatLng(point[0], point[1]));
        View mapView = ((MapFragment) home.getFragmentManager().findFragmentById(R.id.checkin_map_fragment)).getView();
        // By default a map marker's icon is anchored at its bottom centre and drawn above its
        // position, so the tap goes 5 px above the projected pixel to land on the icon.
        tapAt(mapView, p.x, p.y - 5);
        host.run(500);
        DialogFragment detail = (DialogFragment) home.getFragmentManager().findFragmentByTag("pointDetail");
        // null when no dialog tagged pointDetail opened, that is, when the tap missed the marker.
        return detail == null ? null : detail.getDialog().findViewById(R.id.dialog_checkin_point_detail_body_checkin_btn_iv);
    }

    static Bitmap qr(String text) throws Exception {
        // A 200×200 module matrix for the text.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        // The pixel array is row-major, so index = y * 200 + x; for example x=3, y=2 gives 403.
        // Set modules become opaque black and the rest opaque white.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) pixels[y * 200 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.setPixels(pixels, 0, 200, 0, 0, 200, 200);
        return b;
    }

    /** Lets the app ask for the location and the device report it at the given place. */
    void reportLocation(double[] at) throws Exception {
        // The first second lets the app start its location request after the tap. Only then is the
        // fix reported, and two more seconds let the check-in request reach AppServer and its
        // reply come back.
        host.run(1000);
        locate(at);
        host.run(2000);
    }

    /** Scans a QR code through the header camera button, at the given place. */
    void scanFromHeader(String code, double[] at) throws Exception {
        // Set before the tap so that the camera screen has a frame to decode as soon as it opens.
        CaptureFragment.setFrame(qr(code));
        tap(home.findViewById(R.id.camera_iv));
        reportLocation(at);
    }

    <T extends View> T overlay(Class<T> type) {
        FrameLayout root = home.findViewById(R.id.root);
        // Only direct children of Home's root FrameLayout are searched, and the first one of the
        // type is returned; null means none is laid over Home.
        for (int i = 0; i < root.getChildCount(); i++) if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
        return null;
    }

    /** The texts the latest dialog shows. */
    static String dialogText(View v) {
        // Walks the tree depth-first and joins each TextView's text with a newline after it. A
        // TextView's own children are not visited, and a view that is neither text nor a group
        // contributes nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder text = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) text.append(dialogText(((ViewGroup) v).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void campaignListWithImages() throws Exception {
        home(POINT1);
        ListView list = openTab();
        assertEquals(1, list.getAdapter().getCount());
        // Opening the tab leaves the campaign image and the reward image as files under the app's
        // files directory.
        assertTrue(new File(app.getFilesDir(), "checkin_campaign/0001_1").exists());
        assertTrue(new File(app.getFilesDir(), "checkin_reward/reward_0001").exists());
    }

    @Test
    public void helpPopup() throws Exception {
        home(POINT1);
        openTab();
        tap(tab.findViewById(R.id.head_help_iv));
        host.run(0);
        assertNotNull(home.getFragmentManager().findFragmentByTag("checkinHelp"));
    }

    @Test
    public void mapWithPointsRadarAndMyLocation() throws Exception {
        JsonObject data = field(server, "data");
        // Flags the first campaign so that its map shows the radar button tapped below.
        data.getAsJsonArray("checkin_campaigns").get(0).getAsJsonObject().addProperty("is_dragonball_campaign", 1);
        // a point where the distance formula's cosine rounds past 1 with the device standing on it
        data.getAsJsonArray("checkin_points").get(0).getAsJsonObject().addProperty("latitude", 33.5856);
        home(new double[] {33.5856, POINT1[1]});
        CheckinMapView mapView = openMap();
        assertEquals(View.VISIBLE, mapView.getVisibility());
        List<Marker> markers = field(mapView, "markers");
        // Two markers, and the first is hidden until the radar is turned on.
        assertEquals(2, markers.size());
        assertFalse(markers.get(0).isVisible());
        tap(mapView.findViewById(R.id.checkin_map_dragon_ball_radar_btn));
        assertEquals(View.VISIBLE, mapView.findViewById(R.id.checkin_map_dragon_ball_radar).getVisibility());
        assertTrue(markers.get(0).isVisible());
        // With the radar on, the visibilities swap: the first marker shows and the second is
        // hidden.
        assertFalse(markers.get(1).isVisible());
        GoogleMap map = map();
        // The map opens tilted 45 degrees; clicking the first child of the map fragment's view
        // brings the tilt back to 0 within 1.5 s.
        assertEquals(45, map.getCameraPosition().tilt, 0.1);
        View mapRoot = ((MapFragment) home.getFragmentManager().findFragmentById(R.id.checkin_map_fragment)).getView();
        ((FrameLayout) mapRoot).getChildAt(0).performClick();
        host.run(1500);
        assertEquals(0, map.getCameraPosition().tilt, 0.1);
    }

    @Test
    public void checkinAtPointByGps() throws Exception {
        home(POINT2);
        openMap();
        // The device is already at POINT2 from home(), and it is reported there again after the
        // tap.
        View button = tapPoint(POINT2);
        tap(button);
        reportLocation(POINT2);
        assertTrue(server.device(UDID).checkins.contains(2));
        // A successful check-in closes the point detail dialog and lays the train overlay over
        // Home.
        assertNull(home.getFragmentManager().findFragmentByTag("pointDetail"));
        assertNotNull(overlay(CheckinTrainView.class));
        // Back from the map to the campaign list: the campaign counts the point
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(1000);
        ListView list = tab.findViewWithTag("checkin_list_view");
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.campaign_count_tv)).getText().toString());
    }

    @Test
    public void checkinAtPointByQr() throws Exception {
        home(POINT1);
        openMap();
        View button = tapPoint(POINT1);
        // The only difference from the GPS test is the camera frame, so this covers the same
        // button's path through the QR scanner, with point 1's code.
        CaptureFragment.setFrame(qr("CHECKIN-0001"));
        tap(button);
        reportLocation(POINT1);
        assertTrue(server.device(UDID).checkins.contains(1));
        assertNotNull(overlay(CheckinTrainView.class));
    }

    @Test
    public void campaignDetailAndPresentApplication() throws Exception {
        // With both points already checked in, the campaign counts as cleared and its detail
        // offers the application.
        server.device(UDID).checkins.add(1);
        server.device(UDID).checkins.add(2);
        home(POINT1);
        ListView list = openTab();
        tap(list.getChildAt(0).findViewById(R.id.campaign_detail_btn_iv));
        Activity detail = host.run(1000);
        assertTrue(String.valueOf(detail), detail instanceof CheckinCampaignDetailActivity_);
        View apply = detail.findViewById(R.id.subscription_apply_iv);
        tap(apply);
        // The application opens an https page, which Host.Browser takes as registered in setUp.
        assertTrue(String.valueOf(host.run(500)), host.current instanceof Host.Browser);
    }

    /** A list row reused for a campaign not yet cleared takes no application; reused for the cleared one again, it applies. */
    @Test
    public void reusedRowAppliesOnlyForTheClearedCampaign() throws Exception {
        JsonArray campaigns = CheckinJobsTest.<JsonObject>field(server, "data").getAsJsonArray("checkin_campaigns");
        // A copy of campaign 1 becomes campaign 2. Its second reward needs a score of 3, so with
        // points 1 and 2 checked in campaign 1 is cleared and campaign 2 is not.
        JsonObject pending = campaigns.get(0).getAsJsonObject().deepCopy();
        pending.addProperty("id", 2);
        pending.getAsJsonArray("checkin_rewards").get(1).getAsJsonObject().addProperty("score", 3); // a third point to clear it
        campaigns.add(pending);
        server.device(UDID).checkins.add(1);
        server.device(UDID).checkins.add(2);
        home(POINT1);
        ListView list = openTab();
        // Row 0 is built once and passed back as convertView, so the same view is rebound to
        // campaign 2 and then to campaign 1. The apply button therefore has to follow the row's
        // current campaign.
        View row = list.getAdapter().getView(0, null, list);
        tap(list.getAdapter().getView(1, row, list).findViewById(R.id.campaign_apply_btn_iv));
        // Still on Home a second later: the apply on campaign 2's row did nothing.
        assertSame(home, host.run(1000));
        tap(list.getAdapter().getView(0, row, list).findViewById(R.id.campaign_apply_btn_iv));
        assertTrue(host.run(1000) instanceof CheckinCampaignDetailActivity_);
    }

    @Test
    public void headerQrCheckinPlaysSuccessAnimationThenRewards() throws Exception {
        home(POINT1);
        scanFromHeader("CHECKIN-0001", POINT1);
        assertNotNull(overlay(CheckinTrainView.class));
        // The train overlay is gone within 6 s of app time, and the reward popup has taken its
        // place.
        host.run(6000);
        assertNull(overlay(CheckinTrainView.class));
        assertNotNull(overlay(RewardPopupView.class));
    }

    /** The campaign's last point: after the point's popup, the campaign's complete popup, its image wider than the popup's. */
    @Test
    public void lastPointShowsCampaignCompletePopupWithWideImage() throws Exception {
        server.device(UDID).checkins.add(2);
        server.device(UDID).stamps.add(201); // the point's stamp is held: no stamp reward between the two popups
        File image = new File(app.getFilesDir(), "checkin_campaign/0001_1");
        image.getParentFile().mkdirs();
        // A 600×100 PNG at the path the app uses for the campaign image, six times wider than it
        // is tall, written before the launch.
        ImageIO.write(new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB), "png", image);
        home(POINT1);
        scanFromHeader("CHECKIN-0001", POINT1);
        host.run(6000);
        DialogFragment point = (DialogFragment) home.getFragmentManager().findFragmentByTag("reward_checkin_point");
        tap(((ViewGroup) ((ViewGroup) point.getDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)); // its close button
        host.run(500);
        // Closing the point's reward popup is what brings the campaign complete popup.
        assertNotNull(home.getFragmentManager().findFragmentByTag("reward_checkin_complete"));
    }

    @Test
    public void qrCheckinFromBodyButton() throws Exception {
        server.device(UDID).lastLogin = LocalDate.now().toString(); // the day's login stamp is got
        home(POINT1);
        FrameLayout body = home.findViewById(R.id.body_info_fl);
        // With the day's login stamp already had, Home's body starts with the GPS check-in card.
        assertTrue(body.getChildAt(0) instanceof GpsCheckinView);
        CaptureFragment.setFrame(qr("CHECKIN-0001"));
        ((GpsCheckinView) body.getChildAt(0)).getChildAt(0).performClick();
        reportLocation(POINT1);
        assertTrue(server.device(UDID).checkins.contains(1));
    }

    /** Outside the point's radius the server refuses; the refused point is not kept for a later header scan. */
    @Test
    public void rulesOutsideRadiusRefusedThenHeaderQrIsNoPointCheckin() throws Exception {
        home(POINT1);
        openMap();
        // Point 2's button is pressed, but the device is reported at POINT1, outside point 2's
        // radius.
        tap(tapPoint(POINT2));
        reportLocation(POINT1);
        // The refusal is read from the text of the latest dialog.
        assertTrue(dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(AppMessages.checkinOutOfRange));
        assertTrue(server.device(UDID).checkins.isEmpty());
        scanFromHeader("CHECKIN-0001", POINT1);
        // The list's string form pins its exact contents: one check-in, point 1.
        assertEquals("[1]", server.device(UDID).checkins.toString());
    }

    /** A second check-in at a point is refused (error 7000), which clears the body's check-in card. */
    @Test
    public void rulesSecondCheckinAtPointRefusedClearsCheckinCard() throws Exception {
        // Point 1 is already checked in, so the scan at point 1 below is the second one there.
        server.device(UDID).checkins.add(1);
        server.device(UDID).lastLogin = LocalDate.now().toString(); // the day's login stamp is got
        home(POINT1);
        FrameLayout body = home.findViewById(R.id.body_info_fl);
        assertTrue(body.getChildAt(0) instanceof GpsCheckinView);
        scanFromHeader("CHECKIN-0001", POINT1);
        assertEquals("[1]", server.device(UDID).checkins.toString());
        // No success overlay for a refused check-in.
        assertNull(overlay(CheckinTrainView.class));
        // The card is gone: the body is either empty or holds another view.
        assertFalse(body.getChildCount() > 0 && body.getChildAt(0) instanceof GpsCheckinView);
    }
}
