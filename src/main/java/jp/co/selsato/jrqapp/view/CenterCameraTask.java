/*
 * Scrolls the map so the user's location sits a quarter of the way across the view and halfway
 * down.
 */
package jp.co.selsato.jrqapp.view;

import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

class CenterCameraTask implements Runnable {
    final MyLocationButtonListener listener;

    CenterCameraTask(MyLocationButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        com.google.android.gms.maps.Projection projection = listener.view.map.getProjection();

        Location myLocation = listener.view.map.getMyLocation();
        Point screenCoord = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));

        // scrollBy moves the camera by pixels, so the location's screen point lands at (width/4,
        // height/2). With 1080 by 1920 and the point at (700, 900), the scroll is (430, -60).
        com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.scrollBy(screenCoord.x - listener.width / 4, screenCoord.y - listener.height / 2);
        listener.view.map.animateCamera(update);
    }
}
