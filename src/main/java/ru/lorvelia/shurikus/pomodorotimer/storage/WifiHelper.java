/*
 * Turns Wi-Fi on or off through WifiManager, but only when the AppPreferences isWifiDisabled
 * setting is true; otherwise nothing changes.
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import android.content.Context;
import android.net.wifi.WifiManager;

import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

public class WifiHelper {

    private static void applyWifiState(Context context, boolean enabled) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Failures from the system call are logged to CrashReporter and swallowed.
            wifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static void setWifiEnabledIfAllowed(Context context, boolean enabled) {
        if (AppPreferences.isWifiDisabled(context)) {
            applyWifiState(context, enabled);
        }
    }
}
