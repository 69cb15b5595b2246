/*
 * Binds the view with id pref_tool_bar to TimerPrefActivity's toolbar field, casting it to
 * Toolbar, and clears that field again on unbind.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import ru.lorvelia.shurikus.pomodorotimer.R;

public class TimerPrefActivity$$ViewBinder<T extends TimerPrefActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pref_tool_bar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.pref_tool_bar, "field 'toolbar'");
  }

  /**
   * Dropping the reference lets the destroyed activity's view tree be collected.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
