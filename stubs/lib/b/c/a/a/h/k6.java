// Stand-in for the Play services maps binder stub base (com.google.android.gms.internal.maps.zzb),
// under the name the copies in src/main/java/com/google/android/gms/maps use: the real base dispatches from its
// own onTransact, where the copies override onTransact and ask A0 first.
package b.c.a.a.h;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class k6 extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * True when the base handled the call; otherwise the interface token is checked and the
     * subclass handles code.
     */
    protected boolean A0(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}
