/*
 * Hosts the timer as a started, unbound service whose logic lives in the ServicePresenter
 * singleton. onCreate obtains it and hands it this service as its foreground callbacks, and each
 * start command is forwarded to it.
 */
package ru.lorvelia.shurikus.pomodorotimer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

public class TimerService extends Service implements TimerContract.ForegroundCallbacks {

    private TimerContract.TimerListener controller;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        controller.handleStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        controller = ServicePresenter.getInstance();
        controller.init(this, this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            // The presenter is told to stop before this service clears its reference.
            controller.stop();
        }
        stopService();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void showNotification(NotificationCompat.Builder builder) {
        // Notification id 1 is also the one TimerCycle.cancelNotification removes.
        startForeground(1, builder.build());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void stopService() {
        controller = null;
        stopSelf();
    }
}
