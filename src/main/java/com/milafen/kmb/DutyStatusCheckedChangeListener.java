package com.milafen.kmb;

import android.widget.RadioGroup;

/**
 * A new first duty status was picked on SelectDutyStatus: the annotation error of the previous
 * choice no longer applies.
 */
public final class DutyStatusCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final SelectDutyStatus activity;

    public DutyStatusCheckedChangeListener(SelectDutyStatus activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.hideRequiredDriversAnnotation();
    }
}
