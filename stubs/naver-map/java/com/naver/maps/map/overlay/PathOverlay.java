// Stand-in for the map SDK (com.naver.maps.*): a line through coordinates, in a colour with an
// outline, and a pattern image repeated along it every patternInterval px.
package com.naver.maps.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.Projection;

import java.util.ArrayList;
import java.util.List;

public final class PathOverlay extends Overlay {
    private List<LatLng> coords = new ArrayList<>();
    private int width = 10;
    private int color = 0xFFFFFFFF;
    private int outlineWidth = 2;
    private OverlayImage patternImage;
    private int patternInterval;

    public List<LatLng> getCoords() { return coords; }
    public void setCoords(List<LatLng> coords) { this.coords = new ArrayList<>(coords); }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getOutlineWidth() { return outlineWidth; }
    public void setOutlineWidth(int width) { outlineWidth = width; }
    public OverlayImage getPatternImage() { return patternImage; }
    public void setPatternImage(OverlayImage image) { patternImage = image; }
    public int getPatternInterval() { return patternInterval; }
    public void setPatternInterval(int interval) { patternInterval = interval; }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        if (coords.size() < 2) return;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeCap(Paint.Cap.ROUND);
        PointF previous = projection.toScreenLocation(coords.get(0));
        float carried = 0f;
        for (int i = 1; i < coords.size(); i++) {
            PointF next = projection.toScreenLocation(coords.get(i));
            if (outlineWidth > 0) {
                // The outline colour is fixed to black here; the SDK's PathOverlay takes it from
                // setOutlineColor.
                line.setColor(0xFF000000);
                line.setStrokeWidth(width + 2f * outlineWidth);
                canvas.drawLine(previous.x, previous.y, next.x, next.y, line);
            }
            line.setColor(color);
            line.setStrokeWidth(width);
            canvas.drawLine(previous.x, previous.y, next.x, next.y, line);
            carried = stampPattern(canvas, previous, next, carried);
            previous = next;
        }
    }

    /** Stamps the pattern along one segment; returns how far into the next interval it ended. */
    private float stampPattern(Canvas canvas, PointF from, PointF to, float offset) {
        if (patternImage == null || patternInterval <= 0) return offset;
        Bitmap bitmap = patternImage.bitmap;
        float length = (float) Math.hypot(to.x - from.x, to.y - from.y);
        float at = offset;
        for (; at <= length; at += patternInterval) {
            float t = length == 0f ? 0f : at / length;
            float x = from.x + (to.x - from.x) * t;
            float y = from.y + (to.y - from.y) * t;
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, null);
        }
        return at - length;
    }
}
