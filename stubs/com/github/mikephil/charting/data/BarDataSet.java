// Stand-in for the chart library's bar data set (a renderer, not rebuilt): its entries and label,
// b(int) and c(int) colours, a(float) bar spacing and the axis it depends on.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> yVals;
    private final String label;
    private int color, highlightColor;
    private float barSpace;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public void b(int color) {
        this.color = color;
    }

    public void c(int color) {
        this.highlightColor = color;
    }

    public void a(float barSpace) {
        this.barSpace = barSpace;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }
}
