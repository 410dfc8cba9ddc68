// Stand-in for the map SDK (com.naver.maps.*): something drawn on a map; it is shown while its map is set.
package com.naver.maps.map.overlay;

import android.graphics.Canvas;

import com.naver.maps.map.NaverMap;
import com.naver.maps.map.Projection;

public abstract class Overlay {
    private NaverMap map;
    private OnClickListener onClickListener;

    public NaverMap getMap() {
        return map;
    }

    public void setMap(NaverMap map) {
        if (this.map == map) return;
        if (this.map != null) this.map.detachOverlay(this);
        this.map = map;
        if (map != null) map.attachOverlay(this);
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /** Drawn by the stand-in's MapView. */
    public abstract void draw(Canvas canvas, Projection projection);

    /** Whether a tap at (x, y) px lands on this overlay. */
    public boolean contains(Projection projection, float x, float y) {
        return false;
    }

    /** Gives a tap to the click listener; true when it handled the tap. */
    public boolean performClick() {
        return onClickListener != null && onClickListener.onClick(this);
    }

    public interface OnClickListener {
        boolean onClick(Overlay overlay);
    }
}
