package org.parceler.g;

import android.os.Parcel;

import org.parceler.f;

public class c_2 implements f {
    @Override
    public void b(Object o, Parcel parcel) {
        d((char[]) o, parcel);
    }

    @Override
    public char[] a(Parcel parcel) {
        // A count of -1 means null. Otherwise the count sizes the buffer that readCharArray fills,
        // matching what d wrote.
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

    public void d(char[] chars, Parcel parcel) {
        if (chars == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(chars.length);
        parcel.writeCharArray(chars);
    }
}
