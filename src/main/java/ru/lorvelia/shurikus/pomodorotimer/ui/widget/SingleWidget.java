/*
 * Drives a home-screen widget that shows the timer's state and lets the user start or stop the
 * timer by tapping it. The system's update callback and this provider's own broadcasts
 * ("widget_action_button" and the UPDATE action) all end in updateWidgets, which redraws every
 * placed instance from the AppPreferences current state and finish flag. A button press first
 * changes the timer through TimerService or opens billing, then redraws. States 1–3 are treated as
 * running and 4 as stopped.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.storage.BillingHelper;
import ru.lorvelia.shurikus.pomodorotimer.storage.WifiHelper;
import ru.lorvelia.shurikus.pomodorotimer.service.TimerService;
import ru.lorvelia.shurikus.pomodorotimer.service.TimerCycle;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.BillingActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.SplashActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.SilentModeToggler;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

public class SingleWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetId) {
        // A null intent carries no "time" extra, so the text falls back to the rounded work cycle
        // length.
        updateWidgets(context, null);
        super.onUpdate(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The press is handled before the redraw, so on the stop path the state 4 written by
        // stopTimer is what the redraw reads.
        if (action.equals("widget_action_button")) {
            handleButtonPress(context);
            updateWidgets(context, intent);
        } else if (action.equals("ru.lorvelia.shurikus.pomodorotimer.UPDATE")) {
            // This broadcast may carry a "time" extra, which buildWidgetText shows in place of the
            // cycle length.
            updateWidgets(context, intent);
        }

        // The base class routes standard widget broadcasts such as APPWIDGET_UPDATE to onUpdate.
        super.onReceive(context, intent);
    }

    // update all current widget UI
    private void updateWidgets(Context context, Intent intent) {
        // The state and finish flag are read once, outside the loop, so every instance shows the
        // same state.
        int currentState = AppPreferences.getCurrentState(context);

        boolean isTimerStatusFinish = AppPreferences.isTimerStatusFinish(context);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Ids are fetched here rather than passed in, so every placed instance is redrawn
        // whichever path called this.
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, SingleWidget.class));

        for (int appWidgetId : widgetIds) {

            // A new RemoteViews is built for each id, and updateAppWidget replaces that widget's
            // whole view with it.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.single_widget);

            remoteViews.setImageViewResource(
                    R.id.widget_image_view,
                    chooseIconResource(currentState, isTimerStatusFinish)
            );

            remoteViews.setInt(R.id.widget_background, "setBackgroundColor", chooseBackgroundColor(context, currentState));

            remoteViews.setTextViewText(R.id.widget_text_view, buildWidgetText(context, intent, isTimerStatusFinish));

            // Click handlers are bound again on each redraw because the replaced views would
            // otherwise lose them.
            bindClickIntents(context, appWidgetId, remoteViews);

            widgetManager.updateAppWidget(appWidgetId, remoteViews);

        }

    }

    private void handleButtonPress(Context context) {

        Intent serviceIntent = new Intent(context, TimerService.class);

        // The finish flag takes priority: any press after a finished phase starts the mode that
        // TimerCycle maps from the current state, whatever that state is.
        if (AppPreferences.isTimerStatusFinish(context)) {
            startTimer(serviceIntent, TimerCycle.getModeForState(context, AppPreferences.getCurrentState(context)), context);
            return;
        }

        // States 1–3 stop the timer and state 4 starts mode 1; any other value leaves the timer
        // unchanged.
        switch (AppPreferences.getCurrentState(context)) {
            case 1:
            case 2:
            case 3:
                stopTimer(serviceIntent, context);
                break;
            case 4:
                serviceIntent.putExtra("param_state", 1);
                startTimer(serviceIntent, 1, context);
                break;
        }

    }

    private void stopTimer(Intent serviceIntent, Context context) {

        // Writing state 4 before stopping the service lets the redraw that follows show the play
        // icon and default background.
        AppPreferences.setCurrentState(context, 4);

        // включить звук и интернет
        SilentModeToggler.apply(context, false);
        WifiHelper.setWifiEnabledIfAllowed(context, true);

        serviceIntent.putExtra("param_state", 4);
        context.stopService(serviceIntent);
        // закрываем уведомление если есть
        TimerCycle.cancelNotification(context);
    }

    private void startTimer(Intent serviceIntent, int startMode, Context context) {

        // Only purchased users reach startService; a mode outside 1–3 starts it with no
        // "param_state" extra. Others get BillingActivity if billing is available, otherwise a
        // toast.
        if (AppPreferences.isPurchased(context)) {
            switch (startMode) {
                case 1:
                    serviceIntent.putExtra("param_state", 1);
                    break;
                case 2:
                    serviceIntent.putExtra("param_state", 2);
                    break;
                case 3:
                    serviceIntent.putExtra("param_state", 3);
                    break;
            }
            context.startService(serviceIntent);

        } else {
            if (BillingHelper.isBillingAvailable(context)) {
                Intent billingIntent = new Intent(context, BillingActivity.class);
                // NEW_TASK is required because this context comes from a broadcast receiver, not
                // an activity.
                billingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(billingIntent);
            } else {
                Toast.makeText(context, "Available only in the PRO version", Toast.LENGTH_LONG).show();
            }
        }
    }

    @NonNull
    private RemoteViews bindClickIntents(Context context, int appWidgetId, RemoteViews remoteViews) {

        Intent actionIntent = new Intent(context, SingleWidget.class);
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        actionIntent.setAction("widget_action_button");
        // A tap on the icon broadcasts "widget_action_button" back to this provider, which
        // onReceive handles.
        remoteViews.setOnClickPendingIntent(R.id.widget_image_view, PendingIntent.getBroadcast(context, 0,
                actionIntent, 0));

        Intent applicationIntent = new Intent(context, SplashActivity.class);
        applicationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A tap anywhere else on the background opens SplashActivity.
        remoteViews.setOnClickPendingIntent(R.id.widget_background, PendingIntent.getActivity(context, 0,
                applicationIntent, 0));

        return remoteViews;
    }

    /**
     * Example: with the finish flag clear and a "time" extra of "12", the text is "12", a space,
     * then the text_min string; without the extra, the work cycle length rounded by TimeUtils is
     * used instead.
     */
    private String buildWidgetText(Context context, Intent intent, boolean isTimerStatusFinish) {
        String widgetText;

        if (isTimerStatusFinish) {
            widgetText = context.getString(R.string.text_go_on);
        } else {

            String cycleTime = TimeUtils.toRoundedMinutes(AppPreferences.getWorkCycleLength(context));

            String receivedTime;

            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    receivedTime = extras.getString("time");
                } else {
                    receivedTime = null;
                }
            } else {
                receivedTime = null;
            }

            if (receivedTime == null) {
                receivedTime = cycleTime;
            }

            widgetText = receivedTime + " " + context.getString(R.string.text_min);
        }

        return widgetText;
    }

    /**
     * Starts from the play icon; a finished phase shows the check icon, states 1–3 show the stop
     * icon, and state 4 or any other value keeps play.
     */
    private int chooseIconResource(int currentState, boolean isTimerStatusFinish) {
        int resource = R.drawable.ic_play_circle_filled_black_24dp;

        if (isTimerStatusFinish) {

            resource = R.drawable.ic_check_black_24dp;

        } else {

            switch (currentState) {
                case 1:
                case 2:
                case 3:
                    resource = R.drawable.ic_stop_circle_filled_black_24dp;
                    break;
            }
        }

        return resource;
    }

    /**
     * State 1 uses the work color, states 2 and 3 share the break color, and 4 or any unknown
     * value uses the default background.
     */
    private int chooseBackgroundColor(Context context, int currentState) {
        int color;
        switch (currentState) {
            case 1:
                color = ContextCompat.getColor(context, R.color.color_work);
                break;
            case 2:
            case 3:
                color = ContextCompat.getColor(context, R.color.color_break);
                break;
            case 4:
                color = ContextCompat.getColor(context, R.color.background);
                break;
            default:
                color = ContextCompat.getColor(context, R.color.background);
        }
        return color;
    }

}
