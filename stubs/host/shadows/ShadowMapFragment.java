// Host stand-in for the Google Play services map renderer behind MapFragment (play-services-maps), which the
// Robolectric host lacks: the fragment shows MapRenderer's plain view and hands over a GoogleMap backed by it.
package shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(MapFragment.class)
public class ShadowMapFragment {
    @RealObject MapFragment realFragment;
    private MapRenderer renderer;
    private GoogleMap map;

    private MapRenderer renderer() {
        if (renderer == null) renderer = new MapRenderer(realFragment.getActivity());
        return renderer;
    }

    // The library's own onInflate reads its map attributes with its R, which is not linked, and its onAttach
    // leads to loading Play services' remote renderer.
    @Implementation
    protected void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        reflector(FragmentReflector.class, realFragment).onInflate(activity, attrs, savedInstanceState);
    }

    @Implementation
    protected void onAttach(Activity activity) {
        reflector(FragmentReflector.class, realFragment).onAttach(activity);
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return renderer().view;
    }

    /** Like the renderer, hands the map over later on the main thread. */
    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        // There is no main-thread check here, unlike the library's getMapAsync, which throws when
        // called off the main thread; every callback gets the same GoogleMap.
        if (map == null) map = new GoogleMap((IGoogleMapDelegate) renderer().proxy);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @ForType(Fragment.class)
    interface FragmentReflector {
        @Direct
        void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState);

        @Direct
        void onAttach(Activity activity);
    }
}
