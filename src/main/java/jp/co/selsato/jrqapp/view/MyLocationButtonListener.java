/*
 * Handles the my-location button in dragon-ball campaigns: it flattens any tilt, then posts a
 * CenterCameraTask to recentre on the user.
 */
package jp.co.selsato.jrqapp.view;

import com.google.android.gms.maps.model.CameraPosition;

class MyLocationButtonListener implements com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener {
    final CheckinMapView view;
    final int width;
    final int height;

    MyLocationButtonListener(CheckinMapView view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        CameraPosition position = view.map.getCameraPosition();

        //移動するまで時間がかかる
        int delay = 500;
        // A tilt of 1 degree or more is animated to 0 first, keeping target, zoom and bearing, and
        // the centring waits 1100 ms instead of 500.
        if (Math.abs(position.tilt) >= 1) {
            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(position.target).tilt(0).zoom(position.zoom).bearing(position.bearing).build());

            view.map.animateCamera(cameraUpdate);
            delay = 1100;
        }

        view.postDelayed(new CenterCameraTask(this), delay);

        // Returning true stops the map's own move-to-location behaviour.
        return true;
    }
}
