// Stand-in for the chart library's legend (a renderer, not rebuilt): b(enabled) shows or hides it.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void b(boolean enabled) {
        this.enabled = enabled;
    }
}
