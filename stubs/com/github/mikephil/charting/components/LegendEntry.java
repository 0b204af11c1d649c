package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * the app calls. It keeps the data and settings it is given and draws the data sets plainly.
 */
public class LegendEntry {
    public String label;
    public int formColor;

    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
                       DashPathEffect formLineDashEffect, int formColor) {
        // Drops form, sizes and dash, which the library keeps.
        this.label = label;
        this.formColor = formColor;
    }
}
