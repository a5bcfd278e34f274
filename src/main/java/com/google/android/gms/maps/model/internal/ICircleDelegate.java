/*
 * Binder interface of four calls, each able to throw RemoteException; ICircleDelegateProxy sends
 * each under its own transaction code.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICircleDelegate extends IInterface {
    /**
     * The ICircleDelegateProxy answers this by transaction 17 with a boolean reply.
     */
    boolean t0(ICircleDelegate other) throws RemoteException;

    int v() throws RemoteException;

    void a() throws RemoteException;

    void d(boolean value) throws RemoteException;
}
