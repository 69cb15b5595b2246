/*
 * Exercises the settings tab of MainActivity and the pages that TimerPrefActivity shows for a
 * "pref_id" extra, reading results back through AppPreferences. Every activity built through open
 * is kept in opened and closed after the test, so a test can open several screens at once.
 * Preference clicks call the preference's own click listener, and both click and press idle the
 * main looper so that dialogs and the effects of their buttons exist before the checks. The last
 * test counts the analytics hits that the application's tracker records when a timer length or the
 * session count changes.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lorvelia.shurikus.pomodorotimer.TestHost.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.lorvelia.shurikus.pomodorotimer.MyApplication;
import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.TestHost;
import ru.lorvelia.shurikus.pomodorotimer.events.Marker;
import ru.lorvelia.shurikus.pomodorotimer.events.SharedHolder;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.BillingActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.TimerPrefActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

/** The settings tab, the timer, sound and about pages, the length dialogs and their analytics. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds each controller built by open, in build order, so close can tear all of them down even
     * if a test fails midway.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            TestHost.close(controller);
        }
    }

    /**
     * Runs the full setup before returning the activity, so its views and fragments are in place.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The id picks the page: 0 timer, 1 statistic, 2 sound, 3 about, matching the toolbar titles
     * checked in the first test; the page is the fragment held in pref_frame_layout.
     */
    private PreferenceFragment page(int prefId) {
        TimerPrefActivity activity = open(TimerPrefActivity.class,
                new Intent(app, TimerPrefActivity.class).putExtra("pref_id", prefId));
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_frame_layout);
    }

    /**
     * The app's listener is called directly, skipping the preference's own click path; a
     * preference without a listener makes this throw a NullPointerException.
     */
    private void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * String.valueOf turns a null summary into the text "null" instead of throwing, so a missing
     * summary fails as a wrong value.
     */
    private String summary(PreferenceFragment page, String key) {
        return String.valueOf(page.findPreference(key).getSummary());
    }

    @Test
    public void theSettingsListOpensEachPageOrTheGiftScreen() {
        MainActivity main = open(MainActivity.class, null);
        SettingsFragment settings = fragment(main, SettingsFragment.class);
        ListView list = settings.prefListView;
        // Four page entries plus the gift entry at position 4.
        assertEquals(5, list.getAdapter().getCount());
        String[] titles = {"Timer", "Statistic", "Sound", "About"};
        for (int i = 0; i < 4; i++) {
            // For positions 0 to 3 the started intent must carry pref_id equal to the position; it
            // is then opened to check the page title in the toolbar.
            list.performItemClick(null, i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(i, intent.getIntExtra("pref_id", -1));
            Toolbar toolbar = (Toolbar) open(TimerPrefActivity.class, intent).findViewById(R.id.pref_tool_bar);
            assertEquals(titles[i], toolbar.getTitle().toString());
        }

        // With no active network the gift entry only shows a toast and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        list.performItemClick(null, 4, 4);
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The tab repaints on a Marker event from the current state in preferences, so state 2
        // must turn its background to the break colour.
        AppPreferences.setCurrentState(app, 2);
        SharedHolder.getInstance().post(new Marker());
        assertEquals(ContextCompat.getColor(app, R.color.color_break),
                ((ColorDrawable) settings.prefBackground.getBackground()).getColor());
    }

    @Test
    public void theGiftEntryOpensBillingWhenOnline() {
        MainActivity main = open(MainActivity.class, null);
        // With the network Robolectric provides by default, the gift entry starts BillingActivity.
        fragment(main, SettingsFragment.class).prefListView.performItemClick(null, 4, 4);
        assertEquals(BillingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLengthDialogsStoreWhatIsChosen() {
        // MainActivity stays open so the timer view can be checked to follow a length change made
        // on the settings page.
        MainActivity main = open(MainActivity.class, null);
        PreferenceFragment timer = page(0);
        // Summaries show mm:ss, while the store keeps h:m:s without padding, as "0:45:0" below.
        assertEquals("25:00", summary(timer, "work_cycle_length_pref_value"));
        assertEquals("05:00", summary(timer, "break_length_pref_value"));
        assertEquals("15:00", summary(timer, "longer_break_length_pref_value"));
        assertEquals("4", summary(timer, "work_sessions_long_break_pref_value"));

        click(timer.findPreference("work_cycle_length_pref_value"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker hours = (NumberPicker) dialog.findViewById(R.id.hour_number_picker);
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.min_number_picker);
        NumberPicker seconds = (NumberPicker) dialog.findViewById(R.id.sec_number_picker);
        assertEquals(0, hours.getValue());
        assertEquals(25, minutes.getValue());
        assertEquals(0, seconds.getValue());
        // Choosing 45 minutes stores "0:45:0", shows "45:00" and updates the text of the timer
        // view in MainActivity.
        minutes.setValue(45);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0:45:0", AppPreferences.getWorkCycleLength(app));
        assertEquals("45:00", summary(timer, "work_cycle_length_pref_value"));
        assertEquals("45:00", ReflectionHelpers.getField(main.findViewById(R.id.tomotoroTimer), "timerText"));

        click(timer.findPreference("break_length_pref_value"));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.min_number_picker)).setValue(0);
        // The negative button discards the change: 0 was picked but "0:5:0" stays stored, and the
        // reopened dialog starts at 5.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0:5:0", AppPreferences.getBreakLength(app));
        click(timer.findPreference("break_length_pref_value"));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, ((NumberPicker) dialog.findViewById(R.id.min_number_picker)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.min_number_picker)).setValue(0);
        // A length of all zeros is stored as one second, "0:0:1", and shown as "00:01".
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0:0:1", AppPreferences.getBreakLength(app));
        assertEquals("00:01", summary(timer, "break_length_pref_value"));

        click(timer.findPreference("work_sessions_long_break_pref_value"));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The session-count picker has no id of its own and is reached as the first child of the
        // first child of the dialog's custom panel; it runs from 1 to 50 and starts at the stored
        // 4.
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        NumberPicker picker = (NumberPicker) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        assertEquals(1, picker.getMinValue());
        assertEquals(50, picker.getMaxValue());
        assertEquals(4, picker.getValue());
        picker.setValue(6);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, AppPreferences.getWorkSessionsLongBreak(app));
        assertEquals("6", summary(timer, "work_sessions_long_break_pref_value"));

        String[] switches = {"continuous_mode", "key_open_main_screen", "key_notif_priority_max",
                "key_screen_on", "key_silent_mode", "disable_wi_fi"};
        // Each switch is flipped from its stored value; the checks below follow from the defaults:
        // continuous mode, keep screen on, silent mode and Wi-Fi off start false, opening the main
        // screen and max notification priority start true.
        for (String key : switches) {
            TwoStatePreference toggle = (TwoStatePreference) timer.findPreference(key);
            toggle.setChecked(!toggle.isChecked());
        }
        assertTrue(AppPreferences.isContinuousMode(app));
        assertFalse(AppPreferences.isOpenMainScreen(app));
        assertFalse(AppPreferences.isNotificationPriorityMax(app));
        assertTrue(AppPreferences.isScreenOn(app));
        assertTrue(AppPreferences.isSilentMode(app));
        assertTrue(AppPreferences.isWifiDisabled(app));
    }

    @Test
    public void theSoundPageShowsPicksAndResetsTheSounds() {
        // The device's sounds, which the ringtone titles are read from.
        String picked = "content://media/internal/audio/media/Soft_Bell";
        // Both the default work sound and the picked URI get a media entry of 1000 ms with no
        // preparation delay, so the media player shadow can open either.
        for (String sound : new String[] {getString(R.string.pref_def_sound_work_time), picked}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        TimerPrefActivity activity = open(TimerPrefActivity.class,
                new Intent(app, TimerPrefActivity.class).putExtra("pref_id", 2));
        PreferenceFragment sound = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.pref_frame_layout);
        String work = getString(R.string.pref_key_sound_work_time);
        String defaultTitle = summary(sound, work);
        assertFalse(defaultTitle.isEmpty());

        // Feeds the picker result straight to the activity with request code 1; the URI is stored
        // and its title becomes the summary.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        assertEquals(picked, AppPreferences.getWorkTimeSound(app).toString());
        assertEquals("Soft Bell", summary(sound, work));

        // Reset puts back the default URI, and the summary returns to the title read at first.
        click(sound.findPreference(getString(R.string.pref_key_reset_default)));
        assertEquals(getString(R.string.pref_def_sound_work_time), AppPreferences.getWorkTimeSound(app).toString());
        assertEquals(defaultTitle, summary(sound, work));

        ((TwoStatePreference) sound.findPreference("key_play_ticking")).setChecked(true);
        ((TwoStatePreference) sound.findPreference("key_vibrate")).setChecked(true);
        assertTrue(AppPreferences.isPlayTicking(app));
        assertTrue(AppPreferences.isVibrate(app));
    }

    /**
     * Shorthand for resource strings, used for the sound page's keys and the default sound.
     */
    private String getString(int id) {
        return app.getString(id);
    }

    @Test
    public void theAboutPageShowsTheVersion() {
        assertEquals("1.6.2", summary(page(3), "pref_version"));
    }

    @Test
    public void aChangedLengthOrSessionCountSendsOneAnalyticsEvent() {
        // The tracker keeps every sent hit in sentHits; clearing it first leaves only the hits
        // caused by this test.
        List<Map<String, String>> hits = ((MyApplication) app).getTracker().sentHits;
        hits.clear();
        // Writing through the default shared preferences, with no AppPreferences setter involved,
        // still yields exactly one hit, with the label in the form key=value.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("work_cycle_length_pref_value", "0:30:0").commit();
        assertEquals(1, hits.size());
        assertEquals("Timer change", hits.get(0).get("action"));
        assertEquals("work_cycle_length_pref_value=0:30:0", hits.get(0).get("label"));

        // A change through AppPreferences adds one more hit, so each change is counted once.
        AppPreferences.setWorkSessionsLongBreak(app, 6);
        assertEquals(2, hits.size());
        assertEquals("work_sessions_long_break_pref_value=6", hits.get(1).get("label"));
    }
}
