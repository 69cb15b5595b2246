/*
 * A ViewPager whose touch handlers catch IllegalArgumentException from the base class, print it
 * and report it through CrashReporter. The caught event is then treated as not handled.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.lorvelia.shurikus.pomodorotimer.storage.CrashReporter;

public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerFixed(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        // Reached only after a caught exception; false tells the framework this view did not
        // consume the event.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        // False here means the pager does not intercept, so the event continues to the child
        // views.
        return false;
    }
}
