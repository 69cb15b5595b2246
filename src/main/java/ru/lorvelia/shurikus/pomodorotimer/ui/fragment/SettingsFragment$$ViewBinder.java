/*
 * Wires SettingsFragment's two view fields to the views with IDs pref_list and pref_background
 * inside a given source, and clears them again on unbind. Each lookup is required, so a layout
 * that lacks either ID fails at bind time with a message naming the field.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import ru.lorvelia.shurikus.pomodorotimer.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pref_list, "field 'prefListView'");
    target.prefListView = finder.castView(view, R.id.pref_list, "field 'prefListView'");
    view = finder.findRequiredView(source, R.id.pref_background, "field 'prefBackground'");
    target.prefBackground = finder.castView(view, R.id.pref_background, "field 'prefBackground'");
  }

  @Override public void unbind(T target) {
    target.prefListView = null;
    target.prefBackground = null;
  }
}
