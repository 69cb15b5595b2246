/*
 * Checks the statistics tab of MainActivity against four rows written before each test through the
 * pomodoro DAO: work periods today, one day ago and three days ago, and a break today. Charts
 * arrive from a background load, so every step that changes the range first clears the hours
 * chart's data, triggers the change and waits in awaitCharts until new data is there. Without that
 * clearing, a chart left from the last load could pass the checks. The range is changed by the
 * interval dialog, the start-date picker, a Flag event, the swipe-refresh listener and a recreated
 * activity; the last test sets the week start on the settings page before opening the tab.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ru.lorvelia.shurikus.pomodorotimer.TestHost.awaitLoads;
import static ru.lorvelia.shurikus.pomodorotimer.TestHost.fragment;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.util.List;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.TestHost;
import ru.lorvelia.shurikus.pomodorotimer.db.DatabaseHelperHolder;
import ru.lorvelia.shurikus.pomodorotimer.events.Flag;
import ru.lorvelia.shurikus.pomodorotimer.events.Marker;
import ru.lorvelia.shurikus.pomodorotimer.events.SharedHolder;
import ru.lorvelia.shurikus.pomodorotimer.model.Pomodoro;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.TimerPrefActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

/** The statistics tab over rows saved through the app's own DAO, and its week-start setting. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance; the saved rows and every expected date and chart index are
     * computed from it.
     */
    private final LocalDate today = new LocalDate();
    private ActivityController<MainActivity> main;
    private StatisticsFragment statistics;

    /** A 25-minute period ending at the given hour, saved as ServicePresenter saves one. */
    private void saveRow(int daysAgo, int hour, boolean work) throws Exception {
        // Each period ends at half past the given hour and starts 25 minutes before, so saveRow(0,
        // 9, true) runs from 9:05 to 9:30 today and is filed under hour 9 and today's weekday.
        DateTime finish = today.minusDays(daysAgo).toDateTime(new org.joda.time.LocalTime(hour, 30));
        DatabaseHelperHolder.getInstance().getPomodoroDao().create(new Pomodoro(
                new Timestamp(finish.minusMinutes(25).getMillis()), new Timestamp(finish.getMillis()),
                work, finish.getDayOfWeek(), finish.getHourOfDay()));
    }

    @Before
    public void saveRows() throws Exception {
        // Three work rows and one break row; the break row is expected in none of the counts
        // below.
        saveRow(0, 9, true);
        saveRow(1, 14, true);
        saveRow(3, 20, true);
        saveRow(0, 12, false);
    }

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        statistics = fragment(main.get(), StatisticsFragment.class);
        awaitCharts();
    }

    @After
    public void close() {
        if (main != null) {
            TestHost.close(main);
        }
    }

    /** Waits for the background load to hand its charts to the tab. */
    private void awaitCharts() {
        awaitLoads(statistics);
        // Data is read from the hours chart only, which reloadAndAwait clears, so a non-null value
        // means a load finished after the trigger.
        assertNotNull("no charts loaded", statistics.graphHours.getData());
    }

    private void reloadAndAwait(Runnable trigger) {
        // Clearing the data first makes awaitCharts fail unless the trigger starts a new load.
        statistics.graphHours.setData(null);
        trigger.run();
        awaitCharts();
    }

    /**
     * Puts each entry at its x index, so entry order does not matter, an index with no entry stays
     * 0, and an x index at or past the entry count throws ArrayIndexOutOfBoundsException.
     */
    private static float[] values(CombinedChart chart) {
        List<BarEntry> entries = chart.getData().getBarData().getDataSets().get(0).getYVals();
        float[] values = new float[entries.size()];
        for (BarEntry entry : entries) {
            values[entry.getXIndex()] = entry.getVal();
        }
        return values;
    }

    private String shown(TextView view) {
        return view.getText().toString();
    }

    private String date(LocalDate date) {
        return DateTimeFormat.forPattern("E, d, MMMM, yyyy").print(date);
    }

    @Test
    public void theTabChartsAndSumsUpTheWorkRowsOfTheRange() {
        openTab();

        // The default range is seven days, from six days ago through today.
        assertEquals(date(today.minusDays(6)), shown(statistics.tvDateOf));
        assertEquals(date(today), shown(statistics.tvDateTo));
        Spanned from = (Spanned) statistics.tvDateOf.getText();
        // Only the start date is asserted to carry a single underline span.
        assertEquals(1, from.getSpans(0, from.length(), UnderlineSpan.class).length);

        // The count chart runs oldest day first: today is index 6, yesterday 5, three days ago 3,
        // and the break row adds nothing.
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 1, 1}, values(statistics.graphCount), 0f);
        float[] week = new float[7];
        // With the default Monday week start, index 0 is Monday, so each work row adds one at its
        // weekday minus one.
        for (int daysAgo : new int[] {0, 1, 3}) {
            week[today.minusDays(daysAgo).getDayOfWeek() - 1]++;
        }
        assertArrayEquals(week, values(statistics.graphWeek), 0f);
        assertEquals(today.withDayOfWeek(1).toString("E"), statistics.graphWeek.getData().getXVals().get(0));
        float[] hours = new float[24];
        // Work rows finished at 9:30, 14:30 and 20:30, so hours 9, 14 and 20 each hold one.
        hours[9] = hours[14] = hours[20] = 1;
        assertArrayEquals(hours, values(statistics.graphHours), 0f);

        // Three work rows of 25 minutes give 75 minutes, 1.25 hours; divided over 3 that is about
        // 0.42, matching "1.2" and "0.4" at one decimal.
        assertEquals("3", shown(statistics.tvTotalPomodoros));
        assertEquals("1", shown(statistics.tvDailyAverage));
        assertEquals("1.2", shown(statistics.tvTotalTime));
        assertEquals("0.4", shown(statistics.tvAverageTime));
    }

    @Test
    public void theIntervalDialogAndTheDatePickersChangeTheRange() {
        openTab();
        statistics.ivIntervalDate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog intervals = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four interval choices; choosing item 1, "14 days", stores 14, moves the start to
        // thirteen days ago and makes the count chart 14 bars long.
        assertEquals(4, intervals.getListView().getAdapter().getCount());
        assertEquals("14 days", intervals.getListView().getAdapter().getItem(1));
        reloadAndAwait(() -> {
            intervals.getListView().performItemClick(null, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(14, AppPreferences.getIntervalDate(app));
        assertEquals(date(today.minusDays(13)), shown(statistics.tvDateOf));
        assertEquals(14, values(statistics.graphCount).length);

        // Turned while the dialog is open, the new tab takes the choice.
        statistics.ivIntervalDate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.recreate();
        statistics = fragment(main.get(), StatisticsFragment.class);
        awaitCharts();
        AlertDialog turned = (AlertDialog) ShadowDialog.getLatestDialog();
        reloadAndAwait(() -> {
            turned.getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(7, values(statistics.graphCount).length);

        // A start two days ago gives three bars: that day with none, yesterday and today with one
        // each.
        LocalDate start = today.minusDays(2);
        pickStartDate(start);
        assertEquals(date(start), shown(statistics.tvDateOf));
        assertArrayEquals(new float[] {0, 1, 1}, values(statistics.graphCount), 0f);

        // A start on the end date is a one-day range, and it loads too.
        pickStartDate(today);
        // Today's work row is the only bar.
        assertArrayEquals(new float[] {1}, values(statistics.graphCount), 0f);
    }

    private void pickStartDate(LocalDate start) {
        statistics.tvDateOf.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while Joda-Time's count from 1, hence the minus one.
        picker.updateDate(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        reloadAndAwait(() -> {
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void refreshTheDbEventAndTheTimerStateReachTheTab() {
        openTab();
        // Storing the interval alone does not reload: Flag(false) leaves the seven-day range,
        // Flag(true) reloads to three days, starting two days ago.
        AppPreferences.setIntervalDate(app, 3);

        SharedHolder.getInstance().post(new Flag(false));
        assertEquals(date(today.minusDays(6)), shown(statistics.tvDateOf));
        reloadAndAwait(() -> SharedHolder.getInstance().post(new Flag(true)));
        assertEquals(date(today.minusDays(2)), shown(statistics.tvDateOf));

        AppPreferences.setIntervalDate(app, 5);
        SwipeRefreshLayout refresh = statistics.statSwipeRefreshLayout;
        // The listener is read from the layout's mListener field and called as a swipe would; the
        // stored 5 days then start four days ago, and the spinner must be off afterwards.
        reloadAndAwait(() -> ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener")
                .onRefresh());
        assertEquals(date(today.minusDays(4)), shown(statistics.tvDateOf));
        assertFalse(refresh.isRefreshing());

        // A Marker event repaints the tab from the stored state, so state 1 gives the work colour.
        AppPreferences.setCurrentState(app, 1);
        SharedHolder.getInstance().post(new Marker());
        assertEquals(ContextCompat.getColor(app, R.color.color_work),
                ((ColorDrawable) statistics.layoutBackground.getBackground()).getColor());
    }

    @Test
    public void theWeekStartSettingOrdersTheWeekChart() {
        ActivityController<TimerPrefActivity> settings = Robolectric.buildActivity(TimerPrefActivity.class,
                new Intent(app, TimerPrefActivity.class).putExtra("pref_id", 1)).setup();
        PreferenceFragment page = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(R.id.pref_frame_layout);
        ListPreference weekStart = (ListPreference) page.findPreference("begin_week");
        // The week start defaults to Monday and offers seven days; the value "7" selects Sunday.
        assertEquals("Monday", weekStart.getSummary());
        assertEquals(7, weekStart.getEntries().length);

        weekStart.setValue("7");
        assertEquals("Sunday", weekStart.getSummary());
        // Settings close before the tab opens, so the tab reads the stored week start when it
        // loads.
        TestHost.close(settings);

        openTab();
        CombinedData week = statistics.graphWeek.getData();
        // With Sunday first, Sunday is the week chart's first label and Saturday its seventh.
        assertEquals(today.withDayOfWeek(7).toString("E"), week.getXVals().get(0));
        assertEquals(today.withDayOfWeek(6).toString("E"), week.getXVals().get(6));
    }
}
