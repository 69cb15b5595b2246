/*
 * Butter Knife binder for TimerFragmentView. bind looks up each required view by id, casts it and
 * stores it in the matching field of the target. It also attaches the fab click handler. unbind
 * clears the same five fields so the fragment holds no references to destroyed views. Field names
 * and ids must match the @Bind annotations on the target.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.lorvelia.shurikus.pomodorotimer.R;

// Generated code from Butter Knife. Do not modify!
public class TimerFragmentView$$ViewBinder<T extends ru.lorvelia.shurikus.pomodorotimer.arhitectur.view.TimerFragmentView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tomotoroTimer, "field 'pomodoroTimer'");
    target.pomodoroTimer = finder.castView(view, R.id.tomotoroTimer, "field 'pomodoroTimer'");
    // findRequiredView fails if the id is absent from the layout. The debouncing listener
    // collapses rapid repeat taps into one OnClickFab call.
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'OnClickFab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClickFab();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_timer_background, "field 'layoutBackground'");
    target.layoutBackground = finder.castView(view, R.id.layout_timer_background, "field 'layoutBackground'");
    view = finder.findRequiredView(source, R.id.layout_anim, "field 'layoutAnim'");
    target.layoutAnim = finder.castView(view, R.id.layout_anim, "field 'layoutAnim'");
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.adView, "field 'mAdView'");
  }

  /**
   * unbind only nulls the fields and does not detach the fab listener.
   */
  @Override public void unbind(T target) {
    target.pomodoroTimer = null;
    target.fab = null;
    target.layoutBackground = null;
    target.layoutAnim = null;
    target.mAdView = null;
  }
}
