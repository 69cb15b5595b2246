/*
 * Shows pomodoro statistics for a date range: three bar charts plus four summary figures, on a
 * background colored by the timer state. Each onResume runs reloadData, as does each
 * swipe-to-refresh, each Flag event with value true and each interval choice from the dialog.
 * reloadData sets the range to the last N days ending today, where N comes from AppPreferences.
 * updateDateLabels prints both dates and, when the range is not reversed, restarts a
 * StatisticsLoader that builds the chart data off the main thread. onLoadFinished hands that data
 * to showCharts, which styles and fills each chart and then reads the loader's summary. Tapping a
 * date label opens a picker that changes one end of the range and reloads the charts.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.events.Flag;
import ru.lorvelia.shurikus.pomodorotimer.events.Marker;
import ru.lorvelia.shurikus.pomodorotimer.events.SharedHolder;
import ru.lorvelia.shurikus.pomodorotimer.storage.StatsChartData;
import ru.lorvelia.shurikus.pomodorotimer.ui.dialog.Callback;
import ru.lorvelia.shurikus.pomodorotimer.ui.loader.StatisticsLoader;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

public class StatisticsFragment extends Fragment implements Callback {

    @Bind(R.id.dateOf)
    TextView tvDateOf;
    @Bind(R.id.dateTo)
    TextView tvDateTo;
    @Bind(R.id.graph_count)
    CombinedChart graphCount;
    @Bind(R.id.graph_week)
    CombinedChart graphWeek;
    @Bind(R.id.graph_hour)
    CombinedChart graphHours;
    @Bind(R.id.layout_statistic_background)
    LinearLayout layoutBackground;
    @Bind(R.id.stat_total_pomodoros)
    TextView tvTotalPomodoros;
    @Bind(R.id.stat_daily_average)
    TextView tvDailyAverage;
    @Bind(R.id.stat_total_time)
    TextView tvTotalTime;
    @Bind(R.id.stat_average_time)
    TextView tvAverageTime;
    @Bind(R.id.iv_interval_date)
    ImageView ivIntervalDate;
    @Bind(R.id.stat_swipe_refresh_layout)
    SwipeRefreshLayout statSwipeRefreshLayout;

    /**
     * Holds the most recent StatisticsLoader created by loadGraphs; updateSummary reads its
     * totals, so it must refer to the loader whose results are being shown.
     */
    private StatisticsLoader loader;

    /**
     * Both ends are inclusive whole days; the loader widens them to midnight of the first day and
     * the last millisecond of the final day.
     */
    private LocalDate startDate, endDate;
    /**
     * Prints short weekday, day of month, full month name and four-digit year, separated by
     * commas, in the default locale.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("E, d, MMMM, yyyy");

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        ButterKnife.bind(this, view);
        updateBackground(4);
        setupRefresh();
        return view;
    }

    private void setupRefresh() {
        statSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                statSwipeRefreshLayout.setRefreshing(true);
                reloadData();
            }
        });
    }

    /**
     * Метод загрузки данных: данные интервала при загрузки вкладки.
     * Получаем дату интервала из AppPreferences. Сокращаем от конечной даты
     * на нужный период. Присваиваем начальной переменной значение.
     * Результат выводим на экран
     */
    private void reloadData() {

        int datePeriod = AppPreferences.getIntervalDate(getActivity());
        endDate = new LocalDate();
        // Example: an interval of 7 puts startDate 6 days before today, so the range spans 7 days
        // counting today; an interval of 1 makes both dates today.
        startDate = endDate.minusDays(datePeriod - 1);
        // Also triggers the chart load, because updateDateLabels calls loadGraphs for a range that
        // is not reversed.
        updateDateLabels();
        // The listeners are reattached on every reload; setting one replaces the previous one, so
        // each label keeps a single handler.
        tvDateOf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(true);
            }
        });
        tvDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(false);
            }
        });

        // The spinner is cleared once the load has been queued, since loadGraphs returns without
        // waiting for the charts.
        statSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Replaces only the start of the range, keeps endDate, then reloads through updateDateLabels.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months run 0 to 11 while Joda months run 1 to 12, so a picked month index
            // of 2 becomes month 3.
            startDate = new LocalDate(year, monthOfYear + 1, dayOfMonth, null);
            updateDateLabels();
        }
    };

    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endDate = new LocalDate(year, monthOfYear + 1, dayOfMonth, null);
            updateDateLabels();
        }
    };

    /**
     * Вывод на экран с датой
     */
    private void updateDateLabels() {
        // Each date is wrapped in <u> markup so toSpanned renders it underlined.
        Spanned fromHtml = toSpanned("<u>" + dateFormatter.print(startDate) + "</u>");
        Spanned toHtml = toSpanned("<u>" + dateFormatter.print(endDate) + "</u>");
        tvDateOf.setText(fromHtml);
        tvDateTo.setText(toHtml);

        // Graphs load when start is not after end, so equal dates are a one-day range. A reversed
        // range only updates the labels.
        if (!startDate.isAfter(endDate)) {
            loadGraphs();
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String str) {
        // API 24 and newer take an explicit mode; LEGACY matches the older one-argument overload
        // used below that level, which is why the deprecation warning is suppressed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(str);
    }

    /**
     * Сводка в цифрах
     */
    private void updateSummary() {
        boolean statisticsLoaded = (loader != null) & (loader.getStatistics() != null);
        if (statisticsLoaded) {
            // statistics is filled during the loader's count-chart step, so it covers the same
            // range as the charts just drawn.
            StatsChartData stats = loader.getStatistics();
            tvTotalPomodoros.setText(stats.formatTotalTime());
            tvDailyAverage.setText(stats.formatAverageTime());
            tvTotalTime.setText(stats.formatTotalHours());
            tvAverageTime.setText(stats.formatRatio());
        }
    }

    /**
     * Метод загрузки графиков
     */
    private void loadGraphs() {
        // restartLoader with id 1 discards any earlier loader under that id and asks
        // onCreateLoader for a new one bound to the current dates; the trailing forceLoad starts
        // its background work, since StatisticsLoader does not override onStartLoading.
        getLoaderManager().restartLoader(1, null,
                new LoaderManager.LoaderCallbacks<List<CombinedData>>() {
                    @Override
                    public Loader<List<CombinedData>> onCreateLoader(int id, Bundle args) {
                        // The first-day-of-week setting is passed as the loader's period argument.
                        int firstDay = AppPreferences.getBeginWeek(getActivity());
                        // Stored in the field as well as returned, so updateSummary can read this
                        // loader's statistics once it finishes.
                        loader = new StatisticsLoader(getActivity(), startDate, endDate, firstDay);
                        return loader;
                    }

                    @Override
                    public void onLoadFinished(Loader<List<CombinedData>> loader, List<CombinedData> dataSets) {
                        // Called on the main thread with the list built by loadCharts, in the
                        // order count, week, hours.
                        showCharts(loader, dataSets);
                    }

                    @Override
                    public void onLoaderReset(Loader<List<CombinedData>> loader) {
                    }
                }).forceLoad();
    }

    /**
     * Показывает окно выбора начальной или конечной даты периода
     */
    private void showDatePicker(boolean isStart) {

        // Each picker opens on the current value of the end it edits, with the month shifted down
        // by one for DatePicker's 0-based months.
        if (isStart) {
            DatePickerDialog startDpd = new DatePickerDialog(getActivity(),
                    startDateListener,
                    startDate.getYear(),
                    startDate.getMonthOfYear() - 1,
                    startDate.getDayOfMonth());

            // Days after today cannot be picked for either end.
            startDpd.getDatePicker().setMaxDate(System.currentTimeMillis());
            startDpd.show();
        } else {
            DatePickerDialog endDpd = new DatePickerDialog(getActivity(),
                    endDateListener,
                    endDate.getYear(),
                    endDate.getMonthOfYear() - 1,
                    endDate.getDayOfMonth());

            endDpd.getDatePicker().setMaxDate(System.currentTimeMillis());
            endDpd.show();
        }
    }


    private void showCharts(Loader<List<CombinedData>> loader, List<CombinedData> dataSets) {
        // A null or empty list leaves the charts and summary unchanged; a non-empty list is
        // indexed at 0 to 2, matching the three entries loadCharts adds.
        if (dataSets != null && dataSets.size() > 0) {
            showCountChart(dataSets.get(0));
            showWeekChart(dataSets.get(1));
            showHoursChart(dataSets.get(2));
            // Runs after the charts so the summary comes from the same finished load.
            updateSummary();
        }
    }

    /**
     * Показ первого графика: настройка стиля, данные и перерисовка
     */
    private void showCountChart(CombinedData countData) {
        styleChart(graphCount);
        graphCount.setData(countData);
        graphCount.invalidate();
    }

    /**
     * Показ второго графика: настройка стиля, данные и перерисовка
     */
    private void showWeekChart(CombinedData weekData) {
        styleChart(graphWeek);
        graphWeek.setData(weekData);
        graphWeek.invalidate();
    }


    /**
     * Показ третьего графика: настройка стиля, данные и перерисовка
     */
    private void showHoursChart(CombinedData hoursData) {
        styleChart(graphHours);
        graphHours.setData(hoursData);
        graphHours.invalidate();
    }


    /**
     * Установка стиля
     */
    private void styleChart(CombinedChart chart) {
        chart.setDescription("");
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.getLegend().b(false);
        chart.setDrawBarShadow(false);
        // Dragging no longer moves the highlight, and vertical scaling is turned off.
        chart.setHighlightPerDragEnabled(false);
        chart.setScaleYEnabled(false);

        // BAR comes first in the draw order, so bars sit beneath any other data type; the loader
        // supplies only bar data.
        CombinedChart.DrawOrder[] drawOrders = new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        };

        chart.setDrawOrder(drawOrders);

        YAxis y = chart.getAxisRight();
        y.a(false);
        y.a(ContextCompat.getColor(getContext(), R.color.graph_text));
        y.b(false);

        y = chart.getAxisLeft();
        y.a(false);
        y.a(ContextCompat.getColor(getContext(), R.color.graph_text));

        XAxis x = chart.getXAxis();
        // The position is set twice, and the later BOTTOM call is the one that takes effect.
        x.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        x.a(false);
        x.a(ContextCompat.getColor(getContext(), R.color.graph_text));
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
    }


    /*Диалоговое окно при нажатии ivIntervalDate*/

    public static class IntervalDateDialogFragment extends DialogFragment {

        /**
         * The callback goes into a static field shared by all instances, so the last newInstance
         * call, or the StatisticsFragment resumed since, decides who receives call().
         */
        static IntervalDateDialogFragment newInstance(Callback callback) {

            StatisticsFragment.IntervalDateDialogFragment f = new StatisticsFragment.IntervalDateDialogFragment();

            listener = callback;

            return f;
        }

        private static Callback listener;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder
                    .setTitle(getString(R.string.interval_date))
                    .setItems(R.array.interval_date_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The tapped row index selects the value at the same index in
                            // R.array.interval_date, so that array must list its numbers in the
                            // same order as the labels in R.array.interval_date_string and be at
                            // least as long.
                            int intervalDate[] = getResources().getIntArray(R.array.interval_date);
                            // Saved before call() so that reloadData reads the new interval from
                            // AppPreferences.
                            AppPreferences.setIntervalDate(getActivity(), intervalDate[which]);
                            listener.call();
                        }
                    });
            return builder.create();
        }
    }

    @OnClick(R.id.iv_interval_date)
    public void OnClickIvIntervalDate() {
        StatisticsFragment.IntervalDateDialogFragment intervalDateDialog = StatisticsFragment.IntervalDateDialogFragment
                .newInstance(StatisticsFragment.this);

        intervalDateDialog.show(getFragmentManager(), "IntervalDateDialog");
    }

    @Subscribe
    public void OnDbUpdateEvent(Flag event) {
        // Only a true value reloads; false leaves the range and the charts as they are.
        if (event.value) {
            reloadData();
        }
    }


    @Subscribe
    public void onTimerBackgroundUpdate(Marker marker) {
        // The Marker's content is ignored; the current state is read from AppPreferences.
        updateBackground(AppPreferences.getCurrentState(getActivity()));
    }

    // Цвет фона по состоянию таймера: 1 - работа, 2 и 3 - перерыв, 4 - обычный фон
    private void updateBackground(int state) {
        // States outside 1 to 4 leave the background unchanged; case 4 is also used in
        // onCreateView before the real state is known.
        switch (state) {
            case 4: {
                layoutBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
                break;
            }
            case 1: {
                layoutBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_work));
                break;
            }
            case 2:
            case 3: {
                layoutBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_break));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keep bus events flowing only while the
        // fragment is resumed, when the bound views exist.
        SharedHolder.getInstance().register(this);
        // A dialog restored after a rotation calls back the new fragment, not the detached one.
        IntervalDateDialogFragment.listener = this;
        updateBackground(AppPreferences.getCurrentState(getActivity()));

        // Reloading on every resume rebuilds the range from the stored interval, so dates chosen
        // in the pickers do not survive leaving and returning to the screen.
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedHolder.getInstance().unregister(this);
    }

    @Override
    public void call() {
        reloadData();
    }
}
