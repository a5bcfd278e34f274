// Stand-in for Play services' IOnMapReadyCallback (com.google.android.gms.maps.internal), under the
// name the copy com.google.android.gms.maps.h.u passes.
package com.google.android.gms.maps.h;

import android.os.IInterface;

public interface g extends IInterface {
}
