package ru.lorvelia.shurikus.pomodorotimer;

public final class BuildConfig {
    public final static Boolean TRACKING_ENABLED = true;
    public final static Boolean ANALYTICS_ENABLED = true;
    public final static Boolean CRASH_REPORTING_ENABLED = true;
}
