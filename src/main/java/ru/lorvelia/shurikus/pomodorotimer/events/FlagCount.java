/*
 * Carries an immutable boolean and int pair as one payload.
 */
package ru.lorvelia.shurikus.pomodorotimer.events;

public class FlagCount {
    public final boolean flag;
    public final int count;

    public FlagCount(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }
}
