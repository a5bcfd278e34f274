package com.google.android.gms.maps.model.j;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {
    /**
     * The c_2 proxy sends this as transaction code 6 and wraps the returned binder.
     */
    b.c.a.a.f.a_2 l0(Bitmap bitmap) throws RemoteException;
}
