/*
 * Timer screen fragment that shows the presenter's state through the TimerView calls. onCreateView
 * binds the views, takes the tab bar from the hosting MainActivity and creates a TimerPresenter
 * with this fragment as its view. Lifecycle callbacks forward resume, pause and stop to the
 * presenter, and a fab tap asks it to switch state. Each state change recolours the background and
 * tab bar, with a circular reveal when animation is requested.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;
import com.melnykov.fab.FloatingActionButton;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.arhitectur.timer.TimerPresenter;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.timer.PomodoroTimer;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

public class TimerFragmentView extends Fragment implements TimerView {

    private TimerPresenter presenter;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before the presenter is created, since the presenter may call back
        // into setTimerText or showState. The cast requires the host activity to be MainActivity.
        // A retained fragment still gets onCreateView when it is recreated, so a new presenter is
        // built each time.
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        ButterKnife.bind(this, view);
        setRetainInstance(true);
        tabLayout = ((MainActivity) getActivity()).getTabLayout();
        presenter = new TimerPresenter(this);
        return view;
    }

    @Override
    public void showState(int state, boolean animate) {
        // State 1 uses the work colour and states 2 and 3 the break colour, each with a stop icon.
        // State 4 resets the text to the work cycle length and shows a play icon. Any other value
        // changes nothing.
        switch (state) {
            case 1:
                applyBackground(R.color.color_work, animate);
                fab.setImageResource(R.drawable.ic_stop_24dp);
                break;
            case 2:
            case 3:
                applyBackground(R.color.color_break, animate);
                fab.setImageResource(R.drawable.ic_stop_24dp);
                break;
            case 4:
                applyBackground(R.color.background, animate);
                pomodoroTimer.setTimerText(TimeUtils.normalizeTimeString(AppPreferences.getWorkCycleLength(getActivity())));
                fab.setImageResource(R.drawable.ic_play_arrow_24dp);
                break;
        }
    }

    @Override
    public void setTimerText(String text) {
        pomodoroTimer.setTimerText(text);
        pomodoroTimer.invalidate();
    }

    @Override
    public void setProgress(float value) {
        pomodoroTimer.setProgressValue(value);
    }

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

    @Override
    public Context provideContext() {
        return getContext();
    }

    /**
     * Stopping unbinds the presenter from the timer service. The null checks here and below cover
     * callbacks that arrive before onCreateView has created the presenter.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.unbindTimerService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }

    }

    @OnClick(R.id.fab)
    public void OnClickFab() {
        presenter.applyState(getContext());
    }

    /**
     * Without animation, or below Lollipop, both colours change at once. Otherwise the reveal
     * starts at the centre of pomodoroTimer. Its radius is the larger side of the background, for
     * example 1920 for a 1080x1920 layout, so the circle covers the screen.
     */
    private void applyBackground(@ColorRes final int colorId, boolean animate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
            int cx = pomodoroTimer.getWidth() / 2;
            int cy = pomodoroTimer.getHeight() / 2;
            int finalRadius = Math.max(layoutBackground.getWidth(), layoutBackground.getHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(layoutAnim, cx, cy, 0, finalRadius);

            // The overlay shows the new colour while it grows. The tab bar switches immediately.
            layoutAnim.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
            tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
            // At the end of the reveal the overlay is hidden and the real background takes the new
            // colour, so nothing flickers back to the old one.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layoutAnim.setVisibility(View.INVISIBLE);
                    layoutBackground.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
                }
            });
            layoutAnim.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            layoutBackground.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
            tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
        }
    }
}
