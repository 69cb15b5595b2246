/*
 * Has no fields; only its type can tell one event from another.
 */
package ru.lorvelia.shurikus.pomodorotimer.events;

public class Marker {
}
