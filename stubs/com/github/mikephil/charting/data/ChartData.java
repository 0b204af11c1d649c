package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * the app calls. It keeps the data and settings it is given and draws the data sets plainly.
 */
public abstract class ChartData<T extends IDataSet> {
    private final List<T> dataSets;

    ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /**
     * Ignored in this stub; MPAndroidChart applies the size to every data set.
     */
    public void setValueTextSize(float size) {
    }
}
