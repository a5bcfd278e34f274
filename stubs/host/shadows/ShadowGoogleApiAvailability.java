// Host stand-in for Google Play services, which the Robolectric host lacks: the device answers that Play
// services is installed (the map renderer behind it is MapRenderer).
package shadows;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS; the real call checks the installed Play services.
        return ConnectionResult.SUCCESS;
    }
}
