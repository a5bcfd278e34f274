package com.google.android.gms.maps.model.j;

import android.os.IBinder;
import android.os.IInterface;

import b.c.a.a.h.k6;

public abstract class h extends k6 implements g {
    // Returns the local implementation if present, otherwise a proxy for the remote one.
    public static g B0(IBinder binder) {
        // A null binder yields null, not a proxy.
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        // A local object is used directly; otherwise the i proxy is created.
        return queryLocalInterface instanceof g ? (g) queryLocalInterface : new i(binder);
    }
}
