package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * the app calls. It keeps the data and settings it is given and draws the data sets plainly.
 */
public class BarEntry extends Entry {
    private final Drawable icon;

    public BarEntry(float x, float y, Object data) {
        this(x, y, null, data);
    }

    public BarEntry(float x, float y, Drawable icon, Object data) {
        super(x, y, data);
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}
