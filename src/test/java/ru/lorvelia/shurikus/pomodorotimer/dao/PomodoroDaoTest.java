/*
 * Saves Pomodoro rows through the DAO from the shared database holder, then checks what the
 * counting and listing queries return at the edges of a day and for break rows. Rows come from
 * save, so each lasts 25 minutes and ends at the given time.
 */
package ru.lorvelia.shurikus.pomodorotimer.dao;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;

import ru.lorvelia.shurikus.pomodorotimer.db.DatabaseHelperHolder;
import ru.lorvelia.shurikus.pomodorotimer.model.Pomodoro;

/** The queries the statistics rest on: their bounds, and that only work rows count. */
@RunWith(RobolectricTestRunner.class)
public class PomodoroDaoTest {

    /**
     * Midnight at the start of a fixed day in the default time zone, used as the inclusive lower
     * edge.
     */
    private final DateTime day = new DateTime(2026, 3, 4, 0, 0);

    /**
     * The weekday and hour stored with the row are taken from the finish time, and that is what
     * countByWeekDay and countByHour are checked against.
     */
    private void save(PomodoroDao dao, DateTime finish, boolean work) throws Exception {
        dao.create(new Pomodoro(new Timestamp(finish.minusMinutes(25).getMillis()),
                new Timestamp(finish.getMillis()), work, finish.getDayOfWeek(), finish.getHourOfDay()));
    }

    @Test
    public void countForDayKeepsWithinItsBounds() throws Exception {
        PomodoroDao dao = DatabaseHelperHolder.getInstance().getPomodoroDao();
        // One millisecond before midnight and the next midnight both fall outside the day, so the
        // count is 0.
        save(dao, day.minusMillis(1), true);
        save(dao, day.plusDays(1), true);
        assertEquals(0, dao.countForDay(day.withTime(12, 0, 0, 0), true));

        // Midnight itself and 23:59:59.999 fall inside, giving 2: the day runs from its start,
        // included, to the next midnight, excluded.
        save(dao, day, true);
        save(dao, day.withTime(23, 59, 59, 999), true);
        assertEquals(2, dao.countForDay(day.withTime(12, 0, 0, 0), true));
    }

    @Test
    public void breakRowsAreNeverCountedAsWork() throws Exception {
        PomodoroDao dao = DatabaseHelperHolder.getInstance().getPomodoroDao();
        DateTime noon = day.withTime(12, 10, 0, 0);
        save(dao, noon, false);
        DateTime from = day;
        DateTime to = day.withTime(23, 0, 0, 0);
        // A break row on its own counts in none of the four queries.
        assertEquals(0, dao.countForDay(noon, true));
        assertEquals(0, dao.countByWeekDay(from, to, noon.getDayOfWeek()));
        assertEquals(0, dao.countByHour(from, to, 12));
        assertEquals(0, dao.findWorkBetween(from, to, true).size());

        save(dao, noon, true);
        assertEquals(1, dao.countForDay(noon, true));
        assertEquals(1, dao.countByWeekDay(from, to, noon.getDayOfWeek()));
        assertEquals(0, dao.countByWeekDay(from, to, noon.plusDays(1).getDayOfWeek()));
        assertEquals(1, dao.countByHour(from, to, 12));
        assertEquals(0, dao.countByHour(from, to, 13));
        // With both rows present, false finds only one, and true over the break row alone found
        // nothing.
        assertEquals(1, dao.findWorkBetween(from, to, false).size());
        // An end one minute before the finish excludes the row even though it started 25 minutes
        // earlier, so a row counts only once its finish is inside the range.
        assertEquals(0, dao.findWorkBetween(from, noon.minusMinutes(1), true).size());
    }
}
