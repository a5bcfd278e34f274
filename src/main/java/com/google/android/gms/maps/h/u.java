package com.google.android.gms.maps.h;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import b.c.a.a.h.j6;
import b.c.a.a.h.l6;

import com.google.android.gms.maps.GoogleMapOptions;

// Binder proxy that forwards map fragment calls to the remote delegate.
public final class u extends j6 implements c_2 {
    u(IBinder binder) {
        // The descriptor must match the interface token the remote side checks for this delegate.
        super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final b.c.a.a.f.a_2 J(b.c.a.a.f.a_2 firstWrapper, b.c.a.a.f.a_2 secondWrapper, Bundle bundle) throws RemoteException {
        Parcel data = G();
        // Arguments are written in the order the remote side reads them: both wrappers, then the
        // bundle.
        l6.b(data, firstWrapper);
        l6.b(data, secondWrapper);
        l6.c(data, bundle);
        // Transaction codes such as 4 here are fixed by the remote interface, so they must not be
        // renumbered.
        Parcel reply = U(4, data);
        b.c.a.a.f.a_2 result = b.c.a.a.f.a_2.a_3.B0(reply.readStrongBinder());
        // The result binder is read before the reply is recycled; a recycled parcel may be reused.
        reply.recycle();
        return result;
    }

    @Override
    public final void b() throws RemoteException {
        y0(15, G());
    }

    @Override
    public final void e() throws RemoteException {
        y0(5, G());
    }

    @Override
    public final void f() throws RemoteException {
        y0(8, G());
    }

    @Override
    public final void h() throws RemoteException {
        y0(7, G());
    }

    @Override
    public final void j(Bundle bundle) throws RemoteException {
        Parcel data = G();
        l6.c(data, bundle);
        Parcel reply = U(10, data);
        // A zero flag means the remote side wrote no bundle, so the caller's bundle is left
        // unchanged.
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void m(Bundle bundle) throws RemoteException {
        Parcel data = G();
        l6.c(data, bundle);
        y0(3, data);
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        y0(9, G());
    }

    @Override
    public final void onPause() throws RemoteException {
        y0(6, G());
    }

    @Override
    public final void onStop() throws RemoteException {
        y0(16, G());
    }

    @Override
    public final void y(b.c.a.a.f.a_2 wrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException {
        Parcel data = G();
        l6.b(data, wrapper);
        l6.c(data, googleMapOptions);
        l6.c(data, bundle);
        y0(2, data);
    }

    @Override
    public final void z(g callback) throws RemoteException {
        Parcel data = G();
        l6.b(data, callback);
        y0(12, data);
    }
}
