/*
 * Contract for a countdown service: start, stop, and show a foreground notification.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.service;

import android.app.Notification;

public interface TimerService {
    void startTimer(long millis);
    void stopTimer();
    void showNotification(Notification notification);
}
