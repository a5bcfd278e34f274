package com.google.android.gms.maps.model.j;

import android.os.IInterface;
import android.os.RemoteException;

public interface g extends IInterface {
    /**
     * The i proxy sends this as code 16 and reads back a boolean.
     */
    boolean g(g other) throws RemoteException;

    String c() throws RemoteException;

    int j0() throws RemoteException;

    void l(b.c.a.a.f.a_2 wrapper) throws RemoteException;

    void D(boolean value) throws RemoteException;
}
