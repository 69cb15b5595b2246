/*
 * Handles notification button broadcasts, but only for purchased users. Others get a toast and,
 * when billing is available, are sent to the purchase screen. A stop action resets the stored
 * state, restores silent mode and Wi-Fi through their helpers, stops the timer service, removes
 * the notification and posts an event. A next action restarts the service with the mode that
 * follows the current state, then posts an event.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.squareup.otto.Produce;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.events.SharedHolder;
import ru.lorvelia.shurikus.pomodorotimer.events.Text;
import ru.lorvelia.shurikus.pomodorotimer.service.TimerCycle;
import ru.lorvelia.shurikus.pomodorotimer.service.TimerService;
import ru.lorvelia.shurikus.pomodorotimer.storage.BillingHelper;
import ru.lorvelia.shurikus.pomodorotimer.storage.WifiHelper;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.BillingActivity;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferences.isPurchased(context)) {
            handleAction(context, intent);
        } else {
            Toast.makeText(context, R.string.msg_available_pro, Toast.LENGTH_LONG).show();
            if (BillingHelper.isBillingAvailable(context)) {
                Intent i = new Intent(context, BillingActivity.class);
                // Needed because a receiver's context is not an activity, and starting an activity
                // from it requires a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }

        }
    }

    private void handleAction(Context context, Intent intent) {

        String action = intent.getAction();

        if ("STOP_ACTION".equals(action)) {

            // Resets the stored state before the service stops, so the service and UI see the same
            // value.
            AppPreferences.setCurrentState(context, 4);
            AppPreferences.setTimerStatusFinish(context, false);

            // Passing false turns silent mode off, but only when the user enabled that feature;
            // the Wi-Fi helper is likewise asked to switch Wi-Fi back on.
            SilentModeToggler.apply(context, false);
            WifiHelper.setWifiEnabledIfAllowed(context, true);

            Intent finishIntent = new Intent(context, TimerService.class);
            finishIntent.putExtra("param_state", 4);
            context.stopService(finishIntent);


            TimerCycle.cancelNotification(context);

            SharedHolder.getInstance().post(produceTimerActionEvent("STOP_ACTION"));

        } else if ("NEXT_ACTION".equals(action)) {

            Intent nextIntent = new Intent(context, TimerService.class);

            // Modes 1 to 3 become the param_state extra. Any other mode starts the service with no
            // param_state.
            switch (TimerCycle.getModeForState(context, AppPreferences.getCurrentState(context))) {
                case 1:
                    nextIntent.putExtra("param_state", 1);
                    break;
                case 2:
                    nextIntent.putExtra("param_state", 2);
                    break;
                case 3:
                    nextIntent.putExtra("param_state", 3);
                    break;
            }
            context.startService(nextIntent);

            SharedHolder.getInstance().post(produceTimerActionEvent("NEXT_ACTION"));
        }

    }

    @Produce
    public Text produceTimerActionEvent(String message) {
        return new Text(message);
    }
}
