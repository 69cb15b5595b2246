/*
 * Carries one mutable boolean enabled flag as an event payload.
 */
package ru.lorvelia.shurikus.pomodorotimer.events;

public class Toggle {
    public boolean enabled;
    
    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }
}
