/*
 * Mutable hours, minutes and seconds value. It can be built from ints or from numeric strings. No
 * range is enforced on any part, so 90 minutes or negative values are stored unchanged.
 */
package ru.lorvelia.shurikus.pomodorotimer.model;

public class Time {
    private int h;
    private int m;
    private int s;

    public Time(int h, int m, int s) {
        this.h = h;
        this.m = m;
        this.s = s;
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric or empty text; for example
     * "01", "30", "00" gives 1, 30, 0.
     */
    public Time(String h, String m, String s) {
        setHours(Integer.parseInt(h));
        setMinutes(Integer.parseInt(m));
        setSeconds(Integer.parseInt(s));
    }

    /**
     * True when any part is non-zero; for example (0, 0, 5) gives true and only (0, 0, 0) gives
     * false.
     */
    public boolean isNotZero() {
        return h != 0 || m != 0 || s != 0;
    }


    public int getHours() {
        return h;
    }

    public void setHours(int hours) {
        this.h = hours;
    }

    public int getMinutes() {
        return m;
    }

    public void setMinutes(int minutes) {
        this.m = minutes;
    }

    public int getSeconds() {
        return s;
    }

    public void setSeconds(int seconds) {
        this.s = seconds;
    }

    @Override
    public String toString() {
        return "Time{" +
                "h=" + h +
                ", m=" + m +
                ", s=" + s +
                '}';
    }
}
