// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor): a marker image, a
// drawable resource or a bitmap. The getters are the stand-in's, for reading a marker's icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource of fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap of fromBitmap, else null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
