package org.parceler.g;

import android.os.Parcel;

import org.parceler.f;

public abstract class k<T> implements f {
    public abstract T c(Parcel parcel);

    public abstract void d(T t, Parcel parcel);

    @Override
    public T a(Parcel parcel) {
        // A leading marker is -1 for null and 1 before the data. Any value other than -1 counts as
        // present.
        return parcel.readInt() == -1 ? null : c(parcel);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void b(Object value, Parcel parcel) {
        if (value == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(1);
        d((T) value, parcel);
    }
}
