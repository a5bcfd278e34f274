/*
 * Binder interface with one call that takes a Bitmap and returns an IObjectWrapper, throwing
 * RemoteException when the remote call fails.
 */
package com.google.android.gms.maps.model.internal;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IBitmapDescriptorFactoryDelegate extends IInterface {
    /**
     * The IBitmapDescriptorFactoryDelegateProxy sends this as transaction code 6 and wraps the returned binder.
     */
    IObjectWrapper l0(Bitmap bitmap) throws RemoteException;
}
