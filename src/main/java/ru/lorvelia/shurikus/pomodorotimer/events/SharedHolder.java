package ru.lorvelia.shurikus.pomodorotimer.events;

/**
 * Holds one shared com.b.a.b, created at class load. Every caller gets the same instance.
 */
public class SharedHolder {
    private static final com.b.a.b instance = new com.b.a.b();
    
    public static com.b.a.b getInstance() {
        return instance;
    }
}
