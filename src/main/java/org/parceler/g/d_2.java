package org.parceler.g;

import android.os.Parcel;

import org.parceler.f;

import java.util.Collection;

public abstract class d_2<T, C extends Collection<T>> implements f<Collection<T>, C> {
    public abstract C c();

    public abstract T e(Parcel parcel);

    public abstract void f(T t, Parcel parcel);

    @Override
    public C a(Parcel parcel) {
        // The format is a count prefix, with -1 for null, followed by the items. An empty
        // collection writes 0 and reads back as a new empty c(). Items come back in the order f
        // wrote them, so e must read exactly what f writes.
        int i = parcel.readInt();
        C collection;
        if (i == -1) {
            collection = null;
        } else {
            collection = c();
            for (int index = 0; index < i; index++) {
                collection.add(e(parcel));
            }
        }
        return collection;
    }

    @Override
    public void b(Collection<T> collection, Parcel parcel) {
        if (collection == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(collection.size());
        for (T item : collection) {
            f(item, parcel);
        }
    }
}
