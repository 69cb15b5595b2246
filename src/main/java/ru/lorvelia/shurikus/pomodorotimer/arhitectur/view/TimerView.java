/*
 * Calls the presenter makes on the timer screen: context, state display, timer text and progress.
 */
package ru.lorvelia.shurikus.pomodorotimer.arhitectur.view;

import android.content.Context;

public interface TimerView {
    Context provideContext();
    void showState(int state, boolean animate);
    void setTimerText(String text);
    void setProgress(float progress);
}
