/*
 * Writes a boolean array as its length, then Parcel.writeBooleanArray, and reads it back by sizing
 * a new array from that length before readBooleanArray fills it; the untyped toParcel casts and
 * delegates.
 */
package org.parceler.g;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public class BooleanArrayParcelConverter implements TypeRangeParcelConverter {
    @Override
    public void toParcel(Object o, Parcel parcel) {
        // A non-boolean[] argument throws ClassCastException here.
        toParcel((boolean[]) o, parcel);
    }

    @Override
    public boolean[] fromParcel(Parcel parcel) {
        // A length of -1 stands for a null array, so null and an empty array read back
        // differently. This must mirror the layout written by toParcel.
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

    public void toParcel(boolean[] values, Parcel parcel) {
        if (values == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(values.length);
        parcel.writeBooleanArray(values);
    }
}
