// Stand-in for the Play services maps parcel helpers (com.google.android.gms.internal.maps.zzc),
// under the name the copies in src/main/java/com/google/android/gms/maps use.
package b.c.a.a.h;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class l6 {

    public static void b(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void c(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void d(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static boolean e(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
