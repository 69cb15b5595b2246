// Stand-in for the chart library's label axis (a renderer, not rebuilt): its position, a(boolean)
// grid lines, a(int) text colour.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private int textColor;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void a(int textColor) {
        this.textColor = textColor;
    }
}
