package ru.lorvelia.shurikus.pomodorotimer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What the tests do in the system's place: let time pass on the main thread, and hand them the
 * services and fragments the app started.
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

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
