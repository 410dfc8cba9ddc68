/*
 * Draws text with an outline: a stroked copy of the text in the outline color is painted first,
 * then the superclass draws the normal text over it. Width and color are read from styleable
 * attributes when the view is constructed, and the color can be set later. The stroke's x position
 * follows the horizontal gravity so it lines up with the superclass text.
 */
package com.naver.maps.map.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.naver.maps.map.R;

/**
 * 테두리가 있는 글자를 표시하는 위젯입니다.
 */
class OutlinedTextView extends AppCompatTextView {

    /**
     * 글자 테두리의 굵기
     */
    private int outlineWidth = 0;

    /**
     * 글자 테두리의 색상
     */
    private int outlineColor = 0;

    public OutlinedTextView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public OutlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public OutlinedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * With no attributes, both values stay 0 and the outline stays off; the TypedArray is recycled
     * even if a read throws.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.NaverMapOutlinedTextView, defStyle, 0);
            try {
                outlineWidth = a.getDimensionPixelSize(
                        R.styleable.NaverMapOutlinedTextView_navermap_outlineWidth, 0);
                outlineColor = a.getColor(
                        R.styleable.NaverMapOutlinedTextView_navermap_outlineColor, 0);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * 글자 테두리의 색상을 변경합니다.
     * @param color 테두리 색상
     */
    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero width or a fully transparent color skips the stroke pass.
        if (outlineWidth != 0 && outlineColor != 0) {
            final CharSequence text = getText();
            if (text != null) {
                final Paint paint = getPaint();

                final float x = calcTextX(paint.measureText(text, 0, text.length()));
                float y = getBaseline();
                // Without a baseline, top padding minus the negative font top puts the text just
                // below its tallest glyph: padding 4 and top -20 give y = 24.
                if (y <= 0) {
                    y = getPaddingTop() - paint.getFontMetrics().top;
                }

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(outlineWidth);
                paint.setColor(outlineColor);
                canvas.drawText(text, 0, text.length(), x, y, paint);

                // Restores the shared paint so super.onDraw fills the glyphs over the stroke.
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0);
            }
        }

        super.onDraw(canvas);
    }

    private float calcTextX(float textWidth) {
        // Masking folds START and END into LEFT and RIGHT. Centering ignores padding: a 200 px
        // width with 80 px of text gives x = 60.
        switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return (getWidth() - textWidth) / 2;

            case Gravity.RIGHT:
                return getWidth() - getPaddingEnd() - textWidth;

            case Gravity.NO_GRAVITY:
            case Gravity.LEFT:
            default:
                return getPaddingStart();
        }
    }

}
