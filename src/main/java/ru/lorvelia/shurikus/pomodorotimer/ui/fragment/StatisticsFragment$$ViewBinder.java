/*
 * Connects StatisticsFragment's date labels, three charts, summary texts, background layout,
 * interval icon and swipe-refresh layout to their views by ID, and installs the icon's click
 * handler. bind runs once per inflated view tree. Each lookup is required, so a missing ID fails
 * immediately with a message naming the field, and castView converts the found View to the field's
 * declared type. unbind sets every bound field back to null so the fragment no longer references
 * those views.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.CombinedChart;

import ru.lorvelia.shurikus.pomodorotimer.R;

public class StatisticsFragment$$ViewBinder<T extends StatisticsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dateOf, "field 'tvDateOf'");
    target.tvDateOf = finder.castView(view, R.id.dateOf, "field 'tvDateOf'");
    view = finder.findRequiredView(source, R.id.dateTo, "field 'tvDateTo'");
    target.tvDateTo = finder.castView(view, R.id.dateTo, "field 'tvDateTo'");
    view = finder.findRequiredView(source, R.id.graph_count, "field 'graphCount'");
    target.graphCount = finder.castView(view, R.id.graph_count, "field 'graphCount'");
    view = finder.findRequiredView(source, R.id.graph_week, "field 'graphWeek'");
    target.graphWeek = finder.castView(view, R.id.graph_week, "field 'graphWeek'");
    view = finder.findRequiredView(source, R.id.graph_hour, "field 'graphHours'");
    target.graphHours = finder.castView(view, R.id.graph_hour, "field 'graphHours'");
    view = finder.findRequiredView(source, R.id.layout_statistic_background, "field 'layoutBackground'");
    target.layoutBackground = finder.castView(view, R.id.layout_statistic_background, "field 'layoutBackground'");
    view = finder.findRequiredView(source, R.id.stat_total_pomodoros, "field 'tvTotalPomodoros'");
    target.tvTotalPomodoros = finder.castView(view, R.id.stat_total_pomodoros, "field 'tvTotalPomodoros'");
    view = finder.findRequiredView(source, R.id.stat_daily_average, "field 'tvDailyAverage'");
    target.tvDailyAverage = finder.castView(view, R.id.stat_daily_average, "field 'tvDailyAverage'");
    view = finder.findRequiredView(source, R.id.stat_total_time, "field 'tvTotalTime'");
    target.tvTotalTime = finder.castView(view, R.id.stat_total_time, "field 'tvTotalTime'");
    view = finder.findRequiredView(source, R.id.stat_average_time, "field 'tvAverageTime'");
    target.tvAverageTime = finder.castView(view, R.id.stat_average_time, "field 'tvAverageTime'");
    // The description names both the field and the click method, so a missing view reports both
    // things that depend on it.
    view = finder.findRequiredView(source, R.id.iv_interval_date, "field 'ivIntervalDate' and method 'OnClickIvIntervalDate'");
    target.ivIntervalDate = finder.castView(view, R.id.iv_interval_date, "field 'ivIntervalDate'");
    // The debouncing listener suppresses rapid repeat clicks before forwarding to the fragment's
    // public OnClickIvIntervalDate.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        // target is declared final in the bind signature so this anonymous listener can capture
        // it.
        target.OnClickIvIntervalDate();
      }
    });
    view = finder.findRequiredView(source, R.id.stat_swipe_refresh_layout, "field 'statSwipeRefreshLayout'");
    target.statSwipeRefreshLayout = finder.castView(view, R.id.stat_swipe_refresh_layout, "field 'statSwipeRefreshLayout'");
  }

  /**
   * Covers the same twelve fields that bind assigns; a field added to bind without a matching line
   * here would keep its view after unbind.
   */
  @Override public void unbind(T target) {
    target.tvDateOf = null;
    target.tvDateTo = null;
    target.graphCount = null;
    target.graphWeek = null;
    target.graphHours = null;
    target.layoutBackground = null;
    target.tvTotalPomodoros = null;
    target.tvDailyAverage = null;
    target.tvTotalTime = null;
    target.tvAverageTime = null;
    target.ivIntervalDate = null;
    target.statSwipeRefreshLayout = null;
  }
}
