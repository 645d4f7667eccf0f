package com.milafen.kmb.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A time picker to the second: hour (0-23), minute and second wheels in one row. A listener is
 * told the time whenever a wheel changes or the picker is clicked.
 */
public class TimeWithSecondsPicker extends LinearLayout {

    /** Told the picked time (hour of day, minute, second). */
    public interface OnTimeChangedListener {
        default void onTimeChanged(TimeWithSecondsPicker view, int hourOfDay, int minute, int second) {
        }
    }

    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final NumberPicker secondPicker;
    public OnTimeChangedListener listener;

    public TimeWithSecondsPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourPicker = addWheel(context, 23);
        minutePicker = addWheel(context, 59);
        secondPicker = addWheel(context, 59);
    }

    private NumberPicker addWheel(Context context, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setFormatter(v -> String.format("%02d", v));
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> notifyTimeChanged());
        addView(wheel);
        return wheel;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setTime(int hourOfDay, int minute, int second) {
        hourPicker.setValue(hourOfDay);
        minutePicker.setValue(minute);
        secondPicker.setValue(second);
        notifyTimeChanged();
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public int getSecond() {
        return secondPicker.getValue();
    }

    public void notifyTimeChanged() {
        if (listener != null) {
            listener.onTimeChanged(this, getHour(), getMinute(), getSecond());
        }
    }

    /** A click takes any value typed into a wheel (by moving the focus off it) and reports the time. */
    public static void handleClick(TimeWithSecondsPicker picker, View view) {
        picker.hourPicker.clearFocus();
        picker.minutePicker.clearFocus();
        picker.secondPicker.clearFocus();
        picker.notifyTimeChanged();
    }
}
