/*
 * Starts SplashActivity, takes the intent it fires, opens MainActivity with that intent and checks
 * the tab count, the icons, the selected tab and the timer's text. It then prints a one-line
 * summary and closes the activity through TestHost.
 */
package ru.lorvelia.shurikus.pomodorotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.SplashActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.timer.PomodoroTimer;

/**
 * The app's start: the launcher activity hands over to MainActivity on the timer tab. Run alone
 * (see README) it prints what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainActivityOnTheTimerTab() {
        // setup runs create, start, resume and visible, so by now the splash has already sent its
        // intent and begun finishing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Passing the splash's own intent hands MainActivity whatever extras the splash put on it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        TabLayout tabs = main.getTabLayout();
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals(1, tabs.getSelectedTabPosition());
        PomodoroTimer timer = (PomodoroTimer) main.findViewById(R.id.tomotoroTimer);
        // Read from the view's private field, the string it draws; with untouched preferences the
        // work length shows as 25:00.
        String timerText = ReflectionHelpers.getField(timer, "timerText");
        assertEquals("25:00", timerText);

        System.out.println("Shown: " + main.getClass().getSimpleName() + " with " + tabs.getTabCount()
                + " tabs (statistics, timer, settings), tab " + tabs.getSelectedTabPosition()
                + " selected, timer " + timerText);
        // Closing waits for the statistics tab's loaders first, so no background load outlives the
        // test.
        TestHost.close(controller);
    }
}
