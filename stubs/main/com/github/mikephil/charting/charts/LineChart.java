/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served): a plain view
 * that draws its data sets as lines over a grid, with axis labels, the description, the legend and,
 * for a touched entry, the marker view. It neither drags nor zooms; with a visible x range set it
 * shows that much of the data from the x it was moved to, the newest entries at most.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Locale;

/**
 * Each draw rebuilds the content area from the margins of the enabled axes and legend, then maps
 * every entry through the x and y windows into it. It always draws five evenly spaced grid lines
 * and labels per axis, formatted with fixed patterns, where MPAndroidChart uses the axis's label
 * count and value formatter. A touch highlights the visible entry nearest in x, and the marker is
 * then drawn centred above it.
 */
public class LineChart extends View {
    private static final int LABELS = 5;

    private LineData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mTouchEnabled = true;
    private boolean mDrawGridBackground;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private MarkerView mMarker;
    private Highlight mHighlight;
    private float mVisibleXRange;
    private float mViewX = -Float.MAX_VALUE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * This setter ignores its argument, so the chart never drags; in MPAndroidChart it turns
     * dragging of the view on or off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    /**
     * This setter ignores its argument, so the chart never scales; in MPAndroidChart it turns
     * scaling on both axes on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * This setter ignores its argument; in MPAndroidChart it makes a pinch zoom both axes
     * together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRange = range;
        invalidate();
    }

    public void moveViewToX(float x) {
        mViewX = x;
        invalidate();
    }

    private boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    /**
     * The x values shown: all of them, or the visible range from the x moved to, kept in the data.
     */
    private float[] xWindow() {
        if (!hasEntries()) {
            return new float[]{0f, 1f};
        }
        float min = mData.getXMin();
        float max = mData.getXMax();
        if (mVisibleXRange <= 0) {
            return new float[]{min, Math.max(max, min + 1f)};
        }
        float left = Math.max(min, Math.min(mViewX, max - mVisibleXRange));
        return new float[]{left, left + mVisibleXRange};
    }

    private float[] yWindow() {
        float min = mAxisLeft.getAxisMinimum() != null ? mAxisLeft.getAxisMinimum() : hasEntries() ? mData.getYMin() : 0f;
        float max = mAxisLeft.getAxisMaximum() != null ? mAxisLeft.getAxisMaximum() : hasEntries() ? mData.getYMax() : 1f;
        return new float[]{min, max > min ? max : min + 1f};
    }

    private float px(float x, float[] xw) {
        return mContent.left + (x - xw[0]) / (xw[1] - xw[0]) * mContent.width();
    }

