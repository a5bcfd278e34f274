package org.parceler.g;

import android.os.Parcel;

import org.parceler.f;

public class b_2 implements f {
    @Override
    public void b(Object o, Parcel parcel) {
        d((boolean[]) o, parcel);
    }

    @Override
    public boolean[] a(Parcel parcel) {
        // A length of -1 stands for a null array, so null and an empty array read back
        // differently. This must mirror the layout written by d.
        int i = parcel.readInt();
        boolean[] values;
        if (i == -1) {
            values = null;
        } else {
            values = new boolean[i];
            parcel.readBooleanArray(values);
        }
        return values;
    }

    public void d(boolean[] values, Parcel parcel) {
        if (values == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(values.length);
        parcel.writeBooleanArray(values);
    }
}
