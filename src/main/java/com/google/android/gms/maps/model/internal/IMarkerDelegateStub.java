/*
 * Abstract binder base for IMarkerDelegate; its static asInterface gives callers one interface
 * type whether the binder is local or remote.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

import b.c.a.a.h.k6;

public abstract class IMarkerDelegateStub extends k6 implements IMarkerDelegate {
    // Returns the local implementation if present, otherwise a proxy for the remote one.
    public static IMarkerDelegate asInterface(IBinder binder) {
        // A null binder yields null, not a proxy.
        if (binder == null) {
            return null;
        }
        // This string must match the descriptor IMarkerDelegateProxy passes to its base.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        // A local object is used directly; otherwise the IMarkerDelegateProxy is created.
        return queryLocalInterface instanceof IMarkerDelegate ? (IMarkerDelegate) queryLocalInterface : new IMarkerDelegateProxy(binder);
    }
}
