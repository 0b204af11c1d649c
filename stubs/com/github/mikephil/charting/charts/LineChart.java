package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * the app calls. It keeps the data and settings it is given and draws the data sets plainly.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A line through the entries, in the data set's colour. */
    @Override
    void drawDataSet(Canvas canvas, IDataSet set, float minX, float slot, float minY, float scale) {
        // No circles at the points, which the library's line data sets draw by default.
        paint.setColor(set.getColor(0));
        paint.setStrokeWidth(((ILineDataSet) set).getLineWidth() * getResources().getDisplayMetrics().density);
        Entry previous = null;
        for (Entry e : set.getEntries()) {
            if (previous != null) {
                canvas.drawLine((previous.getX() - minX + 0.5f) * slot, getHeight() - (previous.getY() - minY) * scale,
                        (e.getX() - minX + 0.5f) * slot, getHeight() - (e.getY() - minY) * scale, paint);
            }
            previous = e;
        }
    }
}
