/*
 * Adds listing and counting queries over stored pomodoro rows. Each query is built with ORMLite's
 * query builder as an AND of column conditions. Time bounds are compared against the finish time
 * and include both ends. Every query except countForDay matches the work-or-break column to true;
 * countForDay matches it to the caller's flag.
 */
package ru.lorvelia.shurikus.pomodorotimer.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

import ru.lorvelia.shurikus.pomodorotimer.model.Pomodoro;

/**
 * Custom dao object with additional methods for querying the stored pomodoros.
 */
public class PomodoroDao extends BaseDaoImpl<Pomodoro, Integer> {
    public PomodoroDao(ConnectionSource connectionSource, Class<Pomodoro> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Lists rows whose work flag is true and whose finish time lies between dateFrom and dateTo,
     * both converted to java.util.Date for the comparison.
     */
    public List<Pomodoro> findWorkBetween(DateTime dateFrom, DateTime dateTo, boolean breakOrWork) throws SQLException {
        QueryBuilder<Pomodoro, Integer> qb = queryBuilder();
        Where<Pomodoro, Integer> w = qb.where();

        w.eq(Pomodoro.WORK_OR_BREAK, true)
                .and()
                .ge(Pomodoro.TIME_FINISH, dateFrom.toDate())
                .and()
                .le(Pomodoro.TIME_FINISH, dateTo.toDate());

        return query(qb.prepare());
    }

    public long countForDay(DateTime dateFor, boolean breakOrWork) throws SQLException {
        QueryBuilder<Pomodoro, Integer> qb = queryBuilder();
        Where<Pomodoro, Integer> w = qb.where();
        // Counts rows of the given kind that finish on dateFor's calendar day in dateFor's zone.
        // The bounds are 00:00:00.000 to 23:59:59.999 inclusive.
        w.eq(Pomodoro.WORK_OR_BREAK, breakOrWork)
                .and()
                .ge(Pomodoro.TIME_FINISH, dateFor.withTime(0,0,0,0).toDate())
                .and()
                .le(Pomodoro.TIME_FINISH, dateFor.withTime(23,59,59,999).toDate());

        // countOf runs a count with the where clause built above instead of loading the rows.
        return qb.countOf();
    }

    /**
     * Counts work rows with the given stored week-day value whose finish time lies within the
     * range; the value must equal the stored integer exactly.
     */
    public long countByWeekDay(DateTime timeFrom, DateTime timeTo, int weekDay) throws SQLException {
        QueryBuilder<Pomodoro, Integer> qb = queryBuilder();
        Where<Pomodoro, Integer> w = qb.where();

        w.eq(Pomodoro.WORK_OR_BREAK, true)
                .and()
                .eq(Pomodoro.WEEK_DAY, weekDay)
                .and()
                .ge(Pomodoro.TIME_FINISH, timeFrom.toDate())
                .and()
                .le(Pomodoro.TIME_FINISH, timeTo.toDate());

        return qb.countOf();
    }

    /**
     * Same as countByWeekDay but matches the stored hour column; calling it once per hour value
     * gives a per-hour count.
     */
    public long countByHour(DateTime timeFrom, DateTime timeTo, int hour) throws SQLException {
        QueryBuilder<Pomodoro, Integer> qb = queryBuilder();
        Where<Pomodoro, Integer> w = qb.where();

        w.eq(Pomodoro.WORK_OR_BREAK, true)
                .and()
                .eq(Pomodoro.HOUR, hour)
                .and()
                .ge(Pomodoro.TIME_FINISH, timeFrom.toDate())
                .and()
                .le(Pomodoro.TIME_FINISH, timeTo.toDate());

        return qb.countOf();
    }
}
