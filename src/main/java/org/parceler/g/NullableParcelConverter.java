/*
 * Keeps null handling out of subclasses: every value is preceded by an int marker, so
 * nullSafeFromParcel and nullSafeToParcel see only present values and must read and write the same
 * layout.
 */
package org.parceler.g;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public abstract class NullableParcelConverter<T> implements TypeRangeParcelConverter {
    public abstract T nullSafeFromParcel(Parcel parcel);

    public abstract void nullSafeToParcel(T t, Parcel parcel);

    @Override
    public T fromParcel(Parcel parcel) {
        // A leading marker is -1 for null and 1 before the data. Any value other than -1 counts as
        // present.
        return parcel.readInt() == -1 ? null : nullSafeFromParcel(parcel);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void toParcel(Object value, Parcel parcel) {
        // Null writes the -1 marker and no payload, so nullSafeToParcel never receives null.
        if (value == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(1);
        nullSafeToParcel((T) value, parcel);
    }
}
