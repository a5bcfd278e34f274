package jp.co.selsato.jrqapp.view;

import com.google.android.gms.maps.model.CameraPosition;

class MyLocationButtonListener implements com.google.android.gms.maps.c_2.c_3 {
    final CheckinMapView view;
    final int width;
    final int height;

    MyLocationButtonListener(CheckinMapView view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean a() {
        CameraPosition position = view.map.d();

        //移動するまで時間がかかる
        int delay = 500;
        if (Math.abs(position.c) >= 1) {
            com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b_2.a(new CameraPosition.a_2().c(position.a).d(0).e(position.b_4).a(position.d).b());

            view.map.c(cameraUpdate);
            delay = 1100;
        }

        view.postDelayed(new CenterCameraTask(this), delay);

        return true;
    }
}
