// Stand-in for the map SDK (com.naver.maps.*): the bitmap an overlay draws.
package com.naver.maps.map.overlay;

import android.graphics.Bitmap;

public final class OverlayImage {
    final Bitmap bitmap;

    private OverlayImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static OverlayImage fromBitmap(Bitmap bitmap) {
        return new OverlayImage(bitmap);
    }
}
