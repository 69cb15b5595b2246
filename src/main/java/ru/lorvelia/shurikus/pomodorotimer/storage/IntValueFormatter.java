/*
 * Formats a chart value as an integer label. Zero gives an empty string, and other values are
 * truncated toward zero, so 3.7 gives "3".
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import com.github.mikephil.charting.d.e;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.i.g;

public class IntValueFormatter implements e {

    @Override
    public String a(float value, Entry entry, int dataSetIndex, g viewPortHandler) {
        return value == 0 ? "" : "" + (int) value;
    }

}
