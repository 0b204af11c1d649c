package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * the app calls. It keeps the data and settings it is given and draws the data sets plainly.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet>> extends ViewGroup {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private T data;
    private MarkerView marker;
    private int gridBackgroundColor = 0xFFF0F0F0;
    private boolean drawGridBackground;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Ignored here, while MPAndroidChart turns touch handling on or off; the drag, scale,
     * pinch-zoom and double-tap setters below are likewise empty.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    /**
     * Redraws at once without any animation, whereas MPAndroidChart animates the chart along both
     * axes over the given durations.
     */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    /**
     * Does nothing here; in MPAndroidChart it resets any zoom and pan.
     */
    public void fitScreen() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Draws every data set between the lowest and the highest value, the y axis' limit lines across. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawGridBackground) {
            canvas.drawColor(gridBackgroundColor);
        }
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = -Float.MAX_VALUE;
        for (IDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxY <= minY) {
            return;
        }
        float slot = getWidth() / (maxX - minX + 1);
        float scale = getHeight() / (maxY - minY);
        for (IDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, minX, slot, minY, scale);
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            float y = getHeight() - (line.getLimit() - minY) * scale;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    abstract void drawDataSet(Canvas canvas, IDataSet set, float minX, float slot, float minY, float scale);
}
