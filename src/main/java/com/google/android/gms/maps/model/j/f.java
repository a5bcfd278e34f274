package com.google.android.gms.maps.model.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import b.c.a.a.h.j6;
import b.c.a.a.h.l6;

public final class f extends j6 implements d_2 {
    f(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.ICircleDelegate");
    }

    @Override
    public final void a() throws RemoteException {
        y0(1, G());
    }

    @Override
    public final void d(boolean z) throws RemoteException {
        Parcel data = G();
        // The boolean goes through l6 so its wire form matches what the remote side reads.
        l6.d(data, z);
        y0(15, data);
    }

    @Override
    public final boolean t0(d_2 other) throws RemoteException {
        Parcel data = G();
        l6.b(data, other);
        Parcel reply = U(17, data);
        // The boolean is read before the reply is recycled.
        boolean e = l6.e(reply);
        reply.recycle();
        return e;
    }

    @Override
    public final int v() throws RemoteException {
        // No arguments are sent; the int is read before recycling.
        Parcel reply = U(18, G());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
