// Stand-in for the chart library's combined data (a renderer, not rebuilt): x labels, bar data and
// the value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.d.e;

import java.util.Arrays;
import java.util.List;

public class CombinedData {
    private final List<String> xVals;
    private BarData barData;
    private e valueFormatter;

    public CombinedData(String[] xVals) {
        this(Arrays.asList(xVals));
    }

    public CombinedData(List<String> xVals) {
        this.xVals = xVals;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public void setValueFormatter(e formatter) {
        valueFormatter = formatter;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarData getBarData() {
        return barData;
    }
}
