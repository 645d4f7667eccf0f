package com.milafen.kmb;

import android.widget.RadioGroup;

/**
 * A new first duty status was picked on SelectDutyStatus: it is the one submitted, and the
 * annotation error of the previous choice no longer applies.
 */
public final class DutyStatusCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final SelectDutyStatus activity;

    public DutyStatusCheckedChangeListener(SelectDutyStatus activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.hideRequiredDriversAnnotation();
        // The status submitted (BusEvent codes: 1 off duty, 2 sleeper, 3 driving, 4 on duty, 5 off duty well site).
        activity.dutyStatusState = new app.rules.BusEvent(checkedId == com.milafen.kmbui.R.id.radio_offDuty ? 1
                : checkedId == com.milafen.kmbui.R.id.radio_sleeper ? 2 : checkedId == com.milafen.kmbui.R.id.radio_driving ? 3
                : checkedId == com.milafen.kmbui.R.id.radio_offDutyWellSite ? 5 : 4);
    }
}
