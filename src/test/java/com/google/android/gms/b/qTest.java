/*
 * Drives q through the Signals subclass, whose hooks return a fixed payload or throw a chosen
 * failure, then checks the fields q exposes and the strings its signal methods return. The first
 * test feeds a down, a batched move, a cancel, eight ups and a tap. The second checks when a
 * signal call clears what the events built up. The third checks which status string comes back
 * when the payload is empty or null, or when building it throws.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.NoSuchAlgorithmException;

/** The touch counters and signal answers of the ad SDK's q, through a small subclass. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class qTest {

    /** Plays the SDK's own subclass: it builds the payload it is given, or throws what it is given. */
    static class Signals extends q {
        /**
         * Both payload hooks return this; the third test swaps it for an empty or a null payload
         * to get the status answers.
         */
        g.a_2 payload = new g.a_2(new byte[] {1, 2, 3});
        /**
         * When set, build throws it in place of returning the payload.
         */
        Throwable failure;

        Signals(Context context) {
            super(context);
        }

        @Override
        protected long a(StackTraceElement[] stackTrace) {
            // A fixed value, so the test can expect exactly 42 in g after the touch events.
            return 42;
        }

        @Override
        protected g.a_2 a(Context context, View view) {
            return build();
        }

        @Override
        protected g.a_2 a(Context context, e.a_2 request) {
            return build();
        }

        private g.a_2 build() {
            if (failure != null) {
                // The helper lets a checked exception such as NoSuchAlgorithmException leave a
                // method that declares none; the type argument only makes the call legal without a
                // throws clause.
                Signals.<RuntimeException>sneakyThrow(failure);
            }
            return payload;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
            // The cast is unchecked and erased at run time, so any Throwable is thrown as it is.
            throw (T) t;
        }

        @Override
        protected at b(MotionEvent event) {
            return new at();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Down time 0, event time 10, position (1, 1), meta state 0; each call obtains a new event.
     */
    private static MotionEvent event(int action) {
        return MotionEvent.obtain(0, 10, action, 1, 1, 0);
    }

    @Test
    public void touchEventsAreCountedAndTheLastSixUpsKept() {
        Signals signals = new Signals(context);
        signals.a(event(MotionEvent.ACTION_DOWN));
        MotionEvent move = event(MotionEvent.ACTION_MOVE);
        // Four batched samples on one move; the test expects 5 in d, one more than the four added
        // here.
        for (int i = 0; i < 4; i++) {
            move.addBatch(i, i, i, 1, 1, 0);
        }
        signals.a(move);
        signals.a(event(MotionEvent.ACTION_CANCEL));
        // Eight ups, of which the test expects b to keep only the last six, with the newest being
        // the event in a.
        for (int i = 0; i < 8; i++) {
            signals.a(event(MotionEvent.ACTION_UP));
        }
        assertEquals(1, signals.c);
        assertEquals(5, signals.d);
        assertEquals(8, signals.e_2);
        assertEquals(1, signals.f);
        assertEquals(42, signals.g);
        assertEquals(6, signals.b.size());
        assertSame(signals.a, signals.b.getLast());

        // The test expects a at (20, 40) with event time 1000, twice the given coordinates; the
        // class runs at xhdpi, whose density is 2.
        signals.a(10, 20, 1000);
        assertEquals(20f, signals.a.getX(), 0f);
        assertEquals(40f, signals.a.getY(), 0f);
        assertEquals(1000, signals.a.getEventTime());
        assertFalse(signals.j);

        // With the platform's pool of spare events full, a recycled event is not reused, so a
        // second recycle of the up event that the tap replaced would throw.
        MotionEvent down = event(MotionEvent.ACTION_DOWN);
        MotionEvent[] spare = new MotionEvent[10];
        for (int i = 0; i < spare.length; i++) {
            spare[i] = event(MotionEvent.ACTION_UP);
        }
        for (MotionEvent each : spare) {
            each.recycle();
        }
        signals.a(10, 20, 1000);
        // A signal with a null view; the down that follows is expected to leave b empty.
        signals.a(context, "extra", (View) null);
        signals.a(down);
        assertEquals(0, signals.b.size());
    }

    @Test
    public void aViewSignalResetsTheCountersOnTheNextEventOnly() {
        Signals signals = new Signals(context);
        signals.a(event(MotionEvent.ACTION_DOWN));
        signals.a(event(MotionEvent.ACTION_UP));
        // a(context) after an up does not reset anything: the next down still takes c to 2.
        signals.a(context);
        signals.a(event(MotionEvent.ACTION_DOWN));
        assertEquals(2, signals.c);

        // This signal leaves c and b as they were; the reset is expected only when the next event
        // arrives.
        signals.a(context, "extra", (View) null);
        assertEquals(2, signals.c);
        assertEquals(1, signals.b.size());
        signals.a(event(MotionEvent.ACTION_DOWN));
        // After that reset the new down counts from zero again, giving 1, and the earlier up is
        // gone from b and a.
        assertEquals(1, signals.c);
        assertEquals(0, signals.e_2);
        assertEquals(0, signals.b.size());
        assertNull(signals.a);
    }

    @Test
    public void signalRequestsAnswerWithAStatusOnFailure() {
        Signals signals = new Signals(context);
        // With a working payload the answer must differ from each status string and be the same
        // for the same input.
        String signal = signals.a(context, new byte[] {9});
        assertNotEquals("3", signal);
        assertNotEquals("5", signal);
        assertNotEquals("7", signal);
        assertEquals(signal, signals.a(context, new byte[] {9}));

        // An empty payload and a null payload both give "5"; a thrown IllegalStateException gives
        // "3" and a NoSuchAlgorithmException gives "7".
        signals.payload = new g.a_2(new byte[0]);
        assertEquals("5", signals.a(context));
        signals.payload = null;
        assertEquals("5", signals.a(context, "extra", (View) null));

        signals.failure = new IllegalStateException();
        assertEquals("3", signals.a(context));
        signals.failure = new NoSuchAlgorithmException();
        assertEquals("7", signals.a(context, "extra", (View) null));
    }
}
