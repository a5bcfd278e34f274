package com.google.android.gms.maps.model.j;

import android.os.IInterface;
import android.os.RemoteException;

public interface d_2 extends IInterface {
    /**
     * The f proxy answers this by transaction 17 with a boolean reply.
     */
    boolean t0(d_2 other) throws RemoteException;

    int v() throws RemoteException;

    void a() throws RemoteException;

    void d(boolean value) throws RemoteException;
}
