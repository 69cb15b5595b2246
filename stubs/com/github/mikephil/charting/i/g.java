// Stand-in for the chart library's view port handler (a renderer, not rebuilt).
package com.github.mikephil.charting.i;

public class g {
}
