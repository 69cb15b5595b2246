/*
 * Sets up the application at startup and cleans up when it ends. onCreate records a state value
 * and, behind the BuildConfig switches, installs crash reporting, creates the analytics tracker
 * and starts listening for settings changes. It then sets up the shared database helper, which
 * onTerminate releases. Each watched preference change is sent through EventTracker as an event
 * with a category label; any failure while sending goes to CrashReporter.
 */
package ru.lorvelia.shurikus.pomodorotimer;

import a.a.a.a.c;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.i;

import ru.lorvelia.shurikus.pomodorotimer.db.DatabaseHelperHolder;
import ru.lorvelia.shurikus.pomodorotimer.storage.CrashReporter;
import ru.lorvelia.shurikus.pomodorotimer.storage.EventTracker;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

public class MyApplication extends Application {

    private i tracker;
    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly, and
     * without a strong reference the listener could be garbage-collected and stop firing.
     */
    static private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    @Override
    public void onCreate() {
        // The state is written before super.onCreate, and the same value is written again in
        // onTerminate.
        AppPreferences.setCurrentState(this.getApplicationContext(), 4);
        super.onCreate();

        if (BuildConfig.CRASH_REPORTING_ENABLED) {
            c.a(this, new Crashlytics());
        }

        if (BuildConfig.ANALYTICS_ENABLED) {
            // The tracker is created before the listener is registered, because the listener reads
            // the tracker field directly rather than through getTracker.
            getTracker();
            registerPreferenceListener();
        }

        DatabaseHelperHolder.init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        DatabaseHelperHolder.release();
        AppPreferences.setCurrentState(this.getBaseContext(), 4);
        super.onTerminate();
    }

    /**
     * Synchronized lazy creation, so concurrent callers share one instance, and the three switches
     * are set only once, at creation.
     */
    synchronized public i getTracker() {
        if (tracker == null) {
            tracker = e.a(this).a("UA-00000000-0");
            tracker.a(true);
            tracker.c(true);
            tracker.b(true);
        }
        return tracker;
    }

    private void registerPreferenceListener() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                try {
                    // Durations are stored as strings and the session count as an int, so their
                    // value is sent as stored; toggles are read as booleans. Sound keys send only
                    // the key name.
                    if (key.equals("work_cycle_length_pref_value")
                            || key.equals("break_length_pref_value")
                            || key.equals("longer_break_length_pref_value")
                            || key.equals("work_sessions_long_break_pref_value")) {
                        // getAll().get(key) returns the stored object whatever its type; for
                        // example, a stored "25" produces "work_cycle_length_pref_value=25".
                        EventTracker.sendEvent(tracker, "Action", "Timer change",
                                key + "=" + prefs.getAll().get(key));

                    } else if (key.equals("continuous_mode")) {
                        EventTracker.sendEvent(tracker, "Action", "Timer change",
                                key + "=" + prefs.getBoolean(key, false));

                    } else if (key.equals("key_screen_on")) {
                        EventTracker.sendEvent(tracker, "Action", "Timer change",
                                key + "=" + prefs.getBoolean(key, false));

                    } else if (key.equals("begin_week")) {
                        EventTracker.sendEvent(tracker, "Action", "Statistic change",
                                key + "=" + prefs.getString(key, ""));

                    } else if (key.equals(getString(R.string.pref_key_sound_work_time))
                            || key.equals(getString(R.string.pref_key_sound_shot_break))
                            || key.equals(getString(R.string.pref_key_sound_long_break))) {
                        EventTracker.sendEvent(tracker, "Action", "Sound change", key);

                    } else if (key.equals("key_play_ticking")) {
                        EventTracker.sendEvent(tracker, "Action", "Sound change",
                                key + "=" + prefs.getBoolean(key, false));
                    }
                } catch (Exception ex) {
                    // Any exception from reading a value or sending the event is logged here, so
                    // it is not passed on to the code that changed the preference.
                    CrashReporter.logException(ex);
                }
            }
        };
        p.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }
}
