package com.milafen.kmb.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.milafen.kmb.share.BaseActivity;

import java.util.Calendar;

import app.ui.listeners.TimeWithSecondsCancelListener;

/**
 * Picks a time to the second (hours, minutes, seconds) for a time button: it starts at the
 * button's time (its Calendar tag), else now, and hands the time picked to the host activity
 * (BaseActivity.onTimeSelected). Cancel closes it without a time.
 */
public final class TimeWithSecondsPickerDialogFrag extends DialogFragment {
    public final Button button;
    public AlertDialog picker;
    public Calendar time;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public NumberPicker secondPicker;

    public TimeWithSecondsPickerDialogFrag() {
        this(null);
    }

    public TimeWithSecondsPickerDialogFrag(Button button) {
        this.button = button;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        time = Calendar.getInstance();
        if (button != null && button.getTag() instanceof Calendar) {
            time = (Calendar) ((Calendar) button.getTag()).clone();
        }
        LinearLayout row = new LinearLayout(requireActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        hourPicker = newPicker(row, 23, time.get(Calendar.HOUR_OF_DAY));
        minutePicker = newPicker(row, 59, time.get(Calendar.MINUTE));
        secondPicker = newPicker(row, 59, time.get(Calendar.SECOND));
        picker = new AlertDialog.Builder(requireActivity())
                .setView(row)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    row.clearFocus(); // takes a value typed into a wheel
                    time.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                    time.set(Calendar.MINUTE, minutePicker.getValue());
                    time.set(Calendar.SECOND, secondPicker.getValue());
                    finish(true, false);
                })
                .setNegativeButton(android.R.string.cancel, new TimeWithSecondsCancelListener(this))
                .create();
        return picker;
    }

    public NumberPicker newPicker(LinearLayout row, int max, int value) {
        NumberPicker numberPicker = new NumberPicker(requireActivity());
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(max);
        numberPicker.setValue(value);
        numberPicker.setFormatter(v -> String.format("%02d", v));
        row.addView(numberPicker);
        return numberPicker;
    }

    /**
     * Closes the picker; with timeSet the time picked goes to the host first. allowStateLoss closes
     * it even after the host saved its state.
     */
    public void finish(boolean timeSet, boolean allowStateLoss) {
        if (timeSet && button != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onTimeSelected(button, time);
        }
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else if (isAdded()) {
            dismiss();
        }
    }
}
