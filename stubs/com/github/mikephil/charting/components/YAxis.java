// Stand-in for the chart library's value axis (a renderer, not rebuilt): a(boolean) grid lines,
// a(int) text colour, b(boolean) enabled.
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency { LEFT, RIGHT }

    private boolean drawGridLines = true;
    private boolean enabled = true;
    private int textColor;

    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void a(int textColor) {
        this.textColor = textColor;
    }

    public void b(boolean enabled) {
        this.enabled = enabled;
    }
}
