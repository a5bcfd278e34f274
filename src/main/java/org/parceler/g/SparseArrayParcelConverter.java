/*
 * Converts a SparseArray to and from a parcel as a count followed by key/value pairs, with -1 in
 * place of the count for null. Subclasses supply how one value is read and written, and the two
 * methods must agree on that item format, since nothing else marks where a value ends.
 */
package org.parceler.g;

import android.os.Parcel;
import android.util.SparseArray;

import org.parceler.TypeRangeParcelConverter;

public abstract class SparseArrayParcelConverter<T> implements TypeRangeParcelConverter {
    public abstract T itemFromParcel(Parcel parcel);

    public abstract void itemToParcel(T t, Parcel parcel);

    @Override
    @SuppressWarnings("unchecked")
    public void toParcel(Object o, Parcel parcel) {
        // The raw cast lets the interface's Object entry point reach the typed overload; an
        // argument that is not a SparseArray fails here with ClassCastException.
        toParcel((SparseArray) o, parcel);
    }

    @Override
    public SparseArray<T> fromParcel(Parcel parcel) {
        int i = parcel.readInt();
        // Any negative count reads as null; the writer uses -1.
        if (i < 0) {
            return null;
        }
        // The count only sizes the initial capacity; a count of 0 returns an empty array without
        // reading further.
        SparseArray<T> array = new SparseArray<>(i);
        for (int index = 0; index < i; index++) {
            // Each entry is a key followed by its value. Keys were written in keyAt order, which
            // is ascending, so append keeps the array sorted.
            array.append(parcel.readInt(), itemFromParcel(parcel));
        }
        return array;
    }

    public void toParcel(SparseArray<T> array, Parcel parcel) {
        if (array == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(array.size());
        for (int index = 0; index < array.size(); index++) {
            parcel.writeInt(array.keyAt(index));
            itemToParcel(array.valueAt(index), parcel);
        }
    }
}
