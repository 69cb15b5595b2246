/*
 * Tracks the position in the work/break cycle through a counter kept in AppPreferences and derives
 * the next timer state from it. resetCycle sets the counter to 1 and advanceCycle adds one, and
 * isBreakPhase reads odd counts as a break phase.
 */
package ru.lorvelia.shurikus.pomodorotimer.service;

import android.app.NotificationManager;
import android.content.Context;

import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

public class TimerCycle {

    // Returns the state that follows the given one: 1 leads to a break (3 or 2), 2-4 lead back to 1
    public static int getModeForState(Context context, int state) {
        switch (state) {
            case 1:
                return isLongBreakTime(context) ? 3 : 2;
            case 2:
            case 3:
            case 4:
                return 1;
            default:
                return 4;
        }
    }

    public static void resetCycle(Context context) {
        AppPreferences.setCounterTimer(context, 1);
    }

    public static void advanceCycle(Context context) {
        AppPreferences.setCounterTimer(context, getCycleCount(context) + 1);
    }

    public static boolean isBreakPhase(Context context) {
        return getCycleCount(context) % 2 != 0;
    }

    private static int getCycleCount(Context context) {
        return AppPreferences.getCounterTimer(context);
    }

    private static boolean isLongBreakTime(Context context) {
        // With getWorkSessionsLongBreak at 4 the divisor is 8, so counters 8 and 16 pick the long
        // break while 2, 4 and 6 do not.
        return AppPreferences.getCounterTimer(context) %
                (AppPreferences.getWorkSessionsLongBreak(context) * 2) == 0;
    }

    public static void cancelNotification(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id that TimerService passes to startForeground.
        mNotificationManager.cancel(1);
    }
}
