/*
 * A one-method binder interface with no arguments and no return value.
 */
package com.google.android.gms.maps.h;

import android.os.IInterface;

public interface IOnCameraIdleListener extends IInterface {
    /**
     * IOnCameraIdleListenerStub calls this for transaction code 1.
     */
    void a();
}
