/*
 * Binds MainActivity's tab bar and pager fields to the views with ids tab_layout and pager, and
 * clears both fields on unbind.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.activity;

import android.view.View;

import ru.lorvelia.shurikus.pomodorotimer.R;

// CHECKSTYLE:OFF
public class MainActivity$$ViewBinder<T extends MainActivity> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The field description is passed so that a missing view produces an error naming the
        // field.
        view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    }

    @Override public void unbind(final T target) {
        target.tabLayout = null;
        target.viewPager = null;
    }
}
