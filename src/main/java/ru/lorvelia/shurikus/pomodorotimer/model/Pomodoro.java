/*
 * Maps one recorded timer interval to a row of the tomodo table through ORMLite annotations. A row
 * holds start and finish times, a work-or-break flag, and the week day and hour as separate
 * integer columns. The column-name constants are shared with PomodoroDao, so its queries use the
 * same names. All five columns are declared non-null.
 */
package ru.lorvelia.shurikus.pomodorotimer.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;
import java.util.Date;

@DatabaseTable(tableName = Pomodoro.TABLE_NAME)
public class Pomodoro {

    @DatabaseField(columnName = Pomodoro.TIME_START, dataType = DataType.DATE, canBeNull = false)
    private Date timeStart;

    @DatabaseField(columnName = Pomodoro.TIME_FINISH, dataType = DataType.DATE, canBeNull = false)
    private Date timeFinish;

    @DatabaseField(columnName = Pomodoro.WORK_OR_BREAK, dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean workOrBreak;

    /**
     * Week day and hour are stored as plain integers next to the finish time, so queries can match
     * them by equality.
     */
    @DatabaseField(columnName = Pomodoro.WEEK_DAY, dataType = DataType.INTEGER, canBeNull = false)
    private int weekDay;

    @DatabaseField(columnName = Pomodoro.HOUR, dataType = DataType.INTEGER, canBeNull = false)
    private int hour;

    /**
     * Table name used by the class annotation and so by every query on this entity.
     */
    public final static String TABLE_NAME = "tomodo";
    public static final String TIME_START = "time_start";
    public static final String TIME_FINISH = "time_finish";
    public static final String WORK_OR_BREAK = "work_or_break";
    public static final String WEEK_DAY = "week_day";
    public static final String HOUR = "hour";



    /**
     * Timestamp is a subclass of Date, so the arguments can be assigned to the Date fields
     * directly.
     */
    public Pomodoro(Timestamp timeStart, Timestamp timeFinish, boolean workOrBreak, int weekDay, int hour) {
        this.timeStart   = timeStart;
        this.timeFinish = timeFinish;
        this.workOrBreak = workOrBreak;
        this.weekDay = weekDay;
        this.hour = hour;
    }

    // ORMLite needs a no-arg constructor
    public Pomodoro() {
    }

    public Date getTimeFinish(){
        return timeFinish;
    }

    public Date getTimeStart() {
        return timeStart;
    }

}
