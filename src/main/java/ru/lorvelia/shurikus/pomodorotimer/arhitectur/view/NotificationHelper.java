/*
 * Builds the timer notification, which opens MainActivity when tapped and, when its flag asks for
 * alerts, adds a sound and vibration chosen from preferences. createNotification reads the stored
 * current state and maps it to a timer mode through TimerCycle. It then passes that mode to
 * getSoundUri, which picks a sound Uri for each mode. The Notification is only returned here, and
 * the caller must post it.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v7.app.NotificationCompat;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.service.TimerCycle;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

public class NotificationHelper {
    public static Notification createNotification(Context context, @StringRes int text,
                                                  @StringRes int stringSummaryId, boolean isSilent) {
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a non-activity context.
        // CLEAR_TOP reuses a running MainActivity by closing activities above it. With request
        // code 1 and flags 0, a later call with an equal intent gets the same PendingIntent back.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);

        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_timer_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                .setContentTitle(context.getString(text))
                .setAutoCancel(true)
                .setContentText(context.getString(stringSummaryId));

        // Sound and vibration are applied only when isSilent is true; with false the notification
        // carries no alert settings from this method.
        if (isSilent) {
            int currentMode = TimerCycle.getModeForState(context, AppPreferences.getCurrentState(context));
            // With the silent-mode preference on, the sound plays through a MediaPlayer instead of
            // the notification. If MediaPlayer.create returns null because the Uri could not be
            // prepared, the notification's own sound is used as a fallback.
            if (AppPreferences.isSilentMode(context)) {
                Uri uri = getSoundUri(context, currentMode);
                MediaPlayer mp = MediaPlayer.create(context, uri);
                if (mp != null) {
                    // Released once played, so each notification frees its player.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                } else {
                    builder.setSound(getSoundUri(context, currentMode), AudioManager.STREAM_NOTIFICATION);
                }

            } else {
                builder.setSound(getSoundUri(context, currentMode), AudioManager.STREAM_NOTIFICATION);
            }

            if (AppPreferences.isVibrate(context)) {
                // The pattern alternates off and on durations in milliseconds: no initial delay,
                // then 1000 ms of vibration.
                long[] pattern = new long[]{0L, 1000L};
                builder.setVibrate(pattern);
            }
        }

        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * Mode 1 reads the work sound preference, 2 the short-break one and 3 the long-break one. Any
     * other value, for example 0, falls back to the bundled raw resource tik, addressed by an
     * android.resource Uri built from the package name.
     */
    private static Uri getSoundUri(Context context, int timerMode) {
        Uri soundUri;
        switch (timerMode) {
            case 1:
                soundUri = AppPreferences.getWorkTimeSound(context);
                break;
            case 2:
                soundUri = AppPreferences.getShortBreakSound(context);
                break;
            case 3:
                soundUri = AppPreferences.getLongBreakSound(context);
                break;
            default:
                String uriSt = "android.resource://" + context.getPackageName() + "/" + R.raw.tik;
                soundUri = Uri.parse(uriSt);
                break;
        }
        return soundUri;
    }



}
