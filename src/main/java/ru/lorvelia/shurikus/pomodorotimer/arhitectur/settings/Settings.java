/*
 * Reads and writes the stored timer state and gives the configured cycle length, raw or formatted.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.settings;

import android.content.Context;

public interface Settings {
    void setState(Context context, int state);
    int getState(Context context);
    long getRemainingTime(Context context);
    String getFormattedTime(Context context);
}
