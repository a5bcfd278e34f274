/*
 * Builds a campaign's check-in map and keeps its markers in step with the camera, the user's
 * location and new check-ins. The order of calls matters. The constructor asks the MapFragment for
 * its map, and onMapReady stores it. Only after that may loadCheckins run; slideIn calls it 100 ms
 * after its animation ends. loadCheckins creates the markers, circles, listeners and jump animator
 * that updateMarkers, refreshMarkers and checkIn all use. After each camera stop, normal campaigns
 * filter markers by the visible region, while dragon-ball campaigns go through refreshMarkers,
 * which shows non-red spots only near the user while the radar is on.
 */
package jp.co.selsato.jrqapp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.location.GpsLocator;
import app.checkin.touch.ButtonTouchListener;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.HomeActivity;
import jp.co.selsato.jrqapp.data.CheckinCampaignDetail;
import jp.co.selsato.jrqapp.data.CheckinPoint;

/**
 * Map screen for one check-in campaign: a header with the campaign name and check-in count, and a
 * map with one marker per check-in point. It is also the map's ready callback; map stays null
 * until onMapReady() runs, and setupMap, updateMarkers, refreshMarkers and loadCheckins all
 * dereference it.
 */
public class CheckinMapView extends LinearLayout implements com.google.android.gms.maps.OnMapReadyCallback {
    /**
     * Its checkinPoints list supplies the spots, and checkIn changes those CheckinPoint objects
     * and the checkinNumber count in place.
     */
    CheckinCampaignDetail campaign;
    /**
     * Null until onMapReady runs.
     */
    com.google.android.gms.maps.GoogleMap map;
    CheckinMapListener checkinMapListener;
    /**
     * Created by loadCheckins in checkinPoints order and null before that, which is what the radar
     * button checks before calling refreshMarkers.
     */
    List<com.google.android.gms.maps.model.Marker> markers;
    /**
     * Built in loadCheckins alongside markers and keyed the same way as spotsById.
     */
    Map<String, com.google.android.gms.maps.model.Circle> circlesById;
    /**
     * Created in the constructor and filled in loadCheckins. Its CheckinPoint objects are the
     * campaign's own, so the flag changes checkIn makes show through here.
     */
    Map<String, CheckinPoint> spotsById;
    GpsLocator locationSettings;
    private MapFragment mapFragment;
    /**
     * Created in loadCheckins. Its update listener swaps icons on whatever visibleMarkers holds at
     * each tick.
     */
    ValueAnimator jumpAnimator;
    /**
     * Rebuilt by updateMarkers (after onCameraIdle clears it) or by refreshMarkers, which clears
     * it itself.
     */
    List<com.google.android.gms.maps.model.Marker> visibleMarkers = new ArrayList<>();
    /**
     * Toggled by the radar button; refreshMarkers shows non-red spots only while it is true.
     */
    private boolean radarVisible = false;
    /**
     * Set once in the constructor from campaign.isDragonBall. It chooses refreshMarkers over
     * region filtering and turns on the radar button, the map padding and the custom my-location
     * button.
     */
    private boolean dragonBallMode;
    /**
     * Kept in a field so checkIn can change the count and re-insert the view at its old position.
     */
    NumberView checkinCounter;

    /**
     * Removing with commitAllowingStateLoss lets this run even after the activity has saved its
     * state. The animator is cancelled so it stops changing marker icons.
     */
    public void releaseMap(FragmentActivity activity) {

        if (mapFragment != null) {
            activity.getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
        }

        if (jumpAnimator != null) {
            jumpAnimator.cancel();
        }
    }


