/*
 * Runs one countdown at a time as a process-wide singleton and reports its progress in whole
 * seconds to a single listener. setListener must be called before setDurations or start, since
 * both hand values to that listener. setDurations must come before start, which reads the stored
 * durations.
 */
package ru.lorvelia.shurikus.pomodorotimer.service;

import android.os.CountDownTimer;

public class CountDownController implements TimerContract.TimerController {

    /**
     * Static, so a listener set through any reference is shared by the one instance.
     */
    private static TimerContract.TimerListener listener;
    private static CountDownController instance;
    private CountDownTimer countDownTimer;
    private long totalMillis;
    private long intervalMillis;

    public static synchronized CountDownController getInstance() {
        if (instance == null) {
            instance = new CountDownController();
        }
        return instance;
    }

    @Override
    public void setListener(TimerContract.TimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDurations(long totalMillis, long intervalMillis) {
        this.totalMillis = totalMillis;
        this.intervalMillis = intervalMillis;
        listener.updateRemaining(totalMillis / 1000);
    }

    @Override
    public void start() {
        // A countdown still running is cancelled first, so only the new one ticks and finishes.
        cancel();
        countDownTimer = new CountDownTimer(totalMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value: 59999 ms left reports 59.
                listener.onTick(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void cancel() {
        // Null before the first start, so cancel does nothing then.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
