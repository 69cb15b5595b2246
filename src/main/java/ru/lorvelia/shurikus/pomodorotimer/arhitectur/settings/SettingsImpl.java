/*
 * Implements Settings with AppPreferences for the stored state and TimeUtils for converting the
 * configured work-cycle length.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.settings;

import android.content.Context;

import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

public class SettingsImpl implements Settings {
    @Override
    public void setState(Context context, int state) {
        AppPreferences.setCurrentState(context, state);
    }

    @Override
    public int getState(Context context) {
        return AppPreferences.getCurrentState(context);
    }

    @Override
    public long getRemainingTime(Context context) {
        // Returns the full configured work-cycle length in milliseconds, parsed by TimeUtils; it
        // is not a live countdown value.
        return TimeUtils.parseToMillis(AppPreferences.getWorkCycleLength(context));
    }

    @Override
    public String getFormattedTime(Context context) {
        // Divides to whole seconds before formatting, so 1500000 ms is formatted from 1500
        // seconds.
        return TimeUtils.formatSeconds(getRemainingTime(context) / 1000);
    }

}
