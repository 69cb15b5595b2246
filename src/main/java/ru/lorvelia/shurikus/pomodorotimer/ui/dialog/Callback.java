/*
 * Declares a single call() hook with no arguments and no result.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.dialog;

// CHECKSTYLE:OFF
public interface Callback {


    void call();

}
