/*
 * Abstract binder base for ICircleDelegate; its static asInterface gives a caller the same
 * interface whether the binder is local or in another process.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

import b.c.a.a.h.k6;

public abstract class ICircleDelegateStub extends k6 implements ICircleDelegate {
    // Returns the local implementation if present, otherwise a proxy for the remote one.
    public static ICircleDelegate asInterface(IBinder binder) {
        // A null binder yields null, not a proxy.
        if (binder == null) {
            return null;
        }
        // This descriptor must equal the one ICircleDelegateProxy passes to its base, or local
        // objects are missed.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ICircleDelegate");
        // A local object is used directly; otherwise the ICircleDelegateProxy is created.
        return queryLocalInterface instanceof ICircleDelegate ? (ICircleDelegate) queryLocalInterface : new ICircleDelegateProxy(binder);
    }
}
