package ru.lorvelia.shurikus.pomodorotimer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.lorvelia.shurikus.pomodorotimer.dao.PomodoroDao;
import ru.lorvelia.shurikus.pomodorotimer.model.Pomodoro;
import ru.lorvelia.shurikus.pomodorotimer.storage.CrashReporter;

/**
 * Database helper which creates the database and provides the DAO for the app.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String logTag = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "tomodoro.db";
    /**
     * Raising this makes the platform call onUpgrade with the old and new numbers instead of
     * onCreate on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    // the DAO object we use to access the Pomodoro table
    private PomodoroDao pomodoroDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Creates the table that stores the pomodoros.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Pomodoro.class);
        } catch (SQLException e) {
            Log.e(logTag, "error creating DB " + DATABASE_NAME, e);
            CrashReporter.logException(e);
            // Rethrown unchecked because onCreate cannot declare SQLException; the failure
            // surfaces in whatever call first opened the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public PomodoroDao getPomodoroDao() throws SQLException {
        // Built on first use and reused until close() clears it.
        if (pomodoroDao == null) {
            pomodoroDao = new PomodoroDao(getConnectionSource(), Pomodoro.class);
        }
        return pomodoroDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        super.close();
        // Cleared after closing so the next getPomodoroDao builds a DAO over the reopened
        // connection source instead of returning the old one.
        pomodoroDao = null;
    }
}
