/*
 * Converts durations between colon-separated strings, Time objects, milliseconds and display text.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.utils;

import android.support.annotation.NonNull;

import ru.lorvelia.shurikus.pomodorotimer.model.Time;

public class TimeUtils {

    public static String toTimeString(int h, int m, int s) {
        // No zero padding, so (0, 5, 0) becomes "0:5:0"; parseTimeValue reads that form back.
        return String.valueOf(h) + ":" + String.valueOf(m) + ":" + String.valueOf(s);
    }

    public static String formatTimeValue(Time time) {
        return toTimeString(time.getHours(), time.getMinutes(), time.getSeconds());
    }

    public static Time parseTimeValue(@NonNull String time) {
        // Needs at least three fields; "25:00" has only two and throws
        // ArrayIndexOutOfBoundsException.
        String[] s = time.split(":");
        return new Time(s[0], s[1], s[2]);
    }

    public static long toMillis(Time time) {
        return time.getHours() * 3600000 + time.getMinutes() * 60000 + time.getSeconds() * 1000;
    }

    public synchronized static String formatSeconds(long seconds) {
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60;
        long sec = seconds % 60;

        // 3725 s gives "01:02:05"; 300 s drops the hour and gives "05:00".
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, sec) : String.format("%02d:%02d", minute, sec);
    }

    public static String normalizeTimeString(String timeString) {
        return formatSeconds(toMillis(parseTimeValue(timeString)) / 1000);
    }

    public static long parseToMillis(String timeString) {
        return toMillis(parseTimeValue(timeString));
    }

    public static String toRoundedMinutes(String timeString) {
        long time = toMillis(parseTimeValue(timeString)) / 1000;

        // Rounds up, and anything under a minute, zero included, counts as one: 90 s gives "2" and
        // 30 s gives "1".
        return time < 60 ? "1" : Integer.toString((int) Math.ceil(time / 60D));
    }
}
