/*
 * Runs a countdown inside a bound Android service and reports each tick and the finish to one
 * attached listener. A client binds, calls attachListener on the returned binder to register
 * itself and obtain the service, then calls startTimer. The CountDownTimer callbacks forward to
 * that listener. stopTimer cancels any countdown and asks the service to stop itself, and
 * showNotification moves the service to the foreground.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import ru.lorvelia.shurikus.pomodorotimer.arhitectur.timer.TimerListener;

public class TimerServiceImp extends IntentService implements TimerService {
    private final IBinder binder = new LocalBinder();
    private CountDownTimer timer;
    private long durationMillis;
    /**
     * Set only through LocalBinder.attachListener; the timer callbacks dereference it, so a
     * listener must be attached before startTimer.
     */
    TimerListener listener;

    public class LocalBinder extends Binder {
        public TimerServiceImp attachListener(TimerListener listener) {
            TimerServiceImp.this.listener = listener;
            return TimerServiceImp.this;
        }
    }

    public TimerServiceImp() {
        super("TimerServiceImp");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {}

    @Override
    public void startTimer(long millis) {
        durationMillis = millis;
        // Builds a new timer on each call that ticks every 1000 ms for durationMillis in total.
        timer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Both values are integer-divided to whole seconds before widening to float, e.g.
                // 24999 ms left of 25000 gives 24 and 25.
                listener.onTick(millisUntilFinished / 1000, durationMillis / 1000);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        timer.start();
    }

    @Override
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        stopSelf();
    }

    @Override
    public void showNotification(Notification notification) {
        // Id 1 identifies this foreground notification, so posting again with the same id replaces
        // it.
        startForeground(1, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

}