    /**
     * Inflates the header, wires its buttons and counters, and asks the map fragment for its map.
     * Markers are not created here but in loadCheckins, once the map is ready.
     */
    public CheckinMapView(final FragmentActivity activity, CheckinCampaignDetail campaign, GpsLocator locationSettings) {
        super(activity);

        this.campaign = campaign;
        this.locationSettings = locationSettings;

        spotsById = new HashMap<>();

        LayoutInflater l = LayoutInflater.from(activity);
        l.inflate(R.layout.view_checkin_camapaign_map, this);

        // Consumes every touch on the header so none reach views beneath it.
        findViewById(R.id.checkin_map_head_rl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView pinTitle = (TextView) findViewById(R.id.checkin_map_head_title_tv);
        pinTitle.setText(campaign.name);
        pinTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scale(38));

        TextView pinCheckinCountTitle = (TextView) findViewById(R.id.checkin_map_head_number_title_tv);
        pinCheckinCountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scale(18));

        findViewById(R.id.checkin_map_head_number_pin_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(activity, "checkin/map/pin_red_m.png", 0)));

        findViewById(R.id.checkin_map_dragon_ball_radar).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(activity, "checkin/dragon_ball/dragon_ball_radar.png", 0)));
        // The radar image starts hidden, matching radarVisible's initial false.
        findViewById(R.id.checkin_map_dragon_ball_radar).setVisibility(View.INVISIBLE);

        // Assigns and tests in one step, so the radar button gets its image and click handler only
        // in dragon-ball campaigns.
        if (dragonBallMode = campaign.isDragonBall) {
            View v = findViewById(R.id.checkin_map_dragon_ball_radar_btn);
            v.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(activity, "checkin/dragon_ball/dragon_ball_mapchange.png", 0)));

            v.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View v) {
                    radarVisible = !radarVisible;
                    findViewById(R.id.checkin_map_dragon_ball_radar).setVisibility(radarVisible ? View.VISIBLE : View.INVISIBLE);
                    if (radarVisible) {
                        ((HomeActivity) activity).trackScreen("checkin_DB0002");
                    }

                    // Without GPS, or before loadCheckins has made the markers, the visibility is
                    // left as it is; refreshMarkers is only run with the current location here.
                    if (locationSettings.isGpsAvailable() && markers != null) {
                        refreshMarkers(map.getMyLocation());
                    }
                }
            }, "checkin/dragon_ball/dragon_ball_mapchange.png", "checkin/dragon_ball/dragon_ball_mapchange.png", 0));
        }

        View v = findViewById(R.id.checkin_map_head_arrow_iv);
        v.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "webview/webview_back.png", 0)));
        v.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                if (checkinMapListener != null) {
                    checkinMapListener.onBackPressed();
                }
            }
        }, "webview/webview_back.png", "webview/webview_back_disable.png", 0));

        LayoutUtil.setMargins(findViewById(R.id.checkin_map_head_number_rl), 0, 20, 20, 20);


        // getMapAsync calls onMapReady later, so map is still null when the constructor returns.
        mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.checkin_map_fragment);
        mapFragment.getMapAsync(this);

        checkinCounter = new NumberView(getContext());
        checkinCounter.setNumber(campaign.checkinNumber);
        ((LinearLayout) findViewById(R.id.checkin_map_head_number_item_ll)).addView(checkinCounter);
        LayoutUtil.setMarginsLeftTop(checkinCounter, 10, 0);

        // Campaigns whose type is not 4 also get a point counter next to the check-in count.
        if (campaign.type != 4) {
            DigitCounterView pointCounter = new DigitCounterView(getContext());
            pointCounter.setPoint(campaign.pointNumber);
            ((LinearLayout) findViewById(R.id.checkin_map_head_number_item_ll)).addView(pointCounter, new LinearLayoutCompat.LayoutParams(pointCounter.getW(), pointCounter.getH()));
        }
    }

    /**
     * Runs after every camera stop. Dragon-ball campaigns defer to refreshMarkers 500 ms later,
     * passing null when GPS is unavailable so that only red spots stay shown. Otherwise, markers
     * inside the visible region are shown and collected into visibleMarkers, and those outside are
     * hidden. Icons then follow the zoom: at 11 or below the animator stops and markers get small
     * red or gold icons, and above 11 red spots get the large pin while the animator runs.
     */
    private void updateMarkers() {
        if (dragonBallMode) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationSettings.isGpsAvailable()) {
                        refreshMarkers(map.getMyLocation());
                    } else {
                        refreshMarkers(null);
                    }

                }
            }, 500);
            return;
        }

        // Example: with north at 33.7, a spot at latitude 33.8 fails north < latitude and is
        // hidden.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng northEast = bounds.northeast;
        double north = northEast.latitude;
        LatLng southWest = bounds.southwest;
        double south = southWest.latitude;

        double west = southWest.longitude;
        double east = northEast.longitude;

        com.google.android.gms.maps.model.BitmapDescriptor goldIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/map_circle_gold.png", 0));
        com.google.android.gms.maps.model.BitmapDescriptor redIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/map_circle_red.png", 0));
        com.google.android.gms.maps.model.BitmapDescriptor bigRedIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/pin_red_l.png", 0));

        for (int i = 0; i < markers.size(); i++) {
            com.google.android.gms.maps.model.Marker m = markers.get(i);
            // Never null: loadCheckins puts every marker's m.getId() into spotsById.
            CheckinPoint s = spotsById.get(m.getId());
            if (south > s.latitude || north < s.latitude || west > s.longitude || east < s.longitude) {
                m.setVisible(false);
            } else {
                visibleMarkers.add(m);
                m.setVisible(true);

                com.google.android.gms.maps.model.Circle c = circlesById.get(m.getId());
                if (c != null) {
                    c.setVisible(true);
                }

                // Red rule: a spot is red when periodEnabled is true and checkinOk is false. The
                // animator never gives red spots jump frames.
                boolean visited = s.periodEnabled && !s.checkinOk;
                if (map.getCameraPosition().zoom <= 11) {
                    // The animator is stopped before the small icons are set, so its listener does
                    // not overwrite them with jump frames.
                    if (jumpAnimator != null && jumpAnimator.isRunning()) {
                        jumpAnimator.cancel();
                    }

                    if (visited) {
                        m.setIcon(redIcon);
                    } else {
                        m.setIcon(goldIcon);
                    }
                } else {
                    if (visited) {
                        m.setIcon(bigRedIcon);
                    }
                    // Non-red markers keep their current icon here, and the running animator
                    // supplies their frames.
                    if (jumpAnimator != null && !jumpAnimator.isRunning()) {
                        jumpAnimator.start();
                    }
                }
            }
        }

        // This pass runs after the loop and overrides the circles shown above: at zoom 11 or below
        // every circle is hidden, and above 11 every circle is shown, in view or not.
        for (com.google.android.gms.maps.model.Circle c : circlesById.values()) {
            if (map.getCameraPosition().zoom <= 11) {
                c.setVisible(false);
            } else {
                c.setVisible(true);
            }
        }

    }

    /**
     * Switches the map from the MAP_TYPE_NONE set in onMapReady to normal tiles. It then places
     * the camera at zoom 15 and tilt 45, on the last known location when GPS is available and on
     * the fixed coordinates otherwise.
     */
    private void setupMap() {
        map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        // Even with GPS available, moveCameraToLocation may fall back to these coordinates, or
        // leave the camera unmoved while location permission is missing.
        if (locationSettings.isGpsAvailable()) {
            moveCameraToLocation(33.590002, 130.420622);
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(33.590002, 130.420622))              // Sets the center of the map
                    .zoom(15)                   // Sets the zoom
                    .tilt(45)                   // Sets the tilt of the camera to 45 degrees
                    .build();                   // Creates a CameraPosition from the builder

            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        if (dragonBallMode) {
            // Left padding of half the width minus 40 dp moves the camera's centre point into the
            // padded area. For example, a 1080 px view at density 3 gives 540 - 120 = 420 px.
            map.setPadding(getWidth() / 2 - LayoutUtil.toPixels(40, LayoutUtil.density), 0, 0, 0);

            com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.scrollBy(200, 0);
            map.moveCamera(update);

            // The size is captured here and reused by every later my-location tap.
            int width = getWidth();
            int height = getHeight();

            map.setOnMyLocationButtonClickListener(new MyLocationButtonListener(this, width, height));
        }
    }

    /**
     * The arguments are only a fallback. The last known GPS fix is preferred, then the network
     * fix, and the camera moves to whichever is found, at zoom 15 and tilt 45.
     */
    private void moveCameraToLocation(double latitude, double longitude) {
        // Only when neither fine nor coarse location is granted does it ask for both, with request
        // code 1, and return without moving the camera. The cast requires the context to be a
        // HomeActivity.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            // Request permission.
            String[] perms = {android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions((HomeActivity) getContext(), perms, 1);
            return;
        }

        // Turns on the map's own location dot and button; this is reached only when at least one
        // location permission is granted.
        map.setMyLocationEnabled(true);

        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location myLocation = null;
        myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (myLocation != null) {
            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();
        } else {
            myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (myLocation != null) {
                latitude = myLocation.getLatitude();
                longitude = myLocation.getLongitude();
            }
        }

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))              // Sets the center of the map
                .zoom(15)                   // Sets the zoom
                .tilt(45)                   // Sets the tilt of the camera to 45 degrees
                .build();                   // Creates a CameraPosition from the builder

        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Dragon-ball counterpart of updateMarkers, which ignores the visible region. Every marker
     * gets its zoom-based icon and circle state, then is hidden again, and only two cases end
     * visible. A non-red spot is shown with its circle when the location is known, distanceMiles
     * is 0.5 or less and the radar is on. A red spot is always shown, so with location null only
     * red spots remain.
     */
    private void refreshMarkers(Location location) {
        visibleMarkers.clear();
        com.google.android.gms.maps.model.BitmapDescriptor goldIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/map_circle_gold.png", 0));
        com.google.android.gms.maps.model.BitmapDescriptor redIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/map_circle_red.png", 0));
        com.google.android.gms.maps.model.BitmapDescriptor bigRedIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/pin_red_l.png", 0));

        for (int i = 0; i < markers.size(); i++) {
            com.google.android.gms.maps.model.Marker m = markers.get(i);
            com.google.android.gms.maps.model.Circle c = circlesById.get(m.getId());
            CheckinPoint s = spotsById.get(m.getId());

            if (c != null) {
                if (map.getCameraPosition().zoom <= 11) {
                    c.setVisible(false);
                } else {
                    c.setVisible(true);
                }
            }

            // Every marker joins visibleMarkers, hidden or not, so the animator also changes icons
            // on hidden markers.
            visibleMarkers.add(m);
            m.setVisible(true);

            boolean visited = s.periodEnabled && !s.checkinOk;

            if (map.getCameraPosition().zoom <= 11) {
                if (jumpAnimator != null && jumpAnimator.isRunning()) {
                    jumpAnimator.cancel();
                }

                if (visited) {
                    m.setIcon(redIcon);
                } else {
                    m.setIcon(goldIcon);
                }
            } else {

                if (visited) {
                    m.setIcon(bigRedIcon);
                }

                if (jumpAnimator != null && !jumpAnimator.isRunning()) {
                    jumpAnimator.start();
                }
            }

            // Hides everything shown above, and the checks below decide what is visible in the
            // end.
            m.setVisible(false);
            if (c != null) {
                c.setVisible(false);
            }

            // Example: a non-red spot 0.3 from the user with the radar on is shown; at 0.6, or
            // with the radar off, it stays hidden.
            if (location != null
                    && AppUtils.distanceMiles(location.getLatitude(), location.getLongitude(), s.latitude, s.longitude) <= 0.5
                    && !visited && radarVisible) {
                m.setVisible(true);

                if (c != null) {
                    c.setVisible(true);
                }
            } else if (visited) {
                m.setVisible(true);
            }
        }

        // Files 1 to 41 become indexes 0 to 40, matching the animator's 0..40 range, so frameIndex
        // < frames.size() holds for every value it yields.
        final List<com.google.android.gms.maps.model.BitmapDescriptor> frames = new ArrayList<>();
        for (int i = 1; i < 42; i++) {
            com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), String.format("checkin/map/jump/map_%04d.png", i), 0));
            frames.add(icon);
        }

        // Replacing the listener drops the one added in loadCheckins and resets frameIndex to 0,
        // so one listener drives the icons. This needs jumpAnimator, which loadCheckins creates.
        jumpAnimator.removeAllUpdateListeners();
        jumpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int frameIndex = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Several ticks can carry the same integer value, and only a change of value
                // updates icons.
                if (frameIndex == (Integer) animation.getAnimatedValue()) {
                    return;
                }

                frameIndex = (Integer) animation.getAnimatedValue();

                for (com.google.android.gms.maps.model.Marker m : visibleMarkers) {
                    CheckinPoint s = spotsById.get(m.getId());
                    boolean visited = s.periodEnabled && !s.checkinOk;

                    if (!visited) {
                        if (frameIndex < frames.size()) {
                            m.setIcon(frames.get(frameIndex));
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the map and sets a minimum zoom of 7, but shows no tiles until setupMap switches to
     * the normal type. onMapLoaded is the listener's first point at which loadCheckins can use
     * map.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.map = googleMap;
        map.setMinZoomPreference(7);
        map.setIndoorEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE);

        if (checkinMapListener != null) {
            checkinMapListener.onMapLoaded();
        }

    }

    /**
     * Fills the ready map: camera setup, one marker per check-in point, a circle for each non-red
     * point, tap and camera-idle listeners, and the endless jump animation. Any exception is
     * printed and swallowed, so markers added before it stay on the map.
     */
    public void loadCheckins() {
        try {
            // Keeps the map fragment across configuration changes.
            mapFragment.setRetainInstance(true);
            setupMap();

            // Non-red markers start on the first jump frame, the same image as frames.get(0).
            com.google.android.gms.maps.model.BitmapDescriptor goldIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/jump/map_0001.png", 0));
            final com.google.android.gms.maps.model.BitmapDescriptor bigRedIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/pin_red_l.png", 0));

            final List<com.google.android.gms.maps.model.BitmapDescriptor> frames = new ArrayList<>();
            for (int i = 1; i < 42; i++) {
                com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), String.format("checkin/map/jump/map_%04d.png", i), 0));
                frames.add(icon);
            }

            markers = new ArrayList<>();
            circlesById = new HashMap<>();


            for (int i = 0; i < campaign.checkinPoints.size(); i++) {
                CheckinPoint spot = campaign.checkinPoints.get(i);

                LatLng position = new LatLng(spot.latitude, spot.longitude);

                com.google.android.gms.maps.model.Marker m = map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(position));

                boolean visited = spot.periodEnabled && !spot.checkinOk;

                markers.add(m);

                // spotsById and circlesById share the key m.getId(). Red-rule spots have no circle
                // entry, so lookups in circlesById can return null.
                spotsById.put(m.getId(), spot);
                if (visited) {
                    m.setIcon(bigRedIcon);
                } else {
                    // The circle has a radius of 100 metres around the spot and a stroke width of
                    // 5 px.
                    com.google.android.gms.maps.model.Circle c = map.addCircle(new com.google.android.gms.maps.model.CircleOptions().center(position).radius(100).strokeWidth(5).fillColor(Color.argb(56, 218, 165, 32)).strokeColor(Color.rgb(218, 165, 32)));
                    m.setIcon(goldIcon);

                    // In dragon-ball campaigns, non-red spots start hidden with their circles, and
                    // refreshMarkers later reveals them near the user while the radar is on.
                    if (dragonBallMode) {
                        m.setVisible(false);
                        c.setVisible(false);
                    }
                    circlesById.put(m.getId(), c);
                }
            }

            map.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                    // Taps only select a spot when the zoom is above 11. Returning true in
                    // every case consumes the tap either way.
                    if (map.getCameraPosition().zoom > 11) {
                        if (checkinMapListener != null) {
                            checkinMapListener.onSpotSelected(spotsById.get(marker.getId()));
                        }
                    }
                    return true;
                }
            });

            map.setOnCameraIdleListener(new com.google.android.gms.maps.GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // The region-filtering path of updateMarkers only appends to visibleMarkers,
                    // so the list is cleared first; the dragon-ball path clears it again inside
                    // refreshMarkers.
                    visibleMarkers.clear();
                    updateMarkers();
                }
            });

            // Values 0 to 40 over 1320 ms, repeating forever, make 41 frames of about 32 ms each.
            jumpAnimator = ValueAnimator.ofInt(0, 40);
            jumpAnimator.setDuration(1320);
            jumpAnimator.setRepeatCount(ValueAnimator.INFINITE);

            jumpAnimator.removeAllUpdateListeners();
            jumpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                int frameIndex = 0;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (frameIndex == (Integer) animation.getAnimatedValue()) {
                        return;
                    }

                    frameIndex = (Integer) animation.getAnimatedValue();

                    for (com.google.android.gms.maps.model.Marker m : visibleMarkers) {
                        CheckinPoint s = spotsById.get(m.getId());
                        boolean visited = s.periodEnabled && !s.checkinOk;

                        if (!visited) {
                            if (frameIndex < frames.size()) {
                                m.setIcon(frames.get(frameIndex));
                            }
                        }
                    }
                }
            });

            // Starts at once; updateMarkers and refreshMarkers later stop or restart it by zoom.
            jumpAnimator.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Plays the closing slide and reports onCloseAnimationEnd when it finishes. It does not
     * release the map; releaseMap does that.
     */
    public void slideOut() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.view_from_right_to_left_close);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (checkinMapListener != null) {
                    checkinMapListener.onCloseAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(anim);
    }

    /**
     * After the opening slide, waits 100 ms, records the screen view and calls loadCheckins. map
     * must be set by onMapReady by then; otherwise the NullPointerException is caught and printed
     * inside loadCheckins.
     */
    public void slideIn() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.view_from_right_to_left_open);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) getContext()).trackScreen("checkin_DB0001");
                        loadCheckins();
                    }
                }, 100);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }

    /**
     * Matching CheckinPoint objects get alreadyCheckedIn true and checkinOk false, so by the red
     * rule they turn red whenever periodEnabled is true. Each matching marker then gets the large
     * red pin, loses its circle and adds one to checkinNumber, so 3 becomes 4 for one match.
     * markers must already exist from loadCheckins.
     */
    public void checkIn(int checkinPointId) {

        for (int i = 0; i < campaign.checkinPoints.size(); i++) {
            CheckinPoint spot = campaign.checkinPoints.get(i);

            if (spot.checkinPointId == checkinPointId) {
                spot.alreadyCheckedIn = true;
                spot.checkinOk = false;
            }
        }

        com.google.android.gms.maps.model.BitmapDescriptor bigRedIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadAssetFit(getContext(), "checkin/map/pin_red_l.png", 0));

        for (com.google.android.gms.maps.model.Marker m : markers) {
            CheckinPoint marked = spotsById.get(m.getId());

            if (marked.checkinPointId == checkinPointId) {
                m.setIcon(bigRedIcon);

                com.google.android.gms.maps.model.Circle c = circlesById.get(m.getId());
                if (c != null) {
                    c.remove();
                }

                LinearLayout counterRow = findViewById(R.id.checkin_map_head_number_item_ll);
                int index = counterRow.indexOfChild(checkinCounter);

                campaign.checkinNumber++;
                checkinCounter.setNumber(campaign.checkinNumber);
                checkinCounter.invalidate();

                // Removing and re-adding at the same index puts the counter back in place and
                // makes the row lay it out again with the new number.
                counterRow.removeView(checkinCounter);
                counterRow.addView(checkinCounter, index);
            }
        }


    }

    public void setOnCheckinMapListener(CheckinMapListener listener) {
        this.checkinMapListener = listener;
    }

    /**
     * onMapLoaded fires from onMapReady, onBackPressed from the header arrow, onSpotSelected from
     * marker taps above zoom 11, and onCloseAnimationEnd after slideOut.
     */
    public interface CheckinMapListener {
        void onMapLoaded();

        void onBackPressed();

        void onSpotSelected(final CheckinPoint checkinPoint);

        void onCloseAnimationEnd();
    }
}
