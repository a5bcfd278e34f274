package com.google.android.gms.maps.model.j;

import android.os.IBinder;
import android.os.IInterface;

import b.c.a.a.h.k6;

public abstract class b_2 extends k6 implements a_2 {
    // Returns the local implementation if present, otherwise a proxy for the remote one.
    public static a_2 B0(IBinder binder) {
        // A null binder yields null, not a proxy.
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        // A same-process binder returns its local object without parceling; any other binder gets
        // a c_2 proxy.
        return queryLocalInterface instanceof a_2 ? (a_2) queryLocalInterface : new c_2(binder);
    }
}
