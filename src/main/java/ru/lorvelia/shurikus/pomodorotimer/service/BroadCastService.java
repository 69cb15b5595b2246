/*
 * Re-broadcasts the action of each incoming intent to the app's widgets 1.5 seconds after it
 * arrives, but only when at least one SingleWidget instance is placed. The "time" extra is copied
 * over when present; otherwise a bare action is sent. The work runs on the IntentService worker
 * thread, so the sleep does not block the main thread.
 */
package ru.lorvelia.shurikus.pomodorotimer.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import ru.lorvelia.shurikus.pomodorotimer.storage.CrashReporter;
import ru.lorvelia.shurikus.pomodorotimer.ui.widget.SingleWidget;

public class BroadCastService extends IntentService {

    public BroadCastService() {
        super("BroadCastService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Widget ids are read before the pause, so a widget added during it is not counted.
        int[] allWidgetIds = AppWidgetManager
                .getInstance(this)
                .getAppWidgetIds(new ComponentName(this, SingleWidget.class));
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted sleep is logged, and the broadcast still goes out.
            CrashReporter.logException(e);
        }
        if (allWidgetIds.length > 0 && intent != null) {
            String action = intent.getAction();
            String time = intent.getStringExtra("time");
            if (time != null) {
                sendBroadcastActionWithTime(action, time);
            } else {
                sendBroadcastAction(action);
            }
        }
    }

    private void sendBroadcastAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    private void sendBroadcastActionWithTime(String action, String time) {
        Intent intent = new Intent(action);
        intent.putExtra("time", time);
        sendBroadcast(intent);
    }

}
