/*
 * Hosts one of four preference screens in a single activity, chosen by the integer extra "pref_id"
 * (0 timer, 1 statistic, 2 sound, 3 about), and titles the shared toolbar to match. Each fragment
 * loads its XML preference screen and fills summaries from values read through AppPreferences. The
 * timer, statistic and sound fragments also register a default-SharedPreferences listener that
 * rewrites those summaries when a watched key changes. Timer lengths are edited through
 * SetTimerDialog and the sessions-before-long-break count through an inline NumberPicker dialog.
 * Sound choices come back through onActivityResult, which stores the picked URI according to the
 * request code.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.storage.CrashReporter;
import ru.lorvelia.shurikus.pomodorotimer.ui.dialog.SetTimerDialog;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

public class TimerPrefActivity extends AppCompatActivity {
    /**
     * Left package-private because the generated binder assigns it directly; a private field would
     * break that assignment.
     */
    @Bind(R.id.pref_tool_bar)
    Toolbar toolbar;
    /**
     * Screen selector read from the launching intent. It is -1 when the extra is absent, which
     * matches no case and leaves the frame empty while the toolbar is still set up.
     */
    private int prefId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        // Must run before the switch, because every case writes to toolbar and it is null until
        // binding.
        ButterKnife.bind(this);
        if (getIntent() != null) {
            prefId = getIntent().getIntExtra("pref_id",
                    -1);
            // replace rather than add, so when the activity is recreated and the framework
            // restores the old fragment, this swaps it out instead of stacking a second copy in
            // pref_frame_layout.
            switch (prefId) {
                case 0:
                    TimerPrefFragment timerFragment = new TimerPrefFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.pref_frame_layout, timerFragment).commit();
                    toolbar.setTitle(getString(R.string.pref_title_timer));
                    break;

                case 1:
                    StatisticPrefFragment statisticPrefFragment = new StatisticPrefFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.pref_frame_layout, statisticPrefFragment).commit();
                    toolbar.setTitle(getString(R.string.pref_title_statistic));
                    break;

                case 2:
                    SoundPrefFragment soundPrefFragment = new SoundPrefFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.pref_frame_layout, soundPrefFragment).commit();
                    toolbar.setTitle(R.string.pref_title_sound_preference);
                    break;

                case 3:
                    AboutPrefFragment aboutPrefFragment = new AboutPrefFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.pref_frame_layout, aboutPrefFragment).commit();
                    toolbar.setTitle(getString(R.string.pref_title_about));
                    break;
            }
        }
        // Runs for every prefId, including values that matched no case.
        setupToolbar();
    }

    /**
     * Makes the bound toolbar the action bar, paints its title and subtitle white, and shows the
     * up arrow. The arrow is wired to onBackPressed, so it leaves this screen the same way the
     * system back key does. getSupportActionBar is non-null here because setSupportActionBar has
     * just been called.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(),
                android.R.color.white));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(getBaseContext(),
                android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Stores a sound picked in another activity. Only RESULT_OK results with a non-null data URI
     * are kept. Request code 1 goes to the work-time sound, 2 to the short break and 3 to the long
     * break; any other code is ignored. For example, requestCode 2 with a chosen URI calls
     * setShortBreakSound with that URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri selectedSoundUri = data
                .getData();
        if (selectedSoundUri == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                AppPreferences.setWorkTimeSound(this, selectedSoundUri);
                break;
            case 2:
                AppPreferences.setShortBreakSound(this, selectedSoundUri);
                break;
            case 3:
                AppPreferences.setLongBreakSound(this, selectedSoundUri);
                break;
        }
    }

    // Inner Fragments //

    public static class StatisticPrefFragment extends android.preference.PreferenceFragment {

        /**
         * Kept in a field because SharedPreferences holds registered listeners only weakly;
         * without this strong reference the listener could be garbage collected and silently stop
         * firing.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

        /**
         * addPreferencesFromResource must come first so that findPreference inside
         * updateWeekSummary can locate begin_week. The summary is filled once here and afterwards
         * kept current by the listener.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_statistic);
            updateWeekSummary();
            registerListener();
        }

        private void registerListener() {
            SharedPreferences preference = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    // Preference changes can arrive after the fragment is detached, when
                    // getResources and getString would throw, so those calls are skipped.
                    if (!isAdded()) return;
                    try {
                        // Only begin_week affects this screen; other keys in the shared file are
                        // ignored. Any exception is logged and sent to CrashReporter instead of
                        // propagating out of the callback.
                        if (key.equals("begin_week")) {
                            updateWeekSummary();
                        }
                    } catch (Exception exception) {
                        Log.e("TimerPrefActivity.class", "Exeption", exception);
                        CrashReporter.logException(exception);
                    }
                }
            };
            preference
                    .registerOnSharedPreferenceChangeListener(preferenceListener);
        }

        /**
         * Treats the stored begin-week value as a 1-based index into week_text: 1 shows the first
         * entry, 2 the second. A value of 0, or one above the array length, throws
         * ArrayIndexOutOfBoundsException, which the listener catches but onCreate does not.
         */
        private void updateWeekSummary() {
            Preference weekPref = findPreference("begin_week");
            int beginWeek = AppPreferences.getBeginWeek(getActivity());
            String[] daysWeek = getResources().getStringArray(R.array.week_text);
            weekPref.setSummary(daysWeek[beginWeek - 1]);
        }
    }

    /**
     * Shows the title of each stored sound as its preference summary and offers a reset entry. All
     * three summaries are rewritten together whenever any one of the three sound keys changes.
     */
    public static class SoundPrefFragment extends android.preference.PreferenceFragment {
        /**
         * Held strongly for the same weak-listener reason as in StatisticPrefFragment.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
        private Preference workTimePref, shortBreakPref, longBreakPref, resetDefaultPref;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_sound);

            resetDefaultPref = findPreference(getString(R.string.pref_key_reset_default));
            resetDefaultPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning true marks the click as handled. The summaries refresh only if the
                    // reset writes one of the three keys the listener watches.
                    AppPreferences.resetSounds(getActivity());
                    return true;
                }
            });

            // The three preferences must be looked up before updateSoundSummaries, which
            // dereferences each of them.
            workTimePref = findPreference(getString(R.string.pref_key_sound_work_time));

            shortBreakPref = findPreference(getString(R.string.pref_key_sound_shot_break));

            longBreakPref = findPreference(getString(R.string.pref_key_sound_long_break));

            updateSoundSummaries();
            registerListener();

        }

        private void updateSoundSummaries() {
            Uri uri;
            uri = AppPreferences.getWorkTimeSound(getActivity());
            workTimePref.setSummary(getRingtoneTitle(uri));

            uri = AppPreferences.getShortBreakSound(getActivity());
            shortBreakPref.setSummary(getRingtoneTitle(uri));

            uri = AppPreferences.getLongBreakSound(getActivity());
            longBreakPref.setSummary(getRingtoneTitle(uri));
        }

        /**
         * Any failure, including a null Ringtone from RingtoneManager, is reported and yields an
         * empty summary instead of an exception. Underscores become spaces, so a title such as
         * "Soft_Bell" shows as "Soft Bell".
         */
        private String getRingtoneTitle(Uri uri) {
            String ringtoneTitle = "";
            try {
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                ringtoneTitle = ringtone.getTitle(getActivity()).replace("_", " ");
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return ringtoneTitle;
        }

        private void registerListener() {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    // Guard needed because the key comparison below calls getString, which
                    // requires an attached activity.
                    if (!isAdded()) return;
                    try {
                        if (key.equals(getString(R.string.pref_key_sound_work_time))
                                || key.equals(getString(R.string.pref_key_sound_shot_break))
                                || key.equals(getString(R.string.pref_key_sound_long_break))) {
                            updateSoundSummaries();
                        }
                    } catch (Exception exception) {
                        Log.e("TimerPrefActivity.class", "Error ", exception);
                        CrashReporter.logException(exception);
                    }
                }
            };
            preferences
                    .registerOnSharedPreferenceChangeListener(preferenceListener);
        }

    }

    /**
     * Static screen that loads pref_about and writes a fixed version text into the summary of
     * pref_version; it registers no listener.
     */
    public static class AboutPrefFragment extends android.preference.PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_about);

            Preference myPref = findPreference("pref_version");
            myPref.setSummary("1.6.2");

        }
    }

    /**
     * Edits the three timer lengths and the number of work sessions before a long break. Summaries
     * are written at creation and rewritten by the listener when any of the four keys changes.
     */
    public static class TimerPrefFragment extends android.preference.PreferenceFragment {
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_timer);
            // Summaries are filled before the listener is attached, so the first display does not
            // depend on a change event.
            updateSummaries();
            registerListener();
            // Each length preference opens SetTimerDialog with its own code: 1 here, 2 for break
            // length and 3 for longer break length. The dialog saves the value itself; returning
            // true marks the click handled.
            getPreferenceScreen().findPreference("work_cycle_length_pref_value")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {

                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    new SetTimerDialog().createDialog(getActivity(),
                                            1).show();
                                    return true;
                                }
                            });
            getPreferenceScreen().findPreference(
                    "break_length_pref_value")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {

                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    new SetTimerDialog().createDialog(getActivity(),
                                            2).show();
                                    return true;
                                }
                            });
            getPreferenceScreen().findPreference("longer_break_length_pref_value")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {

                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    new SetTimerDialog().createDialog(getActivity(),
                                            3).show();
                                    return true;
                                }
                            });
            // The session count uses an inline NumberPicker dialog rather than SetTimerDialog.
            getPreferenceScreen().findPreference(
                    "work_sessions_long_break_pref_value")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {

                                @Override
                                public boolean onPreferenceClick(Preference preference) {

                                    RelativeLayout parent = new RelativeLayout(getActivity());

                                    final NumberPicker picker = new NumberPicker(getActivity());
                                    // Limits the choice to 1 through 50 sessions.
                                    picker.setMaxValue(50);
                                    picker.setMinValue(1);
                                    // Starts the picker at the currently stored count.
                                    picker.setValue(AppPreferences.getWorkSessionsLongBreak(getActivity()));

                                    RelativeLayout.LayoutParams params = new RelativeLayout
                                            .LayoutParams(50, 50);
                                    // center the picker horizontally in the dialog

                                    RelativeLayout.LayoutParams numPicerParams
                                            = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                    parent.setLayoutParams(params);
                                    parent.addView(picker, numPicerParams);

                                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
                                            getActivity());

                                    dlgAlert.setTitle(getString(R.string.pref_title_work_sessions_before_long_break));
                                    dlgAlert.setView(parent);
                                    // Not cancelable, so the dialog closes only through its two
                                    // buttons and a stray tap outside cannot drop the edit
                                    // silently.
                                    dlgAlert.setCancelable(false);
                                    dlgAlert.setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Saves the picker's current value only when OK is
                                                    // pressed.
                                                    AppPreferences.setWorkSessionsLongBreak(getActivity(), picker.getValue());
                                                }
                                            });

                                    dlgAlert.setNegativeButton(android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel closes the dialog without writing anything,
                                                    // so the stored count stays as it was.
                                                    dialog.cancel();
                                                }
                                            });

                                    dlgAlert.create();
                                    dlgAlert.show();

                                    return true;
                                }
                            });

        }

        /**
         * Holds its listener in preferenceListener for the weak-reference reason noted above. Only
         * the four literal keys checked below trigger a refresh; every other change in the default
         * preferences file is ignored.
         */
        private void registerListener() {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    // Stops early once the fragment is detached, because updateSummaries needs
                    // getActivity and getString.
                    if (!isAdded()) return;
                    if (key.equals("work_cycle_length_pref_value")
                            || key.equals("break_length_pref_value")
                            || key.equals("longer_break_length_pref_value")
                            || key.equals("work_sessions_long_break_pref_value")) {
                        try {
                            updateSummaries();
                        } catch (Exception exception) {
                            Log.e("TimerPrefActivity.class", "Error", exception);
                            CrashReporter.logException(exception);
                        }

                    }
                }
            };
            preferences
                    .registerOnSharedPreferenceChangeListener(preferenceListener);
        }

        /**
         * Times are formatted by TimeUtils.normalizeTimeString and the session count as a plain
         * integer. One try block covers all four summaries, so if an earlier preference lookup
         * fails, the later summaries are left unchanged and the error is logged and reported.
         */
        private void updateSummaries() {
            try {
                Preference workCycleLengthPref = findPreference(
                        getString(R.string.pref_work_cycle_length_value));
                workCycleLengthPref
                        .setSummary(TimeUtils.normalizeTimeString(
                                AppPreferences.getWorkCycleLength(getActivity())));
                Preference breatLengthPref = findPreference(getString(R.string.pref_break_length_value));
                breatLengthPref.setSummary(
                        TimeUtils.normalizeTimeString(AppPreferences.getBreakLength(getActivity())));
                Preference longBreakLengthPref = findPreference(getString(R.string
                        .pref_longer_break_length_value));
                longBreakLengthPref.setSummary(TimeUtils.normalizeTimeString(
                        AppPreferences.getLongerBreakLength(getActivity())));
                Preference workSessionsLongBreakPref = findPreference(
                        getString(R.string.pref_work_sessions_long_break_value));
                workSessionsLongBreakPref.setSummary(Integer.toString(
                        AppPreferences.getWorkSessionsLongBreak(getActivity())));
            } catch (Exception e) {
                Log.e("TimerPrefActivity.class", "Error", e);
                CrashReporter.logException(e);
            }
        }
    }
}
