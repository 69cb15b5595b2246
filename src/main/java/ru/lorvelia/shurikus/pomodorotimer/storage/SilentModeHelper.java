/*
 * Switches the ringer between silent and normal, logging any failure to CrashReporter instead of
 * throwing it.
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;

public class SilentModeHelper {

    public static void setSilentMode(Context context, boolean enabled) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 24 and up, missing notification policy access opens its settings screen. The call
        // returns without waiting for the user and goes on to change the ringer anyway.
        if (Build.VERSION.SDK_INT >= 24) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                context.startActivity(intent);
            }
        }
        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (enabled) {
                // Silent mode is applied 3 seconds later, with one 3000 ms interval so onTick has
                // nothing to do; turning it off happens at once.
                new CountDownTimer(3000, 3000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }.start();
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
