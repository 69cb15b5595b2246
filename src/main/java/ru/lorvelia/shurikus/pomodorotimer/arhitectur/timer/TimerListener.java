/*
 * Receives countdown ticks, given as remaining and total values, and the end of the countdown.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.timer;

public interface TimerListener {
    void onTick(float secondsRemaining, float secondsTotal);

    void onFinish();
}
