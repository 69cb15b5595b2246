/*
 * Builds a time-picker dialog with hour, minute and second pickers that edits one of three stored
 * durations, selected by type. createDialog inflates the view, creates the builder with Cancel and
 * OK buttons, and then calls populate, which sets the picker ranges and the title and seeds the
 * pickers from the stored value parsed by TimeUtils. OK reads the pickers into a Time, formats it
 * with TimeUtils and writes it back through the AppPreferences setter matching the type. Any type
 * outside 1 to 3 gets no title and no starting values, and OK saves nothing.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.ButterKnife;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.model.Time;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

/**
 * Dialog for selecting time settings (work, break and longer break length etc).
 * <p>
 * To display, just use <Code>createDialog()</Code> method.
 *
 */
public class SetTimerDialog {

    /**
     * The pickers and builder are assigned in createDialog and read by populate and the OK
     * listener, so createDialog must run first.
     */
    private NumberPicker hourPicker;

    private NumberPicker minutePicker;

    private NumberPicker secondPicker;

    private Resources resources;

    private int timerType;

    private AlertDialog.Builder builder;

    /**
     * Create timer settings dialog without showing.
     *
     * @param activity current activity
     * @param type     specifies for which settings this dialog is created:
     *                 1 - work cycle length, 2 - break length, 3 - longer break length
     * @return created dialog
     */
    public Dialog createDialog(final Activity activity, final int type) {
        this.timerType = type;
        resources = activity.getResources();

        //Init dialog view
        LayoutInflater inflater = activity.getLayoutInflater();
        // No parent is passed because the builder's setView supplies one for the dialog.
        View dialogView = inflater.inflate(R.layout.dialog_set_timer, null);

        hourPicker = ButterKnife.findById(dialogView, R.id.hour_number_picker);
        minutePicker = ButterKnife.findById(dialogView, R.id.min_number_picker);
        secondPicker = ButterKnife.findById(dialogView, R.id.sec_number_picker);

        //Build dialog
        builder = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the pickers at click time, so the saved value is the one last
                        // scrolled to.
                        Time time = new Time(hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
                        // A zero length is not allowed, fall back to one second
                        if (!time.isNotZero()) {
                            // Only the seconds field is changed, e.g. 0 h 0 min 0 s becomes 0 h 0
                            // min 1 s before it is saved.
                            time.setSeconds(1);
                        }
                        // Uses the type captured from createDialog's parameter; a value outside 1
                        // to 3 matches no case, so nothing is written.
                        switch (type) {
                            case 1:
                                AppPreferences.setWorkCycleLength(activity, TimeUtils.formatTimeValue(time));
                                break;
                            case 2:
                                AppPreferences.setBreakLength(activity, TimeUtils.formatTimeValue(time));
                                break;
                            case 3:
                                AppPreferences.setLongerBreakLength(activity, TimeUtils.formatTimeValue(time));
                                break;
                        }
                    }
                });


        // populate needs the builder and all three pickers already assigned, and create() runs
        // after it so that the title populate sets is included.
        populate(activity, type, dialogView);
        return builder.create();
    }

    private void populate(final Activity activity, final int type, final View dialogView) {

        // These ranges cap a duration at 23 h 59 min 59 s.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);

        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);

        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);

        // The three cases differ only in their title and in which AppPreferences getter supplies
        // the starting value.
        switch (type) {
            case 1: {
                builder.setTitle(activity.getString(R.string.pref_dialog_set_work_cycle_length));

                // E.g. a stored work length that TimeUtils parses to 0 h 25 min 0 s sets the
                // pickers to 0, 25 and 0.
                Time time = TimeUtils.parseTimeValue(AppPreferences.getWorkCycleLength(activity));
                hourPicker.setValue(time.getHours());
                minutePicker.setValue(time.getMinutes());
                secondPicker.setValue(time.getSeconds());
                break;
            }
            case 2: {
                builder.setTitle(activity.getString(R.string.pref_dialog_set_break_length));

                Time time = TimeUtils.parseTimeValue(AppPreferences.getBreakLength(activity));
                hourPicker.setValue(time.getHours());
                minutePicker.setValue(time.getMinutes());
                secondPicker.setValue(time.getSeconds());
                break;
            }
            case 3: {
                builder.setTitle(activity.getString(R.string.pref_dialog_set_longer_break_length));

                Time time = TimeUtils.parseTimeValue(AppPreferences.getLongerBreakLength(activity));
                hourPicker.setValue(time.getHours());
                minutePicker.setValue(time.getMinutes());
                secondPicker.setValue(time.getSeconds());
                break;
            }
        }
    }
}
