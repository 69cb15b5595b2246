/*
 * Wires the views of a TimerFragment layout into the fragment's fields and hooks the floating
 * button's click to OnClickFab. bind must run before those fields are used, and unbind sets every
 * field back to null so the fragment no longer holds the views.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.ads.AdView;
import com.melnykov.fab.FloatingActionButton;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.ui.timer.PomodoroTimer;

public class TimerFragment$$ViewBinder<T extends TimerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: the finder fails with the quoted field description if the id is
    // absent, and castView checks the view's type before it is assigned.
    view = finder.findRequiredView(source, R.id.tomotoroTimer, "field 'pomodoroTimer'");
    target.pomodoroTimer = (PomodoroTimer) finder.castView(view, R.id.tomotoroTimer, "field 'pomodoroTimer'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'OnClickFab'");
    target.fab = (FloatingActionButton) finder.castView(view, R.id.fab, "field 'fab'");
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not start and
    // then at once stop the timer.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.OnClickFab();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_timer_background, "field 'layoutBackground'");
    target.layoutBackground = (RelativeLayout) finder.castView(view, R.id.layout_timer_background, "field 'layoutBackground'");
    view = finder.findRequiredView(source, R.id.layout_anim, "field 'layoutAnim'");
    target.layoutAnim = (LinearLayout) finder.castView(view, R.id.layout_anim, "field 'layoutAnim'");
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = (AdView) finder.castView(view, R.id.adView, "field 'mAdView'");
  }

  @Override public void unbind(T target) {
    target.pomodoroTimer = null;
    target.fab = null;
    target.layoutBackground = null;
    target.layoutAnim = null;
    target.mAdView = null;
  }
}
