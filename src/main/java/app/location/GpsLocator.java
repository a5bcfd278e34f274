/*
 * Gets one location fix for a caller and reports it through a LocationCallback, showing a spinning
 * progress dialog while it waits. startLocating checks the network, the permissions and the GPS
 * provider. It then listens on every enabled provider and arms an 8-second timeout. The run's
 * activity, callback and request code are kept in fields so retryLocate can repeat the run.
 * locationReported keeps a fix, a mock fix and the timeout from reporting more than once per run.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import app.checkin.constants.AppMessages;
import app.dialog.CircleProgressDialog;
import app.dialog.ConfirmDialog;
import app.listener.ConfirmAdapter;
import app.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GpsLocator implements LocationListener {
    public interface LocationCallback {
        void onLocation(Location location);
        void onError(int code);
        void onStatus(int code);
    }
    private LocationManager locationManager;
    private LocationCallback callback;
    private Context context;
    CircleProgressDialog progressDialog;

    /**
     * When false, showProgress does nothing; a dialog already on screen is left as it is.
     */
    boolean dialogEnabled = true;

    final long timeoutMillis = 8000;
    Timer timer;

    /**
     * Cleared at the start of each run, then set by whichever of onLocation, onError(4) or
     * onError(5) fires first.
     */
    boolean locationReported = false;

    private Activity activity;
    private int requestCode;

    public GpsLocator(Context context) {
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        progressDialog = new CircleProgressDialog(context);
        timer = new Timer();
        this.context = context;
    }
    /**
     * True only when fine or coarse location is granted and the GPS provider is on; other
     * providers are not considered.
     */
    public boolean isGpsAvailable() {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses the values stored by the last startLocating call that got past the network check.
     */
    public void retryLocate() {
        startLocating(activity, callback, requestCode);
    }

    public void requestLocation(Activity activity, LocationCallback callback) {
        startLocating(activity, callback, 1);
    }

    public void startLocating(final Activity activity, final LocationCallback callback, final int requestCode) {
        // Offline: shows advice without the progress dialog, and confirming it runs the whole
        // check again. Nothing is stored for retryLocate.
        if (!AppUtils.isNetworkConnected(activity)) {
            ConfirmDialog dialog = new ConfirmDialog(activity, "",false, AppMessages.radioAdvice);
            dialog.setListener(new ConfirmAdapter() {
                @Override
                public void onConfirm() {
                    startLocating(activity, callback, requestCode);
                }
            });

            dialog.show();
            return;
        }
        showProgress();
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission answer goes to the activity under requestCode; this run ends without
            // any callback.
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
            stopLocating();
            return;
        }

        // ロケーションが有効ではない(端末のGPSがオフ)の場合
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            System.out.println("locationDisable");
            if(callback != null) {
                // Code 1 means the GPS provider is off.
                callback.onError(1);
            }
            stopLocating();
            return;
        }

        System.out.println("startRequest");
        // Clears any earlier registration, then listens on each enabled provider at most every
        // 1000 ms or 50 m.
        locationManager.removeUpdates(this);
        for(String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 1000, 50, this);
        }
        locationReported = false;
        // An earlier run's timeout task must not end this one.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the dialog and callback work is posted to the main
                // looper.
                locationManager.removeUpdates(GpsLocator.this);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("locationTimeout");
                        stopLocating();
                        if (GpsLocator.this.callback != null && !locationReported) {
                            locationReported = true;
                            GpsLocator.this.callback.onError(4);
                        }
                    }
                });
            }
        }, timeoutMillis);
    }

    public void stopLocating() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        timer.cancel();
        timer = new Timer();

    }

    public void showProgress() {

        if (progressDialog != null && !progressDialog.isShowing() && dialogEnabled) {
            progressDialog.show();
        }
    }
    public void setProgressEnabled(boolean enabled) {
        dialogEnabled = enabled;
    }
    public void reportStatus(int code) {
        if (callback != null) {
            callback.onStatus(code);
        }
    }



    @Override
    public void onLocationChanged(final Location location) {
        boolean isMockSettingsON = false;

        // From API 18 each fix says whether it is mocked. Older systems only expose the global
        // mock_location setting, where 1 means on; a missing setting leaves the flag false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMockSettingsON = location.isFromMockProvider();
        } else {
            try {
                isMockSettingsON = Settings.Secure.getInt(context.getContentResolver(), "mock_location") == 1;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (isMockSettingsON) {
            System.out.println("LOCATION_ERROR_USE_MOCK_LOCATION");
            locationManager.removeUpdates(this);
            // A mock fix ends the run like a real one, but reports code 5 instead of the location.
            stopLocating();
            if(!locationReported) {
                locationReported = true;
                if (callback != null) {
                    callback.onError(5);
                }
            }
        } else {
            System.out.println("onLocationChanged");
            locationManager.removeUpdates(this);
            stopLocating();
            if(callback != null && !locationReported) {
                locationReported = true;
                callback.onLocation(location);
            }
        }
    }
    /**
     * Provider and status changes are only logged; they neither end nor restart a run.
     */
    @Override
    public void onProviderDisabled(String provider) {
        System.out.println("onProviderDisabled");
        System.out.println(provider);
    }
    @Override
    public void onProviderEnabled(String provider) {
        System.out.println("onProviderEnabled");
        System.out.println(provider);
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        System.out.println("onStatusChanged");
    }

}
