/*
 * Shows the pomodoro timer screen and drives a background TimerService from it, with saved states
 * 1 to 3 meaning a running phase and 4 meaning stopped. The floating button toggles between
 * starting state 1 and stopping. The service reports back over the SharedHolder event bus with
 * tick, finish, toggle and action events, which update the text, the progress ring, the button
 * icon and the colors. When a phase finishes, a dialog that cannot be cancelled offers to continue
 * or stop, and a saved finish flag lets it reappear when the screen returns. The dialog and
 * animation flags are static, so every instance of the fragment shares them.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.events.FlagCount;
import ru.lorvelia.shurikus.pomodorotimer.events.Marker;
import ru.lorvelia.shurikus.pomodorotimer.events.SharedHolder;
import ru.lorvelia.shurikus.pomodorotimer.events.Text;
import ru.lorvelia.shurikus.pomodorotimer.events.Toggle;
import ru.lorvelia.shurikus.pomodorotimer.events.TimerTickEvent;
import ru.lorvelia.shurikus.pomodorotimer.storage.CrashReporter;
import ru.lorvelia.shurikus.pomodorotimer.storage.WifiHelper;
import ru.lorvelia.shurikus.pomodorotimer.service.TimerCycle;
import ru.lorvelia.shurikus.pomodorotimer.service.TimerService;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.timer.PomodoroTimer;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.SilentModeToggler;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

public class TimerFragment extends Fragment {
    @Bind(R.id.tomotoroTimer)
    PomodoroTimer pomodoroTimer;

    @Bind(R.id.fab)
    FloatingActionButton fab;

    @Bind(R.id.layout_timer_background)
    RelativeLayout layoutBackground;

    @Bind(R.id.layout_anim)
    LinearLayout layoutAnim;

    @Bind(R.id.adView)
    AdView mAdView;

    /**
     * Kept in a field so the same object can be unregistered in onDestroyView; SharedPreferences
     * does not keep a strong reference to registered listeners.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Static, so a dialog opened by one fragment instance can still be dismissed after the view is
     * recreated; isDialogShowing guards against stacking a second dialog.
     */
    private static AlertDialog dialog;
    private static boolean isDialogShowing = false;
    /**
     * Set while a circular reveal runs; non-animated updateState calls are skipped meanwhile, so
     * per-tick repaints don't overwrite the transition.
     */
    private static boolean isAnimating = false;

    public static TimerFragment newInstance() {
        return new TimerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new builder is made for each view because it is bound to the current activity;
        // isDialogShowing is cleared because no dialog belongs to the fresh view yet.
        dialogBuilder = new AlertDialog.Builder(getActivity());
        isDialogShowing = false;

        View v = inflater.inflate(R.layout.fragment_timer, container, false);
        ButterKnife.bind(this, v);
        setRetainInstance(true);

        // The view starts in stopped colors without animation; onResume then corrects it from the
        // saved state.
        updateState(4, false);
        pomodoroTimer.setTimerText(TimeUtils.normalizeTimeString(AppPreferences.getWorkCycleLength(getActivity())));

        // A failed registration is only logged, so the screen still opens, just without live
        // updates of the cycle length.
        try {
            registerPreferenceListener();
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

        return v;
    }

    /**
     * This runs on every resume, so a purchase removes the ad the next time the screen is shown,
     * and an unpurchased app loads a fresh ad each time.
     */
    private void updateAdVisibility() {
        if (!AppPreferences.isPurchased(getContext())) {
            mAdView.setVisibility(View.VISIBLE);
            loadAd();
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Ad request failures are logged rather than thrown, so they cannot take the screen down.
     */
    private void loadAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    private void registerPreferenceListener() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only the work cycle length affects this screen; a null or empty value, or any
                // error while reading it, falls back to 0:25:00.
                if (key.equals("work_cycle_length_pref_value")) {
                    try {
                        String timerSettings = AppPreferences.getWorkCycleLength(getActivity());
                        if (timerSettings == null || timerSettings.equals(""))
                            pomodoroTimer.setTimerText(TimeUtils.normalizeTimeString("0:25:00"));
                        else
                            pomodoroTimer.setTimerText(TimeUtils.normalizeTimeString(timerSettings));
                    } catch (Exception ex) {
                        CrashReporter.logException(ex);
                        pomodoroTimer.setTimerText(TimeUtils.normalizeTimeString("0:25:00"));
                    }
                    pomodoroTimer.invalidate();
                }
            }
        };

        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @OnClick(R.id.fab)
    public void OnClickFab() {
        startTimer();
    }

    /**
     * Otto calls a producer when a Marker subscriber registers, and updateTabBackground also posts
     * its result directly on each color change.
     */
    @Produce
    public Marker produceTimerBackgroundUpdate() {
        return new Marker();
    }

    @Subscribe
    public void onTimerEvent(TimerTickEvent event) {
        // Each tick rewrites the text and sets the stop icon, since while the service runs the
        // button must stop it.
        pomodoroTimer.setTimerText(TimeUtils.formatSeconds((long) event.timeLeft));
        fab.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_stop_24dp));
        // At zero time left the ring is left as it is and the finish event zeroes it. Otherwise
        // the sweep is 360 divided by the total time, then multiplied by the time left, in that
        // order.
        if (event.timeLeft != 0) {
            float progress = 360 / event.totalTime * event.timeLeft;
            pomodoroTimer.setProgressValue(progress);
        }
        // This is not animated, so a tick repaints colors only when no reveal is in progress.
        updateState(event.state, false);
    }

    @Subscribe
    public void onTimerStop(Toggle toggle) {
        // An enabled toggle runs the same pending-finish check as onResume; a disabled one is
        // ignored.
        if (toggle.enabled) {
            checkPendingFinish();
        }
    }

    @Subscribe
    public void onTimerFinishEvent(FlagCount event) {
        // A true flag means the phase ended, so the ring is zeroed and the finish dialog opened;
        // otherwise count carries the new state, shown with an animated transition.
        if (event.flag) {
            pomodoroTimer.setProgressValue(0);
            pomodoroTimer.setTimerText(TimeUtils.formatSeconds(0L));
            pomodoroTimer.invalidate();
            finishTimerAction();
        } else
            updateState(event.count, true);
    }

    @Subscribe
    public void onTimerActionEvent(Text text) {
        // STOP_ACTION puts the view back to stopped and closes any finish dialog; NEXT_ACTION only
        // closes the dialog; other values are ignored.
        if (text.value.equals("STOP_ACTION")) {
            resetTimerView(4);
            dismissDialog();
        } else if (text.value.equals("NEXT_ACTION"))
            dismissDialog();
    }

    private void dismissDialog() {
        // The OnDismissListener also clears isDialogShowing; clearing it here keeps the flag right
        // before that callback runs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            isDialogShowing = false;
        }
    }

    private void checkPendingFinish() {
        // The dialog opens only if the saved finish flag is set and none is already open, so
        // repeated resumes or toggles do not stack dialogs.
        if (AppPreferences.isTimerStatusFinish(getActivity()) && !isDialogShowing)
            finishTimerAction();
    }

    private void finishTimerAction() {
        Log.i("TimerFragment", "start void finishTimerAction");
        Intent serviceIntent = new Intent(getActivity(), TimerService.class);

        // getModeForState maps the saved state to a mode, which becomes the intent's param_state
        // and picks the dialog title; a mode outside 1 to 3 shows no dialog.
        int mode = TimerCycle.getModeForState(getActivity(), AppPreferences.getCurrentState(getActivity()));

        switch (mode) {
            case 1:
                serviceIntent.putExtra("param_state", 1);
                showFinishDialog(serviceIntent, getString(R.string.notif_work_time), getString(R.string.dialog_question), mode);
                break;
            case 2:
                serviceIntent.putExtra("param_state", 2);
                showFinishDialog(serviceIntent, getString(R.string.notif_shot_break_time), getString(R.string.dialog_question), mode);
                break;
            case 3:
                serviceIntent.putExtra("param_state", 3);
                showFinishDialog(serviceIntent, getString(R.string.notif_long_break_time), getString(R.string.dialog_question), mode);
                break;
        }
    }

    private void showFinishDialog(final Intent serviceIntent, String title, String message,
                                  final int newState) {
        // The builder is shared, so each call replaces the title, the message and both button
        // listeners left by the previous dialog.
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // Back presses and outside taps cannot close it, so the user must choose continue or stop.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.dialog_continue),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startTimerService(serviceIntent, newState);
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setNegativeButton(getString(R.string.dialog_stop),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stop resets the cycle and notification before stopTimer, which clears
                        // the finish flag so checkPendingFinish won't reopen the dialog.
                        TimerCycle.resetCycle(getActivity());
                        TimerCycle.cancelNotification(getActivity());
                        stopTimer(serviceIntent);
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs on any dismissal, including dismissDialog in onPause, so the next
                // onResume can show the dialog again while the finish flag stays set.
                TimerFragment.isDialogShowing = false;
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
        // Set after show, so checkPendingFinish skips further calls while this dialog is open.
        isDialogShowing = true;
    }


    private void startTimer() {
        // The cycle is reset before either branch, so both starting and stopping begin from a
        // reset cycle.
        TimerCycle.resetCycle(getActivity());
        Intent serviceIntent = new Intent(getActivity(), TimerService.class);
        // States 1 to 3 mean a phase is running, so the button stops it; state 4 starts a work
        // phase as state 1; any other saved value does nothing.
        switch (AppPreferences.getCurrentState(getActivity())) {
            case 1:
            case 2:
            case 3:
                stopTimer(serviceIntent);
                break;
            case 4:
                serviceIntent.putExtra("param_state", 1);
                startTimerService(serviceIntent, 1);
                break;
        }
    }

    private void startTimerService(Intent serviceIntent, int state) {
        // The icon and colors change at once instead of waiting for the first tick event.
        getActivity().startService(serviceIntent);
        fab.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_stop_24dp));
        updateState(state, true);
    }

    private void stopTimer(Intent serviceIntent) {
        serviceIntent.putExtra("param_state", 4);
        // Besides stopping the service, this turns silent mode off, turns wifi back on if allowed
        // and cancels the notification.
        getActivity().stopService(serviceIntent);
        SilentModeToggler.apply(getActivity(), false);
        WifiHelper.setWifiEnabledIfAllowed(getActivity(), true);
        TimerCycle.cancelNotification(getActivity());
        // Saving state 4 and clearing the finish flag before the view is reset keeps onResume and
        // checkPendingFinish from restoring a running or finished screen.
        AppPreferences.setCurrentState(getActivity(), 4);
        AppPreferences.setTimerStatusFinish(getActivity(), false);
        resetTimerView(4);
    }

    private void resetTimerView(int status) {
        // Only state 4 is handled; for a running state the view is left for tick events to fill
        // in, which is why onResume can pass any state.
        switch (status) {
            case 4:
                fab.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_arrow_24dp));
                pomodoroTimer.setTimerText(TimeUtils.normalizeTimeString(AppPreferences.getWorkCycleLength(getActivity())));
                pomodoroTimer.setProgressValue(0);
                pomodoroTimer.invalidate();
                updateState(4, false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mAdView.resume();
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        // Registering here and unregistering in onPause means bus events are handled only while
        // the screen is resumed.
        SharedHolder.getInstance().register(this);
        //check if timer finish when app closed
        if (AppPreferences.isTimerStatusFinish(getActivity())) {
            // Shows a finished phase: zero time, an empty ring and the stop icon, in the colors of
            // the saved state.
            pomodoroTimer.setTimerText(TimeUtils.normalizeTimeString("0:0:0"));
            pomodoroTimer.setProgressValue(0);
            pomodoroTimer.invalidate();
            fab.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_stop_24dp));
            updateState(AppPreferences.getCurrentState(getActivity()), false);
        }
        resetTimerView(AppPreferences.getCurrentState(getContext()));
        // Reopens the finish dialog that onPause dismissed, if the phase is still marked finished.
        checkPendingFinish();
        updateAdVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mAdView.pause();
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        SharedHolder.getInstance().unregister(this);
        // The dismissed dialog comes back through checkPendingFinish on the next resume while the
        // finish flag is still set.
        dismissDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers a new listener for each view, so this view's goes with it.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void updateState(final int status, boolean animate) {
        // The circular reveal needs API 21; older devices and calls without animate set the colors
        // directly, unless a reveal is still running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
            isAnimating = true;

            // The reveal is centered at half the timer view's own width and height.
            int x = pomodoroTimer.getWidth() / 2;
            int y = pomodoroTimer.getHeight() / 2;

            // The radius is the larger side of the background, for example 1920 for a 1080 by 1920
            // layout.
            int fullRad = Math.max(layoutBackground.getWidth(), layoutBackground.getHeight());

            Animator anim = ViewAnimationUtils
                    .createCircularReveal(layoutAnim, x, y, 0, fullRad);

            // The overlay takes the new color and expands over the old background, while the tab
            // bar and status bar switch at once.
            layoutAnim.setBackgroundColor(getStateColor(status));
            updateTabBackground(status);
            updateStatusBarColor(status);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // At the end the background takes the color and the overlay is hidden for the
                    // next reveal; clearing isAnimating lets tick updates repaint again.
                    layoutAnim.setVisibility(View.INVISIBLE);

                    layoutBackground.setBackgroundColor(getStateColor(status));
                    isAnimating = false;
                }
            });
            layoutAnim.setVisibility(View.VISIBLE);
            anim.start();
        } else if (!isAnimating) {
            layoutBackground.setBackgroundColor(getStateColor(status));
            updateTabBackground(status);
            updateStatusBarColor(status);
        }
    }

    private void updateTabBackground(int status) {
        // The cast requires the host activity to be MainActivity; if it has no tab layout, the tab
        // color step is skipped.
        SharedHolder.getInstance().post(produceTimerBackgroundUpdate());

        TabLayout tabLayout = ((MainActivity) getActivity()).getTabLayout();
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(getStateColor(status));
        }
    }

    private void updateStatusBarColor(int status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // A status outside 1 to 4 leaves the status bar color unchanged, and failures are
                // logged, not thrown.
                switch (status) {
                    case 4:
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.color_primary_dark));
                        break;
                    case 1:
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.color_status_bar_work));
                        break;
                    case 2:
                    case 3:
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.color_color_status_bar_break));
                        break;

                }
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
        }
    }

    private int getStateColor(int status) {
        int color;
        // States 2 and 3 share the break color, and unknown values fall back to the same
        // background as state 4.
        switch (status) {
            case 4:
                color = ContextCompat.getColor(getActivity(), R.color.background);
                break;
            case 1:
                color = ContextCompat.getColor(getActivity(), R.color.color_work);
                break;
            case 2:
            case 3:
                color = ContextCompat.getColor(getActivity(), R.color.color_break);
                break;
            default:
                color = ContextCompat.getColor(getActivity(), R.color.background);
        }
        return color;
    }
}
