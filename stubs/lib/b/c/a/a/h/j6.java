// Stand-in for the Play services maps binder proxy base (com.google.android.gms.internal.maps.zza),
// under the name the copies in src/main/java/com/google/android/gms/maps use.
package b.c.a.a.h;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class j6 implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected j6(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel G() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected final Parcel U(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final void y0(int code, Parcel data) throws RemoteException {
        U(code, data).recycle();
    }
}
