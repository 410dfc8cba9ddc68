// Stand-in for the map SDK (com.naver.maps.*): where the camera looks (target) and how close (zoom).
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;

    /**
     * The SDK's constructor is public.
     */
    CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
