/*
 * Holds one bitmap for ImageViewTouchBase, which reads its width and height to fit it into the
 * view; both sizes are read from the bitmap on each call.
 */
package com.mivorio.dev352826.app375738;

import android.graphics.Bitmap;

/**
 * The bitmap that ImageViewTouchBase shows, with the size that it is fitted by.
 */
public class BitmapWrapper {
    private final Bitmap bitmap;

    public BitmapWrapper(Bitmap bitmap) {
        // The bitmap is not checked here, so getWidth and getHeight need it to be non-null.
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
