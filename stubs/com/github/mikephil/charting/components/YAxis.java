package com.github.mikephil.charting.components;

/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * the app calls. It keeps the data and settings it is given and draws the data sets plainly.
 */
public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) {
    }

    /**
     * Ignored in this stub; MPAndroidChart leaves this percent of room above the top value.
     */
    public void setSpaceTop(float percent) {
    }
}
