/*
 * Static accessors over one private SharedPreferences file that holds app settings and timer
 * state. Each getter supplies its own default when the key is absent. Most setters build a fresh
 * editor and commit synchronously. Durations are stored as colon-separated hour:minute:second
 * strings for TimeUtils to parse. Sound URIs use keys and defaults taken from string resources.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import ru.lorvelia.shurikus.pomodorotimer.R;

public class AppPreferences {

    public static boolean isPurchased(Context context) {
        // Read by NotificationReceiver to decide whether notification actions run or the user is
        // sent to the purchase screen.
        return getPrefs(context).getBoolean("key_pur", false);
    }

    public static void setPurchased(Context context, boolean isPurchased) {
        // commit() writes synchronously, so the value is on disk when the call returns, at the
        // cost of blocking the calling thread.
        getEditor(context).putBoolean("key_pur", isPurchased).commit();
    }

    public static boolean isNotificationPriorityMax(Context context) {
        // Defaults to true, unlike the other flags here, most of which default to false.
        return getPrefs(context).getBoolean("key_notif_priority_max", true);
    }

    public static boolean isOpenMainScreen(Context context) {
        return getPrefs(context).getBoolean("key_open_main_screen", true);
    }

    public static boolean isVibrate(Context context) {
        return getPrefs(context).getBoolean("key_vibrate", false);
    }

    public static boolean isSilentMode(Context context) {
        return getPrefs(context).getBoolean("key_silent_mode", false);
    }

    public static boolean isWifiDisabled(Context context) {
        return getPrefs(context).getBoolean("disable_wi_fi", false);
    }

    public static int getIntervalDate(Context context) {
        // Defaults to 7 when never set.
        return getPrefs(context).getInt("key_interval_date", 7);
    }

    public static void setIntervalDate(Context context, int value) {
        getEditor(context).putInt("key_interval_date", value).commit();
    }


    public static String getWorkCycleLength(Context context) {
        // The default decodes through TimeUtils.parseTimeValue as 0 h, 25 min, 0 s. Stored values
        // must keep three colon-separated parts or parsing fails.
        return getPrefs(context).getString("work_cycle_length_pref_value", "0:25:00");
    }

    public static void setWorkCycleLength(Context context, String value) {
        getEditor(context).putString("work_cycle_length_pref_value", value).commit();
    }

    public static String getBreakLength(Context context) {
        // Unpadded fields parse the same way: "0:5:0" is five minutes.
        return getPrefs(context).getString("break_length_pref_value", "0:5:0");
    }

    public static void setBreakLength(Context context, String value) {
        getEditor(context).putString("break_length_pref_value", value).commit();
    }

    public static String getLongerBreakLength(Context context) {
        return getPrefs(context).getString("longer_break_length_pref_value", "0:15:00");
    }

    public static void setLongerBreakLength(Context context, String value) {
        getEditor(context).putString("longer_break_length_pref_value", value).commit();
    }

    public static int getWorkSessionsLongBreak(Context context) {
        // Defaults to 4 when never set.
        return getPrefs(context).getInt("work_sessions_long_break_pref_value", 4);
    }

    public static void setWorkSessionsLongBreak(Context context, int value) {
        getEditor(context).putInt("work_sessions_long_break_pref_value", value).commit();
    }

    public static boolean isContinuousMode(Context context) {
        return getPrefs(context).getBoolean("continuous_mode", false);
    }

    public static int getCounterTimer(Context context) {
        // Defaults to 1 when never set.
        return getPrefs(context).getInt("counter_timer", 1);
    }

    public static void setCounterTimer(Context context, int value) {
        getEditor(context).putInt("counter_timer", value).commit();
    }

    public static boolean isTimerStatusFinish(Context context) {
        return getPrefs(context).getBoolean("timer_status_finish", false);
    }

    public static void setTimerStatusFinish(Context context, boolean value) {
        getEditor(context).putBoolean("timer_status_finish", value).commit();
    }

    public static int getBeginWeek(Context context) {
        // Stored as a string but returned as an int; Integer.parseInt throws NumberFormatException
        // if the stored text is not a number.
        String weekStart = getPrefs(context).getString("begin_week", "1");
        return Integer.parseInt(weekStart);
    }

    public static Uri getWorkTimeSound(Context context) {
        // Key and fallback both come from string resources, so renaming the resource changes which
        // stored entry is read.
        return Uri.parse(getPrefs(context).getString(context.getString(R.string.pref_key_sound_work_time), context.getString(R.string.pref_def_sound_work_time)));
    }

    public static void setWorkTimeSound(Context context, Uri value) {
        getEditor(context).putString(context.getString(R.string.pref_key_sound_work_time), value.toString()).commit();
    }

    public static Uri getShortBreakSound(Context context) {
        return Uri.parse(getPrefs(context).getString(context.getString(R.string.pref_key_sound_shot_break), context.getString(R.string.pref_def_sound_shot_break)));
    }

    public static void setShortBreakSound(Context context, Uri value) {
        getEditor(context).putString(context.getString(R.string.pref_key_sound_shot_break), value.toString()).commit();
    }

    public static Uri getLongBreakSound(Context context) {
        return Uri.parse(getPrefs(context).getString(context.getString(R.string.pref_key_sound_long_break), context.getString(R.string.pref_def_sound_long_break)));
    }

    public static void setLongBreakSound(Context context, Uri value) {
        getEditor(context).putString(context.getString(R.string.pref_key_sound_long_break), value.toString()).commit();
    }

    public static void resetSounds(Context context) {
        // Removing the keys makes the getters fall back to their resource defaults. These edits
        // use apply(), which writes asynchronously, unlike the commit() setters.
        SharedPreferences sp = context.getSharedPreferences("com.example.pomodorotimer_preferences", Context.MODE_PRIVATE);
        sp.edit().remove(context.getString(R.string.pref_key_sound_work_time)).apply();
        sp.edit().remove(context.getString(R.string.pref_key_sound_shot_break)).apply();
        sp.edit().remove(context.getString(R.string.pref_key_sound_long_break)).apply();
    }

    public static boolean isPlayTicking(Context context) {
        return getPrefs(context).getBoolean("key_play_ticking", false);
    }

    public static boolean isScreenOn(Context context) {
        return getPrefs(context).getBoolean("key_screen_on", false);
    }

    public static int getCurrentState(Context context) {
        // 4 is the default and also the value NotificationReceiver writes on stop.
        return getPrefs(context).getInt("current_state", 4);
    }

    public static void setCurrentState(Context context, int value) {
        getEditor(context).putInt("current_state", value).commit();
    }


    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.example.pomodorotimer_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        // A new Editor on each call; changes reach storage only through the caller's commit().
        return context.getSharedPreferences("com.example.pomodorotimer_preferences", Context.MODE_PRIVATE).edit();
    }
}