    private float py(float y, float[] yw) {
        return mContent.bottom - (y - yw[0]) / (yw[1] - yw[0]) * mContent.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasEntries()) {
            return false;
        }
        float[] xw = xWindow();
        Entry nearest = null;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (e.getX() >= xw[0] && e.getX() <= xw[1] && (nearest == null
                        || Math.abs(px(e.getX(), xw) - event.getX()) < Math.abs(px(nearest.getX(), xw) - event.getX()))) {
                    nearest = e;
                }
            }
        }
        if (nearest != null) {
            mHighlight = new Highlight(nearest.getX(), nearest.getY());
            if (mMarker != null) {
                mMarker.refreshContent(nearest, mHighlight);
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        mContent.set(mAxisLeft.isEnabled() ? 36 * dp : 8 * dp, 8 * dp,
                getWidth() - (mAxisRight.isEnabled() ? 36 * dp : 8 * dp),
                getHeight() - (mXAxis.isEnabled() ? 18 * dp : 4 * dp) - (mLegend.isEnabled() ? 18 * dp : 0));
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        float[] xw = xWindow();
        float[] yw = yWindow();
        mPaint.setTextSize(10 * dp);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mPaint);
        }
        for (int i = 0; i < LABELS; i++) {
            float x = xw[0] + (xw[1] - xw[0]) * i / (LABELS - 1);
            float y = yw[0] + (yw[1] - yw[0]) * i / (LABELS - 1);
            drawGridLine(canvas, mXAxis, px(x, xw), mContent.top, px(x, xw), mContent.bottom);
            drawGridLine(canvas, mAxisLeft, mContent.left, py(y, yw), mContent.right, py(y, yw));
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            if (mXAxis.isEnabled()) {
                mPaint.setColor(mXAxis.getTextColor());
                mPaint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == LABELS - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.drawText(String.format(Locale.US, "%.0f", x), px(x, xw), mContent.bottom + 13 * dp, mPaint);
            }
            if (mAxisLeft.isEnabled()) {
                mPaint.setColor(mAxisLeft.getTextColor());
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format(Locale.US, "%.1f", y), mContent.left - 4 * dp, py(y, yw) + 4 * dp, mPaint);
            }
            if (mAxisRight.isEnabled()) {
                mPaint.setColor(mAxisRight.getTextColor());
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.format(Locale.US, "%.1f", y), mContent.right + 4 * dp, py(y, yw) + 4 * dp, mPaint);
            }
        }
        if (hasEntries()) {
            canvas.save();
            canvas.clipRect(mContent);
            for (LineDataSet set : mData.getDataSets()) {
                drawDataSet(canvas, set, xw, yw, dp);
            }
            canvas.restore();
        }
        drawTexts(canvas, dp);
        if (mHighlight != null && hasEntries()) {
            float x = px(mHighlight.getX(), xw);
            float y = py(mHighlight.getY(), yw);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp);
            // The highlight takes its colour from the first data set and draws only a vertical
            // line; MPAndroidChart uses the colour of the set the entry belongs to and, by
            // default, also draws a horizontal line.
            mPaint.setColor(mData.getDataSets().get(0).getHighLightColor());
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            if (mMarker != null) {
                canvas.save();
                canvas.translate(x - mMarker.getWidth() / 2f, y - mMarker.getHeight());
                mMarker.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x0, float y0, float x1, float y1) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
            return;
        }
        float[] dash = axis.getGridDash();
        mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(x0, y0, x1, y1, mPaint);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float[] xw, float[] yw, float dp) {
        Path line = new Path();
        float firstX = 0, lastX = 0;
        boolean started = false;
        for (Entry e : set.getEntries()) {
            float x = px(e.getX(), xw);
            float y = py(e.getY(), yw);
            if (!started) {
                line.moveTo(x, y);
                firstX = x;
                started = true;
            } else {
                line.lineTo(x, y);
            }
            lastX = x;
        }
        if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
            Path fill = new Path(line);
            fill.lineTo(lastX, mContent.bottom);
            fill.lineTo(firstX, mContent.bottom);
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            set.getFillDrawable().setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
            set.getFillDrawable().draw(canvas);
            canvas.restore();
        }
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth() * dp);
        mPaint.setColor(set.getColor());
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        for (Entry e : set.getEntries()) {
            if (set.isDrawCirclesEnabled()) {
                canvas.drawCircle(px(e.getX(), xw), py(e.getY(), yw), 3 * dp, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getValueTextColor());
                mPaint.setTextSize(set.getValueTextSize() * dp);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.format(Locale.US, "%.1f", e.getY()), px(e.getX(), xw), py(e.getY(), yw) - 5 * dp, mPaint);
                mPaint.setColor(set.getColor());
            }
        }
    }

    private void drawTexts(Canvas canvas, float dp) {
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(10 * dp);
        float baseline = getHeight() - 5 * dp;
        if (mDescription.isEnabled()) {
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), mContent.right, baseline, mPaint);
        }
        if (mLegend.isEnabled() && mData != null) {
            float x = mContent.left;
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (LineDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - 8 * dp, x + 8 * dp, baseline, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(set.getLabel(), x + 12 * dp, baseline, mPaint);
                x += 12 * dp + mPaint.measureText(set.getLabel()) + 12 * dp;
            }
        }
    }
}
