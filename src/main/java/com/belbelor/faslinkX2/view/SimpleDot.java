/*
 * Plain view that draws a filled, anti-aliased circle, black until setColor changes it. onMeasure
 * passes the height spec for both dimensions, so the view comes out square. onDraw takes half the
 * height as the radius and centres the circle in that square.
 */
package com.belbelor.faslinkX2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SimpleDot extends View {
    private Paint mPaint;
    private int mColor;

    public SimpleDot(Context context) {
        super(context);
        initPaint();
    }

    public SimpleDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SimpleDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mColor = Color.BLACK;
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is ignored, so an exact height of 24 px gives a 24 × 24 view.
        super.onMeasure(heightMeasureSpec,heightMeasureSpec);
    }

    public void setColor(int color) {
        mColor = color;
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Padding is not applied: a view 24 px tall gets radius 12, centred at (12, 12).
        float radius = getHeight() / 2.0f;

        canvas.drawCircle(radius, radius, radius, mPaint);
    }
}
