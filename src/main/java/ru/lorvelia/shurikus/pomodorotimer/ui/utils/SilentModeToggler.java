/*
 * Changes the device's silent mode only when the user has enabled that setting; otherwise it does
 * nothing.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.utils;

import android.content.Context;

import ru.lorvelia.shurikus.pomodorotimer.storage.SilentModeHelper;

public class SilentModeToggler {

    public static void apply(Context context, boolean silentModeOn) {
        if (AppPreferences.isSilentMode(context)) {
            SilentModeHelper.setSilentMode(context, silentModeOn);
        }
    }
}
