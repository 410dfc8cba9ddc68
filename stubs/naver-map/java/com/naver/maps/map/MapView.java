// Stand-in for the map SDK (com.naver.maps.*): a plain View rendering the map's overlays from its
// camera (no tiles, no network) and handing taps to the marker or map listeners.
package com.naver.maps.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    final NaverMap map = new NaverMap(this);
    private final Runnable cameraIdle = map::dispatchCameraIdle;
    private float downX, downY;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    /**
     * These lifecycle methods are empty here, while the SDK's MapView needs each of them forwarded
     * from its host.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** The map arrives posted, then its onLoad listeners. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (destroyed) return;
            callback.onMapReady(map);
            handler.post(map::dispatchLoad);
        });
    }

    void postCameraIdle() {
        if (destroyed) return;
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paths below markers, each in the order it joined the map.
        List<Overlay> overlays = new ArrayList<>(map.overlays);
        for (Overlay overlay : overlays) if (!(overlay instanceof Marker)) overlay.draw(canvas, map.getProjection());
        for (Overlay overlay : overlays) if (overlay instanceof Marker) overlay.draw(canvas, map.getProjection());
    }

    /**
     * Only taps are handled here; the SDK's MapView also moves the camera on drag and pinch
     * gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    map.dispatchTap(new PointF(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }
}
