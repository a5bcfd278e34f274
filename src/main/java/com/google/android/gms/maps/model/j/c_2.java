package com.google.android.gms.maps.model.j;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import b.c.a.a.h.j6;
import b.c.a.a.h.l6;

public final class c_2 extends j6 implements a_2 {
    c_2(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final b.c.a.a.f.a_2 l0(Bitmap bitmap) throws RemoteException {
        Parcel data = G();
        l6.c(data, bitmap);
        // Code 6 must match the remote factory's numbering, and the binder is read before
        // recycling.
        Parcel reply = U(6, data);
        b.c.a.a.f.a_2 result = b.c.a.a.f.a_2.a_3.B0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
