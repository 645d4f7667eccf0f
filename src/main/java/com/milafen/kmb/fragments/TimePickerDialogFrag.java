package com.milafen.kmb.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.milafen.kmb.share.BaseActivity;

import java.util.Calendar;

import app.ui.listeners.TimePickerCancelListener;

/**
 * Picks a time (hours and minutes) for a time button: it starts at the button's time (its Calendar
 * tag), else now, and hands the time picked to the host activity (BaseActivity.onTimeSelected).
 * Cancel closes it without a time.
 */
public final class TimePickerDialogFrag extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public final Button button;
    public TimePickerDialog picker;
    public Calendar time;

    public TimePickerDialogFrag() {
        this(null);
    }

    public TimePickerDialogFrag(Button button) {
        this.button = button;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        time = Calendar.getInstance();
        if (button != null && button.getTag() instanceof Calendar) {
            time = (Calendar) ((Calendar) button.getTag()).clone();
        }
        picker = new TimePickerDialog(requireActivity(), this, time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE), true);
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new TimePickerCancelListener(this));
        return picker;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        finish(true, false);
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
