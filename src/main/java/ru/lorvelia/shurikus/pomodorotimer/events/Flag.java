/*
 * Carries one immutable boolean value as an event payload.
 */
package ru.lorvelia.shurikus.pomodorotimer.events;

public class Flag {
    public final boolean value;
    
    public Flag(boolean value) {
        this.value = value;
    }
}
