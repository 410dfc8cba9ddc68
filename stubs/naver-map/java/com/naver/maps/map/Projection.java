// Stand-in for the map SDK (com.naver.maps.*): Web-Mercator projection from the camera and view size.
package com.naver.maps.map;

import android.graphics.PointF;

import com.naver.maps.geometry.LatLng;

public final class Projection {
    static final double TILE_SIZE = 256.0;
    static final double MIN_ZOOM = 0.0;
    static final double MAX_ZOOM = 21.0;

    private final NaverMap map;

    Projection(NaverMap map) {
        this.map = map;
    }

    public PointF toScreenLocation(LatLng coord) {
        CameraPosition camera = map.getCameraPosition();
        double scale = worldSize(camera.zoom);
        double dx = (mercatorX(coord.longitude) - mercatorX(camera.target.longitude)) * scale;
        double dy = (mercatorY(coord.latitude) - mercatorY(camera.target.latitude)) * scale;
        return new PointF((float) (centerX() + dx), (float) (centerY() + dy));
    }

    /**
     * Package-private here; the SDK's Projection offers fromScreenLocation publicly.
     */
    LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = worldSize(camera.zoom);
        return fromMercator(
                mercatorX(camera.target.longitude) + (point.x - centerX()) / scale,
                mercatorY(camera.target.latitude) + (point.y - centerY()) / scale);
    }

    float density() {
        return map.view.getResources().getDisplayMetrics().density;
    }

    boolean hasSize() {
        return map.view.getWidth() > 0 && map.view.getHeight() > 0;
    }

    double contentWidth() {
        return map.view.getWidth() - map.padding[0] - map.padding[2];
    }

    double contentHeight() {
        return map.view.getHeight() - map.padding[1] - map.padding[3];
    }

    private double centerX() {
        return map.padding[0] + contentWidth() / 2;
    }

    private double centerY() {
        return map.padding[1] + contentHeight() / 2;
    }

    private double worldSize(double zoom) {
        return TILE_SIZE * density() * Math.pow(2, zoom);
    }

    /** Longitude as a share of the world's width, 0 at 180 W. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a share of the world's height, 0 at the top. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    static double clampZoom(double zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
