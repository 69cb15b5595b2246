/*
 * Opens TimerFragmentView in MainActivity over a real TimerServiceImp whose binder Robolectric
 * hands to any bind for it. The tests then press the floating button and check the state, icon,
 * tab colour, notification, countdown text and dial. Main-thread time moves only through idle, so
 * each check sees exactly the ticks that time allowed. One test clears the presenter's static
 * service first to see a tap that comes before the connection. Another calls NotificationHelper
 * directly under different states and switches.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lorvelia.shurikus.pomodorotimer.TestHost.idle;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.TestHost;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.service.TimerServiceImp;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.timer.TimerPresenter;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

/** The arhitectur timer screen over its bound TimerServiceImp, and NotificationHelper. */
@RunWith(RobolectricTestRunner.class)
public class TimerFragmentViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ServiceController<TimerServiceImp> service;

    @After
    public void close() {
        // Null when the test only used NotificationHelper.
        if (main != null) {
            TestHost.close(main);
        }
    }

    private String text(TimerFragmentView view) {
        return ReflectionHelpers.getField(view.pomodoroTimer, "timerText");
    }

    private float dial(TimerFragmentView view) {
        // Ending the animator first puts progress at its target, so the value does not depend on
        // how many frames ran.
        ReflectionHelpers.<ValueAnimator>getField(view.pomodoroTimer, "animator").end();
        return ReflectionHelpers.<Float>getField(view.pomodoroTimer, "progress");
    }

    /** Opens the screen in MainActivity, over a TimerServiceImp that binding hands out. */
    private TimerFragmentView openScreen() {
        // Only create runs; the service is not started here and serves to hand out its binder.
        service = Robolectric.buildService(TimerServiceImp.class).create();
        // From now on, a bindService for this component connects with that binder, as the system
        // would after binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerServiceImp.class),
                service.get().onBind(new Intent(app, TimerServiceImp.class)));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TimerFragmentView view = new TimerFragmentView();
        // commitNow attaches the fragment synchronously, so its fab and timer view exist when this
        // returns.
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, view).commitNow();
        return view;
    }

    @Test
    public void theScreenRunsAndStopsTheBoundCountdown() {
        // Frames wait for the test clock, so the dial animation and the first tick follow idle
        // calls.
        ShadowChoreographer.setPaused(true);
        TimerFragmentView view = openScreen();
        // Lets the bind connection reach the presenter before the tap.
        idle(100);

        view.fab.performClick();
        idle(50);
        // State 1 goes with the Work time notification and the stop icon checked below.
        assertEquals(1, AppPreferences.getCurrentState(app));
        assertEquals(R.drawable.ic_stop_24dp, shadowOf(view.fab.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(app, R.color.color_work),
                ((ColorDrawable) main.get().getTabLayout().getBackground()).getColor());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Work time", notification.extras.getString(Notification.EXTRA_TITLE));

        // The first tick waits for the frame after the click, a few milliseconds into the period.
        idle(2000);
        assertEquals("24:57", text(view));
        // 1497 of 1500 s left: 360 / 1500 * 1497 ≈ 359.28 degrees.
        assertEquals(360f / 1500 * 1497, dial(view), 0.01f);

        // While paused the screen shows no ticks, so two more seconds leave the text at 24:57.
        main.pause();
        idle(2000);
        assertEquals("24:57", text(view));
        main.resume();
        idle(1000);
        // On resume the text catches up with the elapsed time: three seconds after 24:57 gives
        // 24:54, so the countdown kept running while the screen was paused.
        assertEquals("24:54", text(view));

        // A second tap stops: state 4, the full length shown, an empty dial, the play icon, and a
        // service that stopped itself.
        view.fab.performClick();
        idle(1000);
        assertEquals(4, AppPreferences.getCurrentState(app));
        assertEquals("25:00", text(view));
        assertEquals(0f, dial(view), 0.01f);
        assertEquals(R.drawable.ic_play_arrow_24dp, shadowOf(view.fab.getDrawable()).getCreatedFromResId());
        assertEquals(true, shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void beforeTheServiceConnectsATapDoesNothingAndAStopUnbinds() {
        // Clears whatever an earlier test left in the static field, so the presenter has no
        // service until its bind connection is delivered on the main looper.
        ReflectionHelpers.setStaticField(TimerPresenter.class, "timerService", null);
        TimerFragmentView view = openScreen();
        // Tapped before any idle, so the connection has not arrived and the state stays 4.
        view.fab.performClick();
        assertEquals(4, AppPreferences.getCurrentState(app));

        // Stopping the activity unbinds the presenter's connection, and starting it again binds
        // the same connection object.
        main.pause().stop();
        Object presenter = ReflectionHelpers.getField(view, "presenter");
        ServiceConnection connection = ReflectionHelpers.getField(presenter, "connection");
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        main.start().resume();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
        // Once idle lets the connection arrive, the same tap starts work.
        idle(100);
        view.fab.performClick();
        idle(50);
        assertEquals(1, AppPreferences.getCurrentState(app));
    }

    @Test
    public void aSoundedNotificationTakesTheNextModesSound() {
        // One URI per mode, so the test can tell which mode's sound a notification took.
        Uri work = Uri.parse("content://media/internal/audio/media/work");
        Uri shortBreak = Uri.parse("content://media/internal/audio/media/short");
        AppPreferences.setWorkTimeSound(app, work);
        AppPreferences.setShortBreakSound(app, shortBreak);

        // Without a sound requested, neither a sound nor a vibration pattern is set.
        Notification quiet = NotificationHelper.createNotification(app, R.string.notif_work_time,
                R.string.notif_stay_focus, false);
        assertNull(quiet.sound);
        assertNull(quiet.vibrate);

        // In state 1 a sounded notification takes the short break's sound, not the sound of the
        // work title it shows.
        AppPreferences.setCurrentState(app, 1);
        Notification sounded = NotificationHelper.createNotification(app, R.string.notif_work_time,
                R.string.notif_done, true);
        assertEquals(shortBreak, sounded.sound);
        assertNull(sounded.vibrate);

        // In state 2, with vibrate and silent mode on, no sound goes on the notification and the
        // vibration is {0, 1000}; the media entry lets a MediaPlayer set to the work URI prepare
        // under Robolectric.
        AppPreferences.setCurrentState(app, 2);
        app.getSharedPreferences("com.example.pomodorotimer_preferences", 0).edit()
                .putBoolean("key_vibrate", true).putBoolean("key_silent_mode", true).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, work), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Notification played = NotificationHelper.createNotification(app, R.string.notif_shot_break_time,
                R.string.notif_done, true);
        assertNull(played.sound);
        assertArrayEquals(new long[] {0, 1000}, played.vibrate);
    }
}
