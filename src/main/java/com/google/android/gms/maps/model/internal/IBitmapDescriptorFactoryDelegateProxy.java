/*
 * Client-side proxy for IBitmapDescriptorFactoryDelegate: l0 writes the bitmap into a parcel from
 * zza(), sends it with zza, and turns the reply's strong binder into an IObjectWrapper through its
 * Stub.
 */
package com.google.android.gms.maps.model.internal;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

public final class IBitmapDescriptorFactoryDelegateProxy extends zza implements IBitmapDescriptorFactoryDelegate {
    /**
     * Package-private; asInterface in this package creates it with the same descriptor string it
     * queries.
     */
    IBitmapDescriptorFactoryDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final IObjectWrapper l0(Bitmap bitmap) throws RemoteException {
        Parcel data = zza();
        zzc.zza(data, bitmap);
        // Code 6 must match the remote factory's numbering, and the binder is read before
        // recycling.
        Parcel reply = zza(6, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
