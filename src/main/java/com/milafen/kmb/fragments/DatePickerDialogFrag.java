package com.milafen.kmb.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.milafen.kmb.share.BaseActivity;

import java.util.Calendar;
import com.milafen.kmbapi.controller.utility.DateFormats;
import java.util.Date;

/**
 * Picks a date for a date button: it starts at the given date (else the button's, else today),
 * may not go past the limit date, and hands the date picked to the host activity
 * (BaseActivity.onDateSelected).
 */
public final class DatePickerDialogFrag extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final int REQUEST_CODE = 0;

    public final Button button;
    public final Date date;
    public final Date limitDate;

    public DatePickerDialogFrag() {
        this(null, null, null);
    }

    public DatePickerDialogFrag(Button button) {
        this(button, null, null);
    }

    public DatePickerDialogFrag(Button button, Date date) {
        this(button, date, null);
    }

    public DatePickerDialogFrag(Button button, Date date, Date limitDate) {
        this.button = button;
        this.date = date;
        this.limitDate = limitDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance(DateFormats.timeZone); // the day as the app shows dates (its zone)
        if (date != null) {
            calendar.setTime(date);
        } else if (button != null && button.getTag() instanceof Calendar) {
            calendar = (Calendar) ((Calendar) button.getTag()).clone();
        }
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (limitDate != null) {
            dialog.getDatePicker().setMaxDate(limitDate.getTime());
        }
        return dialog;
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        Calendar picked = Calendar.getInstance(DateFormats.timeZone);
        picked.clear();
        picked.set(year, month, dayOfMonth);
        if (button != null) {
            ((BaseActivity) requireActivity()).onDateSelected(button, picked);
        }
    }
}
