/*
 * Carries one mutable String value as an event payload.
 */
package ru.lorvelia.shurikus.pomodorotimer.events;

public class Text {
    public String value;
    
    public Text(String value) {
        this.value = value;
    }
}
