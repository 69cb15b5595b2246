package ru.lorvelia.shurikus.pomodorotimer.events;

/**
 * Holds one shared com.squareup.otto.Bus, created at class load. Every caller gets the same instance.
 */
public class SharedHolder {
    private static final com.squareup.otto.Bus instance = new com.squareup.otto.Bus();
    
    public static com.squareup.otto.Bus getInstance() {
        return instance;
    }
}
