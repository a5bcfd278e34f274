/*
 * Client side of a binder interface: each method takes a parcel from zza(), writes its arguments
 * in a fixed order and passes it with a fixed integer code. Methods that return data call
 * zza(code, data) and read from the reply before reply.recycle(); the others hand the code and
 * parcel to zzb and read nothing back. The class keeps no fields of its own.
 */
package com.google.android.gms.maps.h;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.zzaq;

// Binder proxy that forwards map fragment calls to the remote delegate.
public final class IMapFragmentDelegateProxy extends zza implements IMapFragmentDelegate {
    IMapFragmentDelegateProxy(IBinder binder) {
        // The descriptor must match the interface token the remote side checks for this delegate.
        super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final IObjectWrapper J(IObjectWrapper firstWrapper, IObjectWrapper secondWrapper, Bundle bundle) throws RemoteException {
        Parcel data = zza();
        // Arguments are written in the order the remote side reads them: both wrappers, then the
        // bundle.
        zzc.zza(data, firstWrapper);
        zzc.zza(data, secondWrapper);
        zzc.zza(data, bundle);
        // Transaction codes such as 4 here are fixed by the remote interface, so they must not be
        // renumbered.
        Parcel reply = zza(4, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The result binder is read before the reply is recycled; a recycled parcel may be reused.
        reply.recycle();
        return result;
    }

    /**
     * b, e, f, h, onLowMemory, onPause and onStop send only the parcel from zza(), with codes 15,
     * 5, 8, 7, 9, 6 and 16; the code is all that tells them apart.
     */
    @Override
    public final void b() throws RemoteException {
        zzb(15, zza());
    }

    @Override
    public final void e() throws RemoteException {
        zzb(5, zza());
    }

    @Override
    public final void f() throws RemoteException {
        zzb(8, zza());
    }

    @Override
    public final void h() throws RemoteException {
        zzb(7, zza());
    }

    @Override
    public final void j(Bundle bundle) throws RemoteException {
        // The same bundle is sent and, when the reply flag is set, refilled from the reply, so the
        // caller must pass a non-null bundle.
        Parcel data = zza();
        zzc.zza(data, bundle);
        Parcel reply = zza(10, data);
        // A zero flag means the remote side wrote no bundle, so the caller's bundle is left
        // unchanged.
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        // Recycled on both branches, after the optional bundle read.
        reply.recycle();
    }

    @Override
    public final void m(Bundle bundle) throws RemoteException {
        // Sends only the bundle under code 3 and reads no reply.
        Parcel data = zza();
        zzc.zza(data, bundle);
        zzb(3, data);
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        zzb(9, zza());
    }

    @Override
    public final void onPause() throws RemoteException {
        zzb(6, zza());
    }

    @Override
    public final void onStop() throws RemoteException {
        zzb(16, zza());
    }

    @Override
    public final void y(IObjectWrapper wrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException {
        // Writes wrapper, options and bundle in that order under code 2; reordering them would
        // mismatch the remote reader.
        Parcel data = zza();
        zzc.zza(data, wrapper);
        zzc.zza(data, googleMapOptions);
        zzc.zza(data, bundle);
        zzb(2, data);
    }

    @Override
    public final void z(zzaq callback) throws RemoteException {
        // Only the callback is written, under code 12; no result is read.
        Parcel data = zza();
        zzc.zza(data, callback);
        zzb(12, data);
    }
}
