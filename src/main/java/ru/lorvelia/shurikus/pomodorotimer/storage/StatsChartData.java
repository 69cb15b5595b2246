/*
 * Builds bar chart series and summary figures for pomodoro statistics between two dates, reading
 * everything from the pomodoro DAO once in the constructor. The hour, weekday and per-day series
 * are loaded in that order. The per-day pass also fills the totals that the format methods print.
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import com.github.mikephil.charting.data.BarEntry;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

import ru.lorvelia.shurikus.pomodorotimer.db.DatabaseHelperHolder;
import ru.lorvelia.shurikus.pomodorotimer.model.Pomodoro;

public class StatsChartData {

    /**
     * One label per hour; index i covers hour i to i+1.
     */
    private static final String[] hourRanges = {"00-01", "01-02", "02-03",
            "03-04", "04-05", "05-06", "06-07", "07-08", "08-09",
            "09-10", "10-11", "11-12", "12-13", "13-14", "14-15",
            "15-16", "16-17", "17-18", "18-19", "19-20",
            "20-21", "21-22", "22-23", "23-00"};
    private DateTime startDate;
    private DateTime endDate;
    private int firstDayOfWeek;
    private ArrayList<BarEntry> dayEntries;
    private ArrayList<BarEntry> weekEntries;
    private ArrayList<BarEntry> hourEntries;
    private ArrayList<String> dayLabels;
    private ArrayList<String> weekLabels;
    private ArrayList<String> hourLabels;
    private float totalTime;
    private float averageTime;
    private float totalHours;
    private float ratio;
    private int activeDays;

    public StatsChartData(DateTime startDate, DateTime endDate, int firstDayOfWeek) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.firstDayOfWeek = firstDayOfWeek;

        dayEntries = new ArrayList<>();
        dayLabels = new ArrayList<>();
        weekEntries = new ArrayList<>();
        weekLabels = new ArrayList<>();
        hourEntries = new ArrayList<>();
        hourLabels = new ArrayList<>();

        // All queries run here, on the constructor's thread.
        loadAll();
    }

    public ArrayList<BarEntry> getDayEntries() {
        return dayEntries;
    }

    public String[] getDayLabels() {
        return dayLabels.toArray(new String[dayLabels.size()]);
    }

    public ArrayList<BarEntry> getWeekEntries() {
        return weekEntries;
    }

    public ArrayList<String> getWeekLabels() {
        return weekLabels;
    }

    public ArrayList<BarEntry> getHourEntries() {
        return hourEntries;
    }

    public ArrayList<String> getHourLabels() {
        return hourLabels;
    }

    private void loadAll() {
        // An SQLException ends the loading, leaving any series not yet reached empty and the
        // totals at 0.
        try {
            loadHourData();
            loadWeekData();
            loadDayData();
        } catch (SQLException exception) {
            exception.printStackTrace();
            CrashReporter.logException(exception);
        }
    }

    private void loadDayData() throws SQLException {
        int index = 0;
        DateTime date = new DateTime(startDate);
        DateTime endDate = new DateTime(this.endDate);
        // Walks day by day while the date is before endDate, so the end instant is excluded: a
        // start of 1 March 00:00 and an end of 4 March 00:00 give bars for 1, 2 and 3 March.
        while (endDate.toDate().getTime() > date.toDate().getTime()) {
            long duration = DatabaseHelperHolder.getInstance().getPomodoroDao().countForDay(date, true);
            totalTime += duration;
            // Only days with a nonzero count add to activeDays, which divides totalTime to give
            // the average.
            if (duration > 0) {
                activeDays++;
            }
            dayEntries.add(new BarEntry(duration, index));
            String month = date.toString("MMM");
            int day = date.getDayOfMonth();
            dayLabels.add(month + " " + Integer.toString(day));
            date = date.plusDays(1);
            index++;
        }
        // Runs after the loop because it needs totalTime and activeDays.
        loadTotals();
    }

    private void loadTotals() throws SQLException {

        // The range covers 00:00:00 of the start day through 23:59:59.999 of the end day.
        List<Pomodoro> list =
                DatabaseHelperHolder.getInstance().getPomodoroDao().findWorkBetween(startDate.withTime(0, 0, 0, 0), endDate.withTime(23, 59, 59, 999), true);

        if (list != null && list.size() > 0) {
            int hours = 0;
            int minutes = 0;
            for (Pomodoro p : list) {
                Interval interval = new Interval(new DateTime(p.getTimeStart()), new DateTime(p.getTimeFinish()));
                // Only the hour and minute fields of each interval's period are summed: 2 h plus
                // 90 min gives a totalHours of 2 + 1.5 = 3.5.
                minutes += interval.toPeriod().getMinutes();
                hours += interval.toPeriod().getHours();
            }
            totalHours = hours + (float) minutes / 60;
            // With no active days, averageTime and ratio stay 0.
            if (activeDays != 0) {
                averageTime = totalTime / activeDays;
                // For example, a totalHours of 3.5 over a totalTime of 7 gives a ratio of 0.5.
                ratio = totalHours / totalTime;
            }
        }
    }

    private void loadWeekData() throws SQLException {
        LocalDate localDate = new LocalDate();
        // firstDayOfWeek must be in Joda's range of 1 (Monday) to 7 (Sunday). The loop wraps after
        // 7 and stops on returning to the start, giving seven bars, e.g. 7, 1, 2, 3, 4, 5, 6.
        int day = firstDayOfWeek;
        int i = 0;
        do {
            long duration = DatabaseHelperHolder.getInstance().getPomodoroDao().countByWeekDay(startDate, endDate, day);
            weekEntries.add(new BarEntry(duration, i));
            // The short day name comes from the current week's date for that weekday.
            String label = localDate.withDayOfWeek(day).toString("E");
            weekLabels.add(label);
            day++;
            i++;
            if (day > 7) {
                day = 1;
            }
        } while (day != firstDayOfWeek);
    }

    private void loadHourData() throws SQLException {
        for (int i = 0; i <= 23; i++) {
            long duration = DatabaseHelperHolder.getInstance().getPomodoroDao().countByHour(startDate, endDate, i);
            hourEntries.add(new BarEntry(duration, i));
            hourLabels.add(hourRanges[i]);
        }
    }

    public String formatTotalTime() {
        // No decimals: 12.4 prints "12".
        return new DecimalFormat("#").format(totalTime);
    }

    public String formatAverageTime() {
        // At most one decimal, with a trailing zero dropped: 2.46 prints "2.5" and 3.0 prints "3".
        return new DecimalFormat("#.#").format(averageTime);
    }

    public String formatTotalHours() {
        return new DecimalFormat("#.#").format(totalHours);
    }

    public String formatRatio() {
        return new DecimalFormat("#.#").format(ratio);
    }
}
