/*
 * Builds the data for the three statistics bar charts on a background thread for a fixed date
 * range. loadInBackground delegates to loadCharts, which returns a list of exactly three
 * CombinedData entries in the order count, week, hours. The count step creates the StatsChartData
 * for the range and the week setting, and the week and hours steps then read their entries from
 * that same object, so the order inside loadCharts must be kept. getStatistics exposes that object
 * afterwards for the summary figures.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.storage.IntValueFormatter;
import ru.lorvelia.shurikus.pomodorotimer.storage.StatsChartData;

/**
 * The raw type makes loadInBackground return Object, and the fragment's LoaderCallbacks treat the
 * result as List<CombinedData>.
 */
public class StatisticsLoader extends AsyncTaskLoader {

    private Context context;
    private LocalDate startDate, endDate;
    private int period;
    /**
     * Null until buildCountData has run in the background.
     */
    private StatsChartData statistics;

    @Override
    public Object loadInBackground() {
        // Called on a worker thread; the returned list is delivered to the fragment's
        // onLoadFinished.
        return loadCharts();
    }

    public StatisticsLoader(Context context, LocalDate startDate, LocalDate endDate, int period) {
        super(context);
        // Kept for the resource color lookups in the data builders.
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.period = period;
    }

    /**
     * Метод создания и загрузки графиков
     */
    public List<CombinedData> loadCharts() {
        // The count chart must be built first because it creates statistics, which the week and
        // hours steps and their labels read.
        List<CombinedData> dataSets = new ArrayList<>();

        // Создание первого графика
        dataSets.add(buildCountChart());
        // Создание второго графика
        dataSets.add(buildWeekChart());
        // Создание третьего графика
        dataSets.add(buildHoursChart());

        return dataSets;
    }

    /**
     * Создание первого графика
     */
    @NonNull
    private CombinedData buildCountChart() {
        // The range covers whole days: midnight of startDate up to 23:59:59.999 of endDate, so
        // records on the last day are included.
        BarData data = buildCountData(
                new DateTime(startDate.toDate()).withTimeAtStartOfDay(),
                new DateTime(endDate.toDate()).withTime(23, 59, 59, 999));
        // This comes after buildCountData because that call creates statistics; reading the labels
        // before it would find statistics still null.
        CombinedData chartData = new CombinedData(statistics.getDayLabels());
        chartData.setData(data);
        chartData.setValueFormatter(new IntValueFormatter());
        return chartData;
    }

    /**
     * создание второго графика
     */
    @NonNull
    private CombinedData buildWeekChart() {
        // The entries come from the statistics object created in buildCountData for the same
        // whole-day range.
        BarData data = buildWeekData(
                new DateTime(startDate.toDate()).withTimeAtStartOfDay(),
                new DateTime(endDate.toDate()).withTime(23, 59, 59, 999));
        CombinedData chartData = new CombinedData(statistics.getWeekLabels());
        chartData.setData(data);
        chartData.setValueFormatter(new IntValueFormatter());
        return chartData;
    }

    /**
     * Построение третьего графика
     */
    @NonNull
    private CombinedData buildHoursChart() {
        BarData data = buildHoursData(
                new DateTime(startDate.toDate()).withTimeAtStartOfDay(),
                new DateTime(endDate.toDate()).withTime(23, 59, 59, 999));
        CombinedData chartData = new CombinedData(statistics.getHourLabels());
        chartData.setData(data);
        chartData.setValueFormatter(new IntValueFormatter());
        return chartData;
    }


    /**
     * Данные первого графика: собираем статистику за период и строим из неё BarDataSet
     */
    private BarData buildCountData(DateTime startDate, DateTime endDate) {
        // The period value, which the fragment sets from the first-day-of-week preference, goes
        // into StatsChartData together with the whole-day bounds.
        statistics = new StatsChartData(startDate, endDate, period);
        BarData d = new BarData();
        BarDataSet dataSet = new BarDataSet(statistics.getDayEntries(), "");

        dataSet.b(ContextCompat.getColor(context, R.color.graph_bar));
        dataSet.c(ContextCompat.getColor(context, R.color.graph_bar));
        dataSet.a(10f);
        d.addDataSet(dataSet);

        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return d;
    }

    /**
     * График недели. Собираем данные для недельного графика. Строим BarDataSet из этого массива
     */
    private BarData buildWeekData(DateTime startDate, DateTime endDate) {
        BarData d = new BarData();
        BarDataSet dataSet = new BarDataSet(statistics.getWeekEntries(), "");
        dataSet.b(ContextCompat.getColor(context, R.color.graph_bar));
        dataSet.c(ContextCompat.getColor(context, R.color.graph_bar));
        dataSet.a(10f);
        d.addDataSet(dataSet);

        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return d;
    }


    /**
     * График часов
     */
    private BarData buildHoursData(DateTime startDate, DateTime endDate) {
        BarData d = new BarData();

        BarDataSet dataSet = new BarDataSet(statistics.getHourEntries(), "");
        dataSet.b(ContextCompat.getColor(context, R.color.graph_bar));
        dataSet.c(ContextCompat.getColor(context, R.color.graph_bar));
        dataSet.a(10f);
        d.addDataSet(dataSet);

        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return d;
    }

    /**
     * Returns the object built in buildCountData, or null if this loader's load has not reached
     * that step.
     */
    public StatsChartData getStatistics() {
        return statistics;
    }

}
