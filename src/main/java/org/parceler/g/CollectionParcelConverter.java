/*
 * Generic base for parceling a collection: subclasses choose the collection type through
 * createCollection and the per-item format through itemToParcel and itemFromParcel, while this
 * class writes the size prefix, loops over the items and rebuilds the collection. A null
 * collection reads back as null rather than as an empty one.
 */
package org.parceler.g;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

import java.util.Collection;

public abstract class CollectionParcelConverter<T, C extends Collection<T>> implements TypeRangeParcelConverter<Collection<T>, C> {
    public abstract C createCollection();

    public abstract T itemFromParcel(Parcel parcel);

    public abstract void itemToParcel(T t, Parcel parcel);

    @Override
    public C fromParcel(Parcel parcel) {
        // The format is a count prefix, with -1 for null, followed by the items. An empty
        // collection writes 0 and reads back as a new empty createCollection(). Items come back in the
        // order itemToParcel wrote them, so itemFromParcel must read exactly what itemToParcel writes.
        int i = parcel.readInt();
        C collection;
        if (i == -1) {
            collection = null;
        } else {
            // A fresh collection is expected on every call, since items are added to whatever
            // createCollection returns.
            collection = createCollection();
            for (int index = 0; index < i; index++) {
                collection.add(itemFromParcel(parcel));
            }
        }
        return collection;
    }

    @Override
    public void toParcel(Collection<T> collection, Parcel parcel) {
        if (collection == null) {
            parcel.writeInt(-1);
            return;
        }
        // The size is written before iterating, so the collection must not change while it is
        // written or the count and the items disagree.
        parcel.writeInt(collection.size());
        for (T item : collection) {
            itemToParcel(item, parcel);
        }
    }
}
