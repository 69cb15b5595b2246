/*
 * Runs the whole countdown path in MainActivity. A fab click sends TimerService a start intent,
 * runStartedTimerService plays the system's part by delivering that intent to one reused
 * ServiceController, and ticks come back to the dial, the text and the tab. Frames are paused and
 * time passes only through idle, so every assertion sees a known number of seconds. Tests that
 * stop the service destroy it and null the field. The @After lets one more second pass, destroys
 * any service still held and closes the activity through TestHost.
 */
package ru.lorvelia.shurikus.pomodorotimer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lorvelia.shurikus.pomodorotimer.TestHost.idle;
import static ru.lorvelia.shurikus.pomodorotimer.TestHost.nextStartedService;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.TestHost;
import ru.lorvelia.shurikus.pomodorotimer.db.DatabaseHelperHolder;
import ru.lorvelia.shurikus.pomodorotimer.model.Pomodoro;
import ru.lorvelia.shurikus.pomodorotimer.storage.SoundPlayer;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.BillingActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.timer.PomodoroTimer;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

/**
 * The timer, from the timer tab's button through TimerService, ServicePresenter and
 * CountDownController back to the tab over the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ServiceController<TimerService> service;

    @Before
    public void openTimerTab() {
        // Frames run only as the test lets time pass, as on a device; unpaused, Robolectric runs
        // each dial animation to its end at once and moves the clock with it.
        ShadowChoreographer.setPaused(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the activity's startup posts and binds run before a test begins.
        idle(100);
    }

    @After
    public void close() {
        // Runs one more second of posted work before the service and the activity go away.
        idle(1000);
        if (service != null) {
            service.destroy();
        }
        TestHost.close(main);
    }

    private void setSwitch(String key, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
    }

    private void pressFab() {
        main.get().findViewById(R.id.fab).performClick();
        // 50 ms lets the click's posted work run and its intents go out.
        idle(50);
    }

    /** Hands TimerService the intent the app sent, as the system would; returns its state. */
    private int runStartedTimerService() {
        // Skips intents for other services, such as BroadCastService; the caller must have caused
        // a start, or the intent is null and getIntExtra fails.
        Intent intent = nextStartedService(TimerService.class);
        if (service == null) {
            // Built once and then reused, so later starts reach the same running service, as
            // further onStartCommand calls would on a device.
            service = Robolectric.buildService(TimerService.class, intent).create();
        }
        // Every delivery uses flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
        // The mode the app asked for, from param_state; 0 when the extra is missing.
        return intent.getIntExtra("param_state", 0);
    }

    private void startWork() {
        pressFab();
        // State 1 is the one these tests read as work, shown with the Work time notification.
        assertEquals(1, runStartedTimerService());
    }

    private Notification foregroundNotification() {
        // The service's foreground notification uses id 1, the same id assertStoppedView expects
        // to be gone.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private String timerText() {
        return ReflectionHelpers.getField(main.get().findViewById(R.id.tomotoroTimer), "timerText");
    }

    /** The dial's value once its current animation has run to its end. */
    private float dial() {
        PomodoroTimer timer = (PomodoroTimer) main.get().findViewById(R.id.tomotoroTimer);
        ReflectionHelpers.<ValueAnimator>getField(timer, "animator").end();
        return ReflectionHelpers.<Float>getField(timer, "progress");
    }

    private int fabIcon() {
        ImageView fab = (ImageView) main.get().findViewById(R.id.fab);
        // Compares the resource id the drawable was inflated from, which Robolectric records.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    private int tabColour() {
        return ((ColorDrawable) main.get().getTabLayout().getBackground()).getColor();
    }

    /** Checks the finish dialog's title and presses one of its buttons. */
    private void answerFinishDialog(String title, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // The title view of the support AlertDialog, looked up by the appcompat id.
        TextView shown = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(title, shown.getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        // Lets the button's handler send its intents before the caller checks for them.
        idle(50);
    }

    private void assertStoppedView() {
        // The stopped screen: state 4, no finish flag, notification 1 gone, the work length shown,
        // an empty dial and the play icon.
        assertEquals(4, AppPreferences.getCurrentState(app));
        assertFalse(AppPreferences.isTimerStatusFinish(app));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1));
        assertEquals(TimeUtils.normalizeTimeString(AppPreferences.getWorkCycleLength(app)), timerText());
        assertEquals(0f, dial(), 0.01f);
        assertEquals(R.drawable.ic_play_arrow_24dp, fabIcon());
    }

    @Test
    public void startingAWorkPeriodShowsItsNotificationAndColours() {
        startWork();

        assertEquals(1, AppPreferences.getCurrentState(app));
        Notification notification = foregroundNotification();
        assertEquals("Work time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop (PRO)", notification.actions[0].title.toString());
        assertEquals(R.layout.notification, notification.contentView.getLayoutId());
        assertEquals(ContextCompat.getColor(app, R.color.color_work), tabColour());
        assertEquals(R.drawable.ic_stop_24dp, fabIcon());
    }

    @Test
    public void ticksShowTheTimeLeftAndEachWholeMinuteRefreshesTheNotification() {
        // 0:1:2 gives a 62 s period, as the dial value below assumes: one second later 61 s are
        // left, 01:01, and 360 / 62 * 61 ≈ 354.19 degrees.
        AppPreferences.setWorkCycleLength(app, "0:1:2");
        setSwitch("key_play_ticking", true);
        startWork();
        SoundPool sounds = ReflectionHelpers.getField(SoundPlayer.getInstance(), "soundPool");
        // Marks the tick sound as loaded in the shadow pool; after the next tick the test expects
        // it to have been played.
        shadowOf(sounds).notifyResourceLoaded(R.raw.tik, true);
        idle(1000);
        assertEquals("01:01", timerText());
        assertEquals(360f / 62 * 61, dial(), 0.01f);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.tik));

        // Three seconds in, the countdown has passed 60 s left, the whole-minute mark, which
        // refreshes the notification text and sends BroadCastService a time of 1.
        idle(2000);
        assertEquals("Stay focused: 1 min left",
                foregroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent update;
        // BroadCastService also receives intents without a time extra, so they are skipped until
        // one carries it.
        do {
            update = nextStartedService(BroadCastService.class);
        } while (update.getStringExtra("time") == null);
        assertEquals("ru.lorvelia.shurikus.pomodorotimer.UPDATE", update.getAction());
        assertEquals("1", update.getStringExtra("time"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDialIsDrawnInTheMiddleOfAPaddedWideBox() {
        PomodoroTimer timer = (PomodoroTimer) main.get().findViewById(R.id.tomotoroTimer);
        // 440 by 220 with 20 and 10 of padding leaves a 400 by 200 content box centred at (220,
        // 110); (220, 75) lies 35 px above that centre.
        timer.setPadding(20, 10, 20, 10);
        timer.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        timer.layout(0, 0, 440, 220);
        Bitmap bitmap = Bitmap.createBitmap(440, 220, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes the canvas really paint, so getPixel reads the colour that
        // was drawn.
        timer.draw(new Canvas(bitmap));
        // Inside the centre disc, above the time: the disc's colour.
        assertEquals(ContextCompat.getColor(app, R.color.def_color_background_center), bitmap.getPixel(220, 75));
    }

    @Test
    public void theButtonStopsARunningPeriod() {
        startWork();
        idle(1000);

        pressFab();
        // The button stops the service with stopService, which Robolectric records; the test then
        // destroys the controller itself, as the system would.
        assertEquals(TimerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying it here and nulling the field keeps the @After from destroying it again.
        service.destroy();
        service = null;
        idle(1000);
        assertStoppedView();
    }

    @Test
    public void aPeriodEndSavesItAndAsksForTheNextMode() throws Exception {
        // Two-second work and break periods, with a long break after every second work period.
        AppPreferences.setWorkCycleLength(app, "0:0:2");
        AppPreferences.setBreakLength(app, "0:0:2");
        AppPreferences.setWorkSessionsLongBreak(app, 2);
        startWork();
        shadowOf(app).clearNextStartedActivities();
        // Two seconds run the whole work period, so its end is saved and the finish dialog is
        // showing.
        idle(2000);

        // Exactly one row, for the work period that just ended.
        List<Pomodoro> rows = DatabaseHelperHolder.getInstance().getPomodoroDao().queryForAll();
        assertEquals(1, rows.size());
        DateTime finish = new DateTime(rows.get(0).getTimeFinish());
        assertFalse(rows.get(0).getTimeFinish().before(rows.get(0).getTimeStart()));
        assertEquals(1, DatabaseHelperHolder.getInstance().getPomodoroDao()
                .countByWeekDay(finish.minusDays(1), finish.plusDays(1), finish.getDayOfWeek()));
        assertEquals(1, DatabaseHelperHolder.getInstance().getPomodoroDao()
                .countByHour(finish.minusDays(1), finish.plusDays(1), finish.getHourOfDay()));
        // The counter reads 2 after one finished work period, and 1 after the long break is
        // declined at the end.
        assertEquals(2, AppPreferences.getCounterTimer(app));
        assertTrue(AppPreferences.isTimerStatusFinish(app));
        Notification done = foregroundNotification();
        assertEquals("Done", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Continue (PRO)", done.actions[1].title.toString());
        // The period's end brings MainActivity forward with a start intent.
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The last intent BroadCastService received carries the UPDATE action.
        assertEquals("ru.lorvelia.shurikus.pomodorotimer.UPDATE", lastBroadcastServiceAction());

        // Work, then a short break, then work again: the second work period earns the long break.
        answerFinishDialog("Short break", DialogInterface.BUTTON_POSITIVE);
        // Accepting the dialog starts the break, so TimerService is asked for state 2.
        assertEquals(2, runStartedTimerService());
        idle(2000);
        answerFinishDialog("Work time", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, runStartedTimerService());
        idle(2000);
        // Declining the long break stops the service, and the screen returns to its stopped form.
        answerFinishDialog("Long break", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, AppPreferences.getCounterTimer(app));
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        service = null;
        assertStoppedView();
    }

    private String lastBroadcastServiceAction() {
        // Drains every queued BroadCastService intent and keeps the last action; null when none
        // was sent.
        String action = null;
        Intent intent;
        while ((intent = nextStartedService(BroadCastService.class)) != null) {
            action = intent.getAction();
        }
        return action;
    }

    @Test
    public void continuousModeStartsTheNextModeAtOnce() {
        AppPreferences.setWorkCycleLength(app, "0:0:2");
        // With continuous_mode on, the end of work starts the short break at once, with no dialog,
        // and puts the break's sound on its notification.
        setSwitch("continuous_mode", true);
        startWork();
        idle(2000);

        assertEquals(2, AppPreferences.getCurrentState(app));
        Notification next = foregroundNotification();
        assertEquals("Short break", next.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppPreferences.getShortBreakSound(app), next.sound);
        assertNull(ShadowDialog.getLatestDialog());
        // The break colour is checked after another second of ticks.
        idle(1000);
        assertEquals(ContextCompat.getColor(app, R.color.color_break), tabColour());
    }

    @Test
    public void notificationActionsNeedAPurchase() throws Exception {
        // Three-second work, longer than the steps before the Next, so the action arrives in the
        // middle of the period.
        AppPreferences.setWorkCycleLength(app, "0:0:3");
        startWork();
        // Without a purchase, NEXT_ACTION shows a toast, opens BillingActivity and starts no new
        // period.
        app.sendBroadcast(new Intent("NEXT_ACTION"));
        idle(50);
        assertEquals("Available only in the PRO version", ShadowToast.getTextOfLatestToast());
        assertEquals(BillingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(nextStartedService(TimerService.class));

        // With the purchase flag set, the same broadcast starts a short break, state 2.
        AppPreferences.setPurchased(app, true);
        app.sendBroadcast(new Intent("NEXT_ACTION"));
        idle(50);
        assertEquals(2, runStartedTimerService());
        // The work countdown that Next replaced is cancelled: its end saves no period.
        idle(3000);
        // Three seconds is when the replaced work countdown would have ended, yet the table is
        // empty and the state is still 2.
        assertEquals(0, DatabaseHelperHolder.getInstance().getPomodoroDao().countOf());
        assertEquals(2, AppPreferences.getCurrentState(app));

        // STOP_ACTION stops TimerService through stopService, as the button does.
        app.sendBroadcast(new Intent("STOP_ACTION"));
        idle(50);
        assertEquals(TimerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertStoppedView();
    }

    @Test
    public void workSideEffectsFollowTheirSwitches() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Grants notification policy access up front, so a change of ringer mode is not refused.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // Five-second work: the ringer is checked at 3 s and the finish comes at 5 s.
        AppPreferences.setWorkCycleLength(app, "0:0:5");

        // Switches off (priority max is on by default): nothing is touched.
        setSwitch("key_notif_priority_max", false);
        startWork();
        idle(3000);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(wifi.isWifiEnabled());
        // With the max-priority switch off, the notification keeps the default priority.
        assertEquals(Notification.PRIORITY_DEFAULT, foregroundNotification().priority);
        idle(2000);
        // At the finish no vibration pattern is set while key_vibrate is off, and the window has
        // no keep-screen-on flag.
        assertNull(foregroundNotification().vibrate);
        assertEquals(0, main.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Declining the break ends this first run before the switches are turned on.
        answerFinishDialog("Short break", DialogInterface.BUTTON_NEGATIVE);
        service.destroy();
        service = null;

        setSwitch("key_silent_mode", true);
        setSwitch("disable_wi_fi", true);
        setSwitch("key_vibrate", true);
        setSwitch("key_notif_priority_max", true);
        setSwitch("key_screen_on", true);
        // Pausing and resuming makes the activity read key_screen_on again and set the
        // keep-screen-on flag.
        main.pause().resume();
        assertTrue((main.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        startWork();
        // Wi-Fi goes off as soon as work starts, and the notification now has maximum priority.
        assertFalse(wifi.isWifiEnabled());
        assertEquals(Notification.PRIORITY_MAX, foregroundNotification().priority);
        idle(3000);
        // The ringer is silent during the period, back to normal at the finish, and the done
        // notification carries the {0, 1000} vibration.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        idle(2000);
        assertArrayEquals(new long[] {0, 1000}, foregroundNotification().vibrate);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        answerFinishDialog("Short break", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, runStartedTimerService());
        // Starting the break turns Wi-Fi back on.
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void aSystemRestartResumesOnlyAFinishedPeriod() {
        // Built with no intent; onStartCommand is then called with null, the form the system uses
        // when it restarts a service.
        service = Robolectric.buildService(TimerService.class).create();
        AppPreferences.setCurrentState(app, 1);
        // A work state without the finish flag: nothing is put in the foreground.
        service.get().onStartCommand(null, 0, 1);
        assertNull(shadowOf(service.get()).getLastForegroundNotification());

        AppPreferences.setTimerStatusFinish(app, true);
        // With the finish flag set, the restart starts work again: the Work time notification,
        // state 1, and the flag cleared.
        service.get().onStartCommand(null, 0, 2);
        assertEquals("Work time", foregroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, AppPreferences.getCurrentState(app));
        assertFalse(AppPreferences.isTimerStatusFinish(app));
    }
}
