// Stand-in for the chart library's bar entry (a renderer, not rebuilt).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
