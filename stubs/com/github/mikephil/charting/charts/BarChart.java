package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * the app calls. It keeps the data and settings it is given and draws the data sets plainly.
 */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the library draws bar shadows and places values by these.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    /** One bar per entry, in the data set's colour for that entry. */
    @Override
    void drawDataSet(Canvas canvas, IDataSet set, float minX, float slot, float minY, float scale) {
        float width = slot * getData().getBarWidth();
        for (int i = 0; i < set.getEntries().size(); i++) {
            Entry e = set.getEntries().get(i);
            float left = (e.getX() - minX) * slot + (slot - width) / 2;
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, getHeight() - (e.getY() - minY) * scale, left + width,
                    getHeight() + minY * scale, paint);
        }
    }
}
