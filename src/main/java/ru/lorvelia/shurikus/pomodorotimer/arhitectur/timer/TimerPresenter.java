/*
 * Connects a TimerView to the countdown service and to the stored timer state. The constructor
 * starts and binds the service. Once connected, the presenter registers itself as the listener and
 * keeps the service in a static field. applyState switches between running and stopped: it reads
 * the stored state, calls the service, saves the new state and updates the view. Ticks become
 * timer text and a progress angle unless pause has switched them off; resume switches them back on
 * and binds again.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.timer;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.service.TimerService;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.service.TimerServiceImp;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.settings.Settings;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.settings.SettingsImpl;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.view.NotificationHelper;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.view.TimerView;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

public class TimerPresenter implements TimerListener {
    private static final int STATE_WORK = 1;
    private static final int STATE_STOP = 4;

    private TimerView view;
    private Context context;
    /**
     * Static, so it is shared across presenter instances. It is set only in onServiceConnected,
     * and applyState does nothing until that connection has happened.
     */
    private static TimerService timerService;
    private Settings settings = new SettingsImpl();
    private boolean bound = false;
    /**
     * Cleared by pause and set by resume; while it is false, ticks still arrive but the view is
     * not updated.
     */
    private boolean tickEnabled = true;

    public TimerPresenter(TimerView view) {
        this.view = view;
        this.context = view.provideContext();
        bindTimerService();
    }

    private void bindTimerService() {
        if (!bound) {
            Intent mIntent = new Intent(context, TimerServiceImp.class);
            // Started as well as bound, so the service keeps running after unbindTimerService
            // until stopTimer calls stopSelf.
            context.startService(mIntent);
            // Bound from the call on, so a stop before the connection arrives still unbinds.
            bound = context.bindService(mIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The context argument is used only to read the state; the presenter's own context is used for
     * everything else.
     */
    public void applyState(Context context) {
        if (timerService == null) {
            return;
        }
        int state = settings.getState(context);
        switch (state) {
            // any running state: stop the timer
            case STATE_WORK:
            // States 1, 2 and 3 all take the stop branch; a stored value outside 1 to 4 matches no
            // case and nothing changes.
            case 2:
            case 3:
                timerService.stopTimer();
                setState(STATE_STOP);
                view.showState(STATE_STOP, true);
                // Resets the display to the full cycle length with progress 0.
                showTime(settings.getFormattedTime(this.context), 0);
                break;
            case STATE_STOP:
                // getRemainingTime returns the full configured length, so each start counts down a
                // whole cycle.
                long remainingTime = settings.getRemainingTime(this.context);
                timerService.startTimer(remainingTime);
                setState(STATE_WORK);
                view.showState(STATE_WORK, true);
                showWorkNotification();
                break;
        }
    }

    /**
     * Called after the timer starts, so the running service is moved to the foreground with the
     * work notification.
     */
    private void showWorkNotification() {
        Notification notification = NotificationHelper.createNotification(
                context,
                R.string.notif_work_time,
                R.string.notif_stay_focus,
                false);
        timerService.showNotification(notification);
    }

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // attachListener both registers this presenter for ticks and returns the service, so
            // the static field points at the service this presenter now listens to.
            timerService = ((TimerServiceImp.LocalBinder) binder).attachListener(TimerPresenter.this);
            bound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
            // A lost connection records the stopped state in settings; timerService keeps its old
            // reference.
            setState(STATE_STOP);
        }
    };

    public void unbindTimerService() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    @Override
    public void onTick(float millisUntilFinished, float totalMillis) {
        if (tickEnabled) {
            updateProgress(millisUntilFinished, totalMillis);
        }
    }

    private void updateProgress(float millisUntilFinished, float totalMillis) {
        long seconds = (long) millisUntilFinished;
        // Maps remaining time to degrees of a circle, e.g. 750 left of 1500 gives 360 / 1500 × 750
        // = 180; a total of 0 gives 0 instead of dividing by zero.
        float progress = (totalMillis != 0) ? (360f / totalMillis) * millisUntilFinished : 0f;
        showTime(TimeUtils.formatSeconds(seconds), progress);
    }

    private void showTime(String value, float progress) {
        view.setTimerText(value);
        view.setProgress(progress);
    }

    @Override
    public void onFinish() {
    }

    public void resume() {
        // Binds again after a stop unbound the service.
        bindTimerService();
        tickEnabled = true;
        int state = settings.getState(context);
        view.showState(state, false);
    }

    public void pause() {
        // Only hides tick updates; the countdown in the service keeps running.
        tickEnabled = false;
    }

    public void setState(int state) {
        settings.setState(context, state);
    }
}
