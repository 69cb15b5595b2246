// Stand-in for the chart library's value formatter (a renderer, not rebuilt).
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.i.g;

public interface e {
    String a(float value, Entry entry, int dataSetIndex, g viewPortHandler);
}
