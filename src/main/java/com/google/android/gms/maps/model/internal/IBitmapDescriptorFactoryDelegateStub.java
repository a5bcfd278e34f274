/*
 * Abstract binder base for IBitmapDescriptorFactoryDelegate whose static asInterface gives callers
 * one interface type whether the object lives in this process or another.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

import b.c.a.a.h.k6;

public abstract class IBitmapDescriptorFactoryDelegateStub extends k6 implements IBitmapDescriptorFactoryDelegate {
    // Returns the local implementation if present, otherwise a proxy for the remote one.
    public static IBitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
        // A null binder yields null, not a proxy.
        if (binder == null) {
            return null;
        }
        // This string must equal the descriptor the proxy passes to its base, or a local object
        // registered under another name is missed and proxied instead.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        // A same-process binder returns its local object without parceling; any other binder gets
        // an IBitmapDescriptorFactoryDelegateProxy.
        return queryLocalInterface instanceof IBitmapDescriptorFactoryDelegate ? (IBitmapDescriptorFactoryDelegate) queryLocalInterface : new IBitmapDescriptorFactoryDelegateProxy(binder);
    }
}
