/*
 * Carries one mutable int value as an event payload.
 */
package ru.lorvelia.shurikus.pomodorotimer.events;

public class Count {
    public int value;
    
    public Count(int value) {
        this.value = value;
    }
}
