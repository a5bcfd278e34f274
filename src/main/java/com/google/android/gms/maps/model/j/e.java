package com.google.android.gms.maps.model.j;

import android.os.IBinder;
import android.os.IInterface;

import b.c.a.a.h.k6;

public abstract class e extends k6 implements d_2 {
    // Returns the local implementation if present, otherwise a proxy for the remote one.
    public static d_2 B0(IBinder binder) {
        // A null binder yields null, not a proxy.
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ICircleDelegate");
        // A local object is used directly; otherwise the f proxy is created.
        return queryLocalInterface instanceof d_2 ? (d_2) queryLocalInterface : new f(binder);
    }
}
