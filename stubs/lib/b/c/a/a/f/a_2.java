// Stand-in for Play services' IObjectWrapper (com.google.android.gms.dynamic), under the name the
// copies in src/main/java/com/google/android/gms/maps use.
package b.c.a.a.f;

import android.os.IBinder;
import android.os.IInterface;

import b.c.a.a.h.j6;
import b.c.a.a.h.k6;

public interface a_2 extends IInterface {

    abstract class a_3 extends k6 implements a_2 {
        public static a_2 B0(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return local instanceof a_2 ? (a_2) local : new a_4(binder);
        }
    }

    final class a_4 extends j6 implements a_2 {
        a_4(IBinder binder) {
            super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
