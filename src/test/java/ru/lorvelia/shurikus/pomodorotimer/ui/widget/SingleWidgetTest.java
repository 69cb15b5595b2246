/*
 * Places SingleWidget through Robolectric's widget manager shadow and checks its icon, background
 * colour and text after broadcasts. Broadcasts and button presses go through sendBroadcast
 * followed by idling the main looper, so the receiver has run before views are read. Service
 * starts are read back through TestHost.nextStartedService, and for BroadCastService the work it
 * does on a started intent is run directly through handle. The button tests show an unpaid user
 * sent to BillingActivity, and TimerService started or stopped only once the purchased flag is
 * set.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lorvelia.shurikus.pomodorotimer.TestHost.nextStartedService;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.TestHost;
import ru.lorvelia.shurikus.pomodorotimer.service.BroadCastService;
import ru.lorvelia.shurikus.pomodorotimer.service.TimerService;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.BillingActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

/** The home-screen widget, placed through Android's widget manager and driven by broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SingleWidgetTest {

    /**
     * Action of the broadcasts the widget redraws on; BroadCastService forwards it only while a
     * widget is placed.
     */
    private static final String UPDATE = "ru.lorvelia.shurikus.pomodorotimer.UPDATE";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressButton() {
        // Explicit intent to SingleWidget carrying the button's action.
        broadcast(new Intent(app, SingleWidget.class).setAction("widget_action_button"));
    }

    /**
     * The icon is compared by the resource id its drawable was created from, the colour by the
     * background's ColorDrawable, and the text as shown.
     */
    private void assertShows(View widget, int icon, int colour, String text) {
        ImageView image = (ImageView) widget.findViewById(R.id.widget_image_view);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(app, colour),
                ((ColorDrawable) widget.findViewById(R.id.widget_background).getBackground()).getColor());
        assertEquals(text, ((TextView) widget.findViewById(R.id.widget_text_view)).getText().toString());
    }

    @Test
    public void theWidgetShowsTheTimerState() {
        int id = widgets.createWidget(SingleWidget.class, R.layout.single_widget);
        // A freshly placed widget shows the play icon, the plain background and "25 min".
        assertShows(widgets.getViewFor(id), R.drawable.ic_play_circle_filled_black_24dp, R.color.background, "25 min");

        AppPreferences.setCurrentState(app, 1);
        // State 1 with a "time" extra of "12" shows the stop icon, the work colour and "12 min".
        broadcast(new Intent(UPDATE).putExtra("time", "12"));
        assertShows(widgets.getViewFor(id), R.drawable.ic_stop_circle_filled_black_24dp, R.color.color_work, "12 min");

        AppPreferences.setCurrentState(app, 2);
        // State 2 with the finish flag set shows the check icon, the break colour and "Go on",
        // with no time extra.
        AppPreferences.setTimerStatusFinish(app, true);
        broadcast(new Intent(UPDATE));
        assertShows(widgets.getViewFor(id), R.drawable.ic_check_black_24dp, R.color.color_break, "Go on");
    }

    @Test
    public void theWidgetButtonStartsOrStopsTheTimerBehindThePurchase() {
        int id = widgets.createWidget(SingleWidget.class, R.layout.single_widget);
        // Unpaid, the press opens BillingActivity and starts no TimerService.
        pressButton();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(nextStartedService(TimerService.class));

        AppPreferences.setPurchased(app, true);
        pressButton();
        // Paid and stopped, the press starts TimerService with param_state 1.
        assertEquals(1, nextStartedService(TimerService.class).getIntExtra("param_state", 0));

        // A notification with id 1 is posted first so the press can be seen to remove it; while
        // running, the press sets state 4, stops TimerService and brings back the idle look.
        AppPreferences.setCurrentState(app, 1);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(1, new android.app.Notification());
        pressButton();
        assertEquals(4, AppPreferences.getCurrentState(app));
        assertEquals(TimerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1));
        assertShows(widgets.getViewFor(id), R.drawable.ic_play_circle_filled_black_24dp, R.color.background, "25 min");
    }

    @Test
    public void aStopFromTheTimerTabRedrawsThePlacedWidget() {
        int id = widgets.createWidget(SingleWidget.class, R.layout.single_widget);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The fab click queues a TimerService start; that intent is used to build and start the
        // service, so the timer runs as it does in the app.
        main.get().findViewById(R.id.fab).performClick();
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class,
                nextStartedService(TimerService.class)).create().startCommand(0, 1);
        broadcast(new Intent(UPDATE));
        assertShows(widgets.getViewFor(id), R.drawable.ic_stop_circle_filled_black_24dp, R.color.color_work, "25 min");
        // Clearing started services leaves the BroadCastService start triggered by the stop as the
        // next one found.
        shadowOf(app).clearStartedServices();

        main.get().findViewById(R.id.fab).performClick();
        timer.destroy();
        handle(Robolectric.buildService(BroadCastService.class).create().get(),
                nextStartedService(BroadCastService.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(widgets.getViewFor(id), R.drawable.ic_play_circle_filled_black_24dp, R.color.background, "25 min");
        TestHost.close(main);
    }

    @Test
    public void updatesReachTheWidgetOnlyWhenOneIsPlaced() {
        // With no widget placed, handling an update broadcasts nothing; once one is placed,
        // exactly one broadcast goes out with the same action and "time" extra.
        BroadCastService service = Robolectric.buildService(BroadCastService.class).create().get();
        Intent update = new Intent(app, BroadCastService.class).setAction(UPDATE).putExtra("time", "7");
        handle(service, update);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        widgets.createWidget(SingleWidget.class, R.layout.single_widget);
        handle(service, update);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(UPDATE, sent.get(0).getAction());
        assertEquals("7", sent.get(0).getStringExtra("time"));
    }

    /** What BroadCastService's worker thread does with a started intent. */
    private static void handle(BroadCastService service, Intent intent) {
        // onHandleIntent is called through reflection on the calling thread, so its effects are in
        // place on return.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }
}
