package com.milafen.kmb;

import com.milafen.kmbapi.controller.utility.DateFormats;

import java.util.Date;
import java.util.List;

/**
 * Tells the driver which log days are missing (when the missing logs screen is not used); OK
 * marks the check done and the login checks go on.
 */
public final class MissingLogsDialog {
    public final RodsEntryBase activity;

    public MissingLogsDialog(RodsEntryBase activity) {
        this.activity = activity;
    }

    public final void show(List<Date> dates) {
        StringBuilder days = new StringBuilder();
        for (Date date : dates) {
            days.append('\n').append(DateFormats.DATE_DISPLAY_FORMAT.format(date));
        }
        String message = dates.size() == 1
                ? activity.getString(com.milafen.kmbui.R.string.missinglogs_singularmessage)
                : activity.getString(com.milafen.kmbui.R.string.missinglogs_pluralmessage, String.valueOf(dates.size()));
        activity.showMessageDialog(activity, null, message + days, (dialog, which) -> activity.onMissingLogsConfirmed());
    }
}
