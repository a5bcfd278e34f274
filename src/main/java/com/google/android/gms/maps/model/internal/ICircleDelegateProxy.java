/*
 * Client-side proxy for ICircleDelegate that packs arguments into a parcel from zza() and sends it
 * with a per-method code: a 1, d 15, t0 17, v 18. The methods a and d hand the parcel to zzb and
 * read nothing; t0 and v call zza, read one value from the reply and recycle it.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

public final class ICircleDelegateProxy extends zza implements ICircleDelegate {
    ICircleDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.ICircleDelegate");
    }

    @Override
    public final void a() throws RemoteException {
        // No arguments: the parcel from zza() is sent as it is.
        zzb(1, zza());
    }

    @Override
    public final void d(boolean z) throws RemoteException {
        Parcel data = zza();
        // The boolean goes through zzc so its wire form matches what the remote side reads.
        zzc.writeBoolean(data, z);
        zzb(15, data);
    }

    @Override
    public final boolean t0(ICircleDelegate other) throws RemoteException {
        Parcel data = zza();
        zzc.zza(data, other);
        Parcel reply = zza(17, data);
        // The boolean is read before the reply is recycled.
        boolean e = zzc.zza(reply);
        reply.recycle();
        return e;
    }

    @Override
    public final int v() throws RemoteException {
        // No arguments are sent; the int is read before recycling.
        Parcel reply = zza(18, zza());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
