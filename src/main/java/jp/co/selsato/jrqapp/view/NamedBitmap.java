/*
 * Pairs a bitmap with a name string in two package-visible, mutable fields.
 */
package jp.co.selsato.jrqapp.view;

import android.graphics.Bitmap;

class NamedBitmap {
    String name;
    Bitmap bitmap;
    public NamedBitmap(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }
}
