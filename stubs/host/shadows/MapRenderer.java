// Host stand-in for the Google Play services map renderer (play-services-maps 17.0.0), which the Robolectric
// host lacks. Behind the library's delegate interfaces it keeps the camera, markers, circles, listeners and UI
// settings in memory and answers from them, with a flat Web Mercator projection of its plain view; no tiles,
// no drawing. A tap on the view at a marker's icon clicks that marker; the my-location button is a child view.
package shadows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class MapRenderer extends Model {
    final FrameLayout view;
    private final Context context;
    private final View myLocationButton;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Model> markers = new ArrayList<>(), circles = new ArrayList<>();
    private final Model ui = new Model(IUiSettingsDelegate.class) {
        @Override
        Object call(String name, Object[] args) throws Exception {
            Object result = super.call(name, args);
            updateButton();
            return result;
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int[] padding = new int[4];
    private int nextId;

    private final Runnable idle = () -> {
        try {
            zzn listener = (zzn) state.get("OnCameraIdleListener");
            if (listener != null) listener.onCameraIdle();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    };

    MapRenderer(Context context) {
        super(IGoogleMapDelegate.class);
        this.context = context;
        view = new FrameLayout(context);
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) tap(event.getX(), event.getY());
            return true;
        });
        myLocationButton = new View(context);
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(v -> {
            try {
                zzav listener = (zzav) state.get("OnMyLocationButtonClickListener");
                Location me = myLocation();
                if ((listener == null || !listener.onMyLocationButtonClick()) && me != null) {
                    moveTo(new CameraPosition(new LatLng(me.getLatitude(), me.getLongitude()), camera.zoom, camera.tilt, camera.bearing));
                }
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        });
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        view.addView(myLocationButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));

        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) new Model(ICameraUpdateFactoryDelegate.class) {
            @Override
            Object call(String name, Object[] args) throws Exception {
                if (name.equals("newCameraPosition")) return move(map -> (CameraPosition) args[0]);
                if (name.equals("scrollBy")) return move(map -> map.scrolled((Float) args[0], (Float) args[1]));
                return super.call(name, args);
            }
        }.proxy);
        BitmapDescriptorFactory.zza((zze) new Model(zze.class) {
            @Override
            Object call(String name, Object[] args) throws Exception {
                // zza(Bitmap) is fromBitmap
                return args.length == 1 && args[0] instanceof Bitmap ? ObjectWrapper.wrap(args[0]) : super.call(name, args);
            }
        }.proxy);
    }

    @Override
    Object call(String name, Object[] args) throws Exception {
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            // animateCamera jumps at once, as moveCamera does, where the real map animates over
            // time; the camera-idle callback is then posted to the main looper.
            case "animateCamera":
                @SuppressWarnings("unchecked")
                Function<MapRenderer, CameraPosition> update = (Function<MapRenderer, CameraPosition>) unwrap((IObjectWrapper) args[0]);
                moveTo(update.apply(this));
                return null;
            case "addMarker":
                MarkerOptions marker = (MarkerOptions) args[0];
                Model m = shape(new Model(zzt.class) {
                    @Override
                    Object call(String name, Object[] args) throws Exception {
                        // zzg(IObjectWrapper) is setIcon
                        return super.call(name.equals("zzg") ? "setIcon" : name, name.equals("zzg") ? new Object[] {unwrap((IObjectWrapper) args[0])} : args);
                    }
                }, markers, "m", marker.getPosition(), marker.isVisible());
                m.state.put("Icon", marker.getIcon() != null ? unwrap(marker.getIcon().zzb()) : null);
                m.state.put("AnchorU", marker.getAnchorU());
                m.state.put("AnchorV", marker.getAnchorV());
                return m.proxy;
            case "addCircle":
                CircleOptions circle = (CircleOptions) args[0];
                Model c = shape(new Model(com.google.android.gms.internal.maps.zzh.class), circles, "c", circle.getCenter(), circle.isVisible());
                c.state.put("Radius", circle.getRadius());
                return c.proxy;
            case "getUiSettings":
                return ui.proxy;
            case "getProjection":
                return projection(camera);
            case "getMyLocation":
                return myLocation();
            case "setPadding":
                padding = new int[] {(Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]};
                return null;
        }
        Object result = super.call(name, args);
        updateButton();
        return result;
    }

    private Model shape(Model shape, List<Model> list, String idPrefix, LatLng position, boolean visible) {
        shape.owner = list;
        list.add(shape);
        shape.state.put("Id", idPrefix + nextId++);
        shape.state.put(idPrefix.equals("m") ? "Position" : "Center", position);
        shape.state.put("Visible", visible);
        return shape;
    }

    /**
     * Tilt and bearing are kept in the camera but left out of this projection, which the real map
     * applies.
     */
    private Object projection(final CameraPosition at) {
        return new Model(IProjectionDelegate.class) {
            @Override
            Object call(String name, Object[] args) throws Exception {
                if (name.equals("toScreenLocation")) return ObjectWrapper.wrap(toScreen(at, (LatLng) args[0]));
                if (!name.equals("getVisibleRegion")) return super.call(name, args);
                int w = view.getWidth(), h = view.getHeight();
                LatLng nearLeft = fromScreen(at, 0, h), farRight = fromScreen(at, w, 0);
                return new VisibleRegion(nearLeft, fromScreen(at, w, h), fromScreen(at, 0, 0), farRight, new LatLngBounds(nearLeft, farRight));
            }
        }.proxy;
    }

    private void moveTo(CameraPosition to) {
        float min = (Float) state.getOrDefault("MinZoomPreference", 2f), max = (Float) state.getOrDefault("MaxZoomPreference", 21f);
        camera = new CameraPosition(to.target, Math.max(min, Math.min(max, to.zoom)), to.tilt, to.bearing);
        main.removeCallbacks(idle);
        main.post(idle);
    }

    CameraPosition scrolled(float dx, float dy) {
        double[] c = center();
        return new CameraPosition(fromScreen(camera, c[0] + dx, c[1] + dy), camera.zoom, camera.tilt, camera.bearing);
    }

    private Location myLocation() {
        if (!Boolean.TRUE.equals(state.get("MyLocationEnabled"))) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private void updateButton() {
        boolean shown = Boolean.TRUE.equals(state.get("MyLocationEnabled")) && !Boolean.FALSE.equals(ui.state.get("MyLocationButtonEnabled"));
        myLocationButton.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The topmost visible marker whose icon covers the point is clicked. */
    private void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Map<String, Object> marker = markers.get(i).state;
            // Only markers given a Bitmap icon can be hit here, so a marker with the default icon
            // never gets a click, unlike on the real map.
            if (!(marker.get("Icon") instanceof Bitmap) || !(Boolean) marker.get("Visible")) continue;
            Bitmap icon = (Bitmap) marker.get("Icon");
            Point p = toScreen(camera, (LatLng) marker.get("Position"));
            float left = p.x - (Float) marker.get("AnchorU") * icon.getWidth(), top = p.y - (Float) marker.get("AnchorV") * icon.getHeight();
            if (x < left || x > left + icon.getWidth() || y < top || y > top + icon.getHeight()) continue;
            try {
                zzar listener = (zzar) state.get("OnMarkerClickListener");
                // The listener's return value is ignored, whereas the real map, on false, moves
                // the camera to the marker and shows its info window.
                if (listener != null) listener.zza((zzt) markers.get(i).proxy);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            return;
        }
    }

    // Web Mercator: a world of 256 dp at zoom 0, doubling with each zoom level, the camera target at the
    // centre of the view less its padding.
    private double[] center() {
        return new double[] {(padding[0] + view.getWidth() - padding[2]) / 2.0, (padding[1] + view.getHeight() - padding[3]) / 2.0};
    }

    private double scale(CameraPosition at) {
        return 256 * context.getResources().getDisplayMetrics().density * Math.pow(2, at.zoom);
    }

    private static double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[] {(p.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private Point toScreen(CameraPosition at, LatLng p) {
        double[] w = world(p), t = world(at.target), c = center();
        return new Point((int) Math.round(c[0] + (w[0] - t[0]) * scale(at)), (int) Math.round(c[1] + (w[1] - t[1]) * scale(at)));
    }

    private LatLng fromScreen(CameraPosition at, double x, double y) {
        double[] t = world(at.target), c = center();
        double wx = t[0] + (x - c[0]) / scale(at), wy = t[1] + (y - c[1]) / scale(at);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    private static IObjectWrapper move(Function<MapRenderer, CameraPosition> update) {
        return ObjectWrapper.wrap(update);
    }

    private static Object unwrap(IObjectWrapper wrapper) {
        return wrapper != null ? ObjectWrapper.unwrap(wrapper) : null;
    }
}
