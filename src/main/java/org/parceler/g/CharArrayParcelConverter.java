/*
 * Writes a char array as its length followed by Parcel.writeCharArray, and reads it back into a
 * new array of that length; the untyped toParcel casts and delegates.
 */
package org.parceler.g;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public class CharArrayParcelConverter implements TypeRangeParcelConverter {
    @Override
    public void toParcel(Object o, Parcel parcel) {
        // Anything other than a char[] throws ClassCastException here.
        toParcel((char[]) o, parcel);
    }

    @Override
    public char[] fromParcel(Parcel parcel) {
        // A count of -1 means null. Otherwise the count sizes the buffer that readCharArray fills,
        // matching what toParcel wrote.
        int i = parcel.readInt();
        char[] chars;
        if (i == -1) {
            chars = null;
        } else {
            chars = new char[i];
            parcel.readCharArray(chars);
        }
        return chars;
    }

    public void toParcel(char[] chars, Parcel parcel) {
        if (chars == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(chars.length);
        parcel.writeCharArray(chars);
    }
}
