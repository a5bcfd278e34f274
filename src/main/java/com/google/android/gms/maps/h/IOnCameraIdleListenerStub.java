/*
 * Server-side binder base for IOnCameraIdleListener: the constructor registers this object as the
 * local interface for its descriptor, and onTransact routes transaction code 1 to the abstract a()
 * that subclasses supply.
 */
package com.google.android.gms.maps.h;

import android.os.Parcel;
import android.os.RemoteException;

import b.c.a.a.h.k6;

// Binder stub that dispatches incoming camera idle calls.
public abstract class IOnCameraIdleListenerStub extends k6 implements IOnCameraIdleListener {
    public IOnCameraIdleListenerStub() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Base handling runs first; only code 1 reaches a(), and any other unhandled code returns
        // false.
        if (!A0(code, data, reply, flags)) {
            if (code != 1) {
                return false;
            }
            a();
            // Written only after a() returns normally.
            reply.writeNoException();
        }
        return true;
    }
}
