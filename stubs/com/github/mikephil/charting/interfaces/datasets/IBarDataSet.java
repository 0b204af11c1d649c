package com.github.mikephil.charting.interfaces.datasets;

/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * the app calls. It keeps the data and settings it is given and draws the data sets plainly.
 */
public interface IBarDataSet extends IDataSet {
}
