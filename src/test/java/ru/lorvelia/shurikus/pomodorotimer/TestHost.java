package ru.lorvelia.shurikus.pomodorotimer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.fragment.StatisticsFragment;

/**
 * What the tests do in the system's place: let time pass on the main thread, hand them the
 * services and fragments the app started, and close activities.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Lets time pass on the main thread; 20 ms or more lets a pending frame run too. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next service intent the app sent for this class, skipping the others; null if none. */
    public static Intent nextStartedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the main thread until the fragment's background loads have delivered their data. */
    public static void awaitLoads(Fragment fragment) {
        for (int i = 0; i < 6000 && fragment.getLoaderManager().hasRunningLoaders(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (fragment.getLoaderManager().hasRunningLoaders()) {
            throw new AssertionError("background load still running");
        }
    }

    /** Closes the activity as leaving it would, once the statistics tab has finished loading. */
    public static void close(ActivityController<?> controller) {
        if (controller.get() instanceof MainActivity) {
            awaitLoads(fragment((MainActivity) controller.get(), StatisticsFragment.class));
        }
        controller.pause().stop().destroy();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
