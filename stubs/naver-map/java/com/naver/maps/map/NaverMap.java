// Stand-in for the map SDK (com.naver.maps.*): the map a MapView shows: camera, overlays, listeners.
package com.naver.maps.map;

import android.graphics.PointF;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public final class NaverMap {
    final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    final int[] padding = new int[4];
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private final List<OnLoadListener> loadListeners = new ArrayList<>();
    private OnMapClickListener onMapClickListener;
    // Seoul City Hall, the SDK's default camera
    private CameraPosition camera = new CameraPosition(new LatLng(37.5666102, 126.9783881), 14.0);
    private CameraUpdate pendingUpdate;
    private boolean nightModeEnabled;
    private float lightness;
    private boolean loaded;

    NaverMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() { return camera; }
    public Projection getProjection() { return projection; }
    public UiSettings getUiSettings() { return uiSettings; }
    public boolean isNightModeEnabled() { return nightModeEnabled; }
    /**
     * Night mode and lightness are only stored and never change drawing here, unlike the SDK,
     * which restyles the map.
     */
    public void setNightModeEnabled(boolean enabled) { nightModeEnabled = enabled; }
    public float getLightness() { return lightness; }
    public void setLightness(float value) { lightness = value; }
    public boolean isLoaded() { return loaded; }

    public void setContentPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    /** Moves at once; bounds wait for the view's first size. Camera-idle listeners follow, posted. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.resolve(projection);
        if (next == null) {
            pendingUpdate = update;
            return;
        }
        pendingUpdate = null;
        camera = next;
        view.invalidate();
        view.postCameraIdle();
    }

    public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }
    public void addOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListeners.add(listener); }
    public void removeOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListeners.remove(listener); }
    public void addOnLoadListener(OnLoadListener listener) { loadListeners.add(listener); }
    public void removeOnLoadListener(OnLoadListener listener) { loadListeners.remove(listener); }

    /** Called by Overlay.setMap: the overlay joins or leaves what this map draws. */
    public void attachOverlay(Overlay overlay) {
        overlays.add(overlay);
        view.invalidate();
    }

    public void detachOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    void onSizeChanged() {
        if (pendingUpdate != null) moveCamera(pendingUpdate);
        else view.postCameraIdle();
    }

    void dispatchLoad() {
        loaded = true;
        for (OnLoadListener listener : new ArrayList<>(loadListeners)) listener.onLoad();
    }

    void dispatchCameraIdle() {
        for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) listener.onCameraIdle();
    }

    /** A tap goes to the topmost marker under it that handles it, else to the map. */
    void dispatchTap(PointF point) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay.contains(projection, point.x, point.y) && overlay.performClick()) return;
        }
        if (onMapClickListener != null) onMapClickListener.onMapClick(point, projection.fromScreenLocation(point));
    }

    public interface OnMapClickListener {
        void onMapClick(PointF point, LatLng coord);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
