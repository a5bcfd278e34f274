// Stand-in for Play services' IMapFragmentDelegate (com.google.android.gms.maps.internal), under
// the name the copy com.google.android.gms.maps.h.IMapFragmentDelegateProxy implements: the real interface also declares getMap, isReady
// and the ambient calls, which that copy doesn't implement.
package com.google.android.gms.maps.h;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.zzaq;

public interface IMapFragmentDelegate extends IInterface {
    IObjectWrapper J(IObjectWrapper firstWrapper, IObjectWrapper secondWrapper, Bundle bundle) throws RemoteException;

    void b() throws RemoteException;

    void e() throws RemoteException;

    void f() throws RemoteException;

    void h() throws RemoteException;

    void j(Bundle bundle) throws RemoteException;

    void m(Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    void y(IObjectWrapper wrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException;

    void z(zzaq callback) throws RemoteException;
}
