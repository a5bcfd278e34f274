package com.google.android.gms.maps.h;

import android.os.IInterface;

public interface v extends IInterface {
    /**
     * The stub in w calls this for transaction code 1.
     */
    void a();
}
