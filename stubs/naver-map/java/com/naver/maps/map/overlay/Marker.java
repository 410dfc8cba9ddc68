// Stand-in for the map SDK (com.naver.maps.*): an icon at a position, anchored at a share of its
// size, with a caption below it; a tap on the icon reaches its click listener.
package com.naver.maps.map.overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.Projection;

public final class Marker extends Overlay {
    private LatLng position;
    /**
     * Null until set, and draw skips a marker without an icon, whereas the SDK's Marker shows a
     * default icon.
     */
    private OverlayImage icon;
    private PointF anchor = new PointF(0.5f, 1f);
    private String captionText = "";
    private float captionTextSize = 12f;
    private int captionColor = 0xFF000000;
    private int captionHaloColor = 0xFFFFFFFF;
    private int captionRequestedWidth;

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public OverlayImage getIcon() { return icon; }
    public void setIcon(OverlayImage icon) { this.icon = icon; }
    public PointF getAnchor() { return anchor; }
    public void setAnchor(PointF anchor) { this.anchor = anchor; }
    public String getCaptionText() { return captionText; }
    public void setCaptionText(String text) { captionText = text; }
    public float getCaptionTextSize() { return captionTextSize; }
    public void setCaptionTextSize(float size) { captionTextSize = size; }
    public int getCaptionColor() { return captionColor; }
    public void setCaptionColor(int color) { captionColor = color; }
    public int getCaptionHaloColor() { return captionHaloColor; }
    public void setCaptionHaloColor(int color) { captionHaloColor = color; }
    public int getCaptionRequestedWidth() { return captionRequestedWidth; }
    /**
     * Stored but never read by draw, so captions never wrap here, unlike the SDK, which wraps them
     * to this width.
     */
    public void setCaptionRequestedWidth(int width) { captionRequestedWidth = width; }

    /** The icon's rectangle on screen, or null without a position or icon. */
    private RectF iconBounds(Projection projection) {
        if (position == null || icon == null) return null;
        PointF point = projection.toScreenLocation(position);
        float width = icon.bitmap.getWidth();
        float height = icon.bitmap.getHeight();
        float left = point.x - anchor.x * width;
        float top = point.y - anchor.y * height;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    public boolean contains(Projection projection, float x, float y) {
        RectF bounds = iconBounds(projection);
        return bounds != null && bounds.contains(x, y);
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        RectF bounds = iconBounds(projection);
        if (bounds == null) return;
        canvas.drawBitmap(icon.bitmap, bounds.left, bounds.top, null);
        if (captionText == null || captionText.isEmpty()) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(captionTextSize * Resources.getSystem().getDisplayMetrics().scaledDensity);
        float baseline = bounds.bottom - paint.ascent();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() / 6f);
        paint.setColor(captionHaloColor);
        canvas.drawText(captionText, bounds.centerX(), baseline, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(captionColor);
        canvas.drawText(captionText, bounds.centerX(), baseline, paint);
    }
}
