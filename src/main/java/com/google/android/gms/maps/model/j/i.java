package com.google.android.gms.maps.model.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import b.c.a.a.h.j6;
import b.c.a.a.h.l6;

public final class i extends j6 implements g {
    i(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void D(boolean z) throws RemoteException {
        Parcel data = G();
        // The boolean goes through l6 so its wire form matches the remote reader.
        l6.d(data, z);
        y0(14, data);
    }

    @Override
    public final String c() throws RemoteException {
        Parcel reply = U(2, G());
        // readString may return null if the remote side wrote a null string.
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final boolean g(g other) throws RemoteException {
        Parcel data = G();
        l6.b(data, other);
        // Codes 2, 14, 16, 17 and 18 in this proxy follow the remote interface's numbering.
        Parcel reply = U(16, data);
        boolean e = l6.e(reply);
        reply.recycle();
        return e;
    }

    @Override
    public final int j0() throws RemoteException {
        // The int is read before the reply is recycled.
        Parcel reply = U(17, G());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void l(b.c.a.a.f.a_2 wrapper) throws RemoteException {
        Parcel data = G();
        l6.b(data, wrapper);
        y0(18, data);
    }
}
