package ru.lorvelia.shurikus.pomodorotimer.events;

/**
 * One countdown tick: seconds left, total seconds of the period and the timer state.
 */
public class TimerTickEvent {
    public final float timeLeft;
    public final float totalTime;
    public final int state;

    public TimerTickEvent(float timeLeft, float totalTime, int state) {
        this.timeLeft = timeLeft;
        this.totalTime = totalTime;
        this.state = state;
    }
}
