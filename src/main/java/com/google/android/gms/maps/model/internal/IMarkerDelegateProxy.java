/*
 * Client-side proxy for IMarkerDelegate: each method writes its arguments into a parcel from zza()
 * and sends it under its own code, D 14, c 2, g 16, j0 17, l 18. The three that return a value
 * call zza, read one value from the reply and recycle it; D and l pass the parcel to zzb and read
 * nothing back.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

public final class IMarkerDelegateProxy extends zza implements IMarkerDelegate {
    IMarkerDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void D(boolean z) throws RemoteException {
        Parcel data = zza();
        // The boolean goes through zzc so its wire form matches the remote reader.
        zzc.writeBoolean(data, z);
        zzb(14, data);
    }

    @Override
    public final String c() throws RemoteException {
        // No arguments beyond the parcel from zza() are sent.
        Parcel reply = zza(2, zza());
        // readString may return null if the remote side wrote a null string.
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final boolean g(IMarkerDelegate other) throws RemoteException {
        Parcel data = zza();
        zzc.zza(data, other);
        // Codes 2, 14, 16, 17 and 18 in this proxy follow the remote interface's numbering.
        Parcel reply = zza(16, data);
        boolean e = zzc.zza(reply);
        reply.recycle();
        return e;
    }

    @Override
    public final int j0() throws RemoteException {
        // The int is read before the reply is recycled.
        Parcel reply = zza(17, zza());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void l(IObjectWrapper wrapper) throws RemoteException {
        Parcel data = zza();
        // Only the wrapper is written and nothing comes back, so l signals no result beyond not
        // throwing.
        zzc.zza(data, wrapper);
        zzb(18, data);
    }
}
