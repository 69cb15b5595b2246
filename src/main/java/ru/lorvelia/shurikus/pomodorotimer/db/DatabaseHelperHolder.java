/*
 * Keeps one process-wide DatabaseHelper obtained from ORMLite's OpenHelperManager; init fills it
 * and release hands it back.
 */
package ru.lorvelia.shurikus.pomodorotimer.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseHelperHolder {
    private static DatabaseHelper instance;

    /**
     * Returns null before init or after release.
     */
    public static DatabaseHelper getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // OpenHelperManager counts each getHelper call, so each init should be paired with a
        // release.
        instance = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static void release() {
        OpenHelperManager.releaseHelper();
        instance = null;
    }
}
