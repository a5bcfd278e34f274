// Stand-in for parceler-api's TypeRangeParcelConverter, under the name the copies in
// src/main/java/org/parceler/g implement.
package org.parceler;

import android.os.Parcel;

public interface f<L, U extends L> {
    void b(L input, Parcel parcel);

    U a(Parcel parcel);
}
