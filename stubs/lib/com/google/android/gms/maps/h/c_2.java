// Stand-in for Play services' IMapFragmentDelegate (com.google.android.gms.maps.internal), under
// the name the copy com.google.android.gms.maps.h.u implements.
package com.google.android.gms.maps.h;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public interface c_2 extends IInterface {
    b.c.a.a.f.a_2 J(b.c.a.a.f.a_2 firstWrapper, b.c.a.a.f.a_2 secondWrapper, Bundle bundle) throws RemoteException;

    void b() throws RemoteException;

    void e() throws RemoteException;

    void f() throws RemoteException;

    void h() throws RemoteException;

    void j(Bundle bundle) throws RemoteException;

    void m(Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    void y(b.c.a.a.f.a_2 wrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException;

    void z(g callback) throws RemoteException;
}
