/*
 * Declares the three roles of the timer: a foreground host that can show a notification and stop
 * itself, a controller that runs a countdown, and a listener that receives the countdown's ticks
 * and the host's start commands.
 */
package ru.lorvelia.shurikus.pomodorotimer.service;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

public interface TimerContract {

    interface ForegroundCallbacks {

        void showNotification(NotificationCompat.Builder builder);

        void stopService();

    }

    interface TimerController {
        void setListener(TimerListener listener);

        void setDurations(long totalMillis, long intervalMillis);

        void start();

        void cancel();


    }

    interface TimerListener {

        void stop();

        void updateRemaining(long secondsRemaining);

        void init(Context context, ForegroundCallbacks callback);

        void handleStartCommand(Intent intent, int flags, int startId);

        void onFinish();

        void onTick(long secondsRemaining);
    }

}
