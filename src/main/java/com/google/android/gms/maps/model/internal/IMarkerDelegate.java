/*
 * Binder interface of five calls: a boolean query taking another IMarkerDelegate, a String getter,
 * an int getter, a wrapper setter and a boolean setter, each able to throw RemoteException.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IMarkerDelegate extends IInterface {
    /**
     * The IMarkerDelegateProxy sends this as code 16 and reads back a boolean.
     */
    boolean g(IMarkerDelegate other) throws RemoteException;

    String c() throws RemoteException;

    int j0() throws RemoteException;

    void l(IObjectWrapper wrapper) throws RemoteException;

    void D(boolean value) throws RemoteException;
}
