// Stand-in for the map SDK (com.naver.maps.*): a camera move, resolved against the map's view size.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.geometry.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final double zoom;
    private final LatLngBounds bounds;
    private final int padding;

    private CameraUpdate(LatLng target, double zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    public static CameraUpdate scrollAndZoomTo(LatLng target, double zoom) {
        return new CameraUpdate(target, zoom, null, 0);
    }

    /** Fits the bounds inside the content area less {@code padding} px on each side. */
    public static CameraUpdate fitBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, 0, bounds, padding);
    }

    /** The camera this update leads to, or null while the view has no size to fit bounds in. */
    CameraPosition resolve(Projection projection) {
        if (bounds == null) return new CameraPosition(target, Projection.clampZoom(zoom));
        if (!projection.hasSize()) return null;
        double width = Math.max(1.0, projection.contentWidth() - 2.0 * padding);
        double height = Math.max(1.0, projection.contentHeight() - 2.0 * padding);
        LatLng sw = bounds.getSouthWest();
        LatLng ne = bounds.getNorthEast();
        double spanX = Projection.mercatorX(ne.longitude) - Projection.mercatorX(sw.longitude);
        double spanY = Projection.mercatorY(sw.latitude) - Projection.mercatorY(ne.latitude);
        double unit = Projection.TILE_SIZE * projection.density();
        double zoomX = spanX > 0 ? log2(width / (spanX * unit)) : Projection.MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(height / (spanY * unit)) : Projection.MAX_ZOOM;
        LatLng center = Projection.fromMercator(
                (Projection.mercatorX(sw.longitude) + Projection.mercatorX(ne.longitude)) / 2,
                (Projection.mercatorY(sw.latitude) + Projection.mercatorY(ne.latitude)) / 2);
        return new CameraPosition(center, Projection.clampZoom(Math.min(zoomX, zoomY)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
