/*
 * Builds and shows the notice that logs were converted from exempt logs to grid logs, then returns
 * to RodsEntry when the DOT clocks screen is in front. The message has up to two parts: a line for
 * today when currentDays is set, and a count followed by one formatted date per line for the
 * earlier dates. The dialog is shown on the RodsEntryBase reached through the owner listener.
 */
package com.milafen.kmb;

import android.content.Intent;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import java.util.Date;
import java.util.List;

import app.rules.BusEvent;

public final class ExemptLogConversionRunnable implements Runnable {
    public final RodsEntryBase.LogStatusListener owner;
    public final boolean currentDays;
    public final List<Date> dates;
    public final BusEvent dotClocks;

    public ExemptLogConversionRunnable(RodsEntryBase.LogStatusListener owner, boolean currentDays, List<Date> dates, BusEvent dotClocks) {
        this.owner = owner;
        this.currentDays = currentDays;
        this.dates = dates;
        this.dotClocks = dotClocks;
    }

    @Override
    public final void run() {
        StringBuilder builder = new StringBuilder();
        if (currentDays) {
            builder.append("Today's log no longer meets exempt log requirements.\n\n");
        }
        // With currentDays false and an empty list, the message is an empty string, but the dialog
        // is still shown.
        if (!dates.isEmpty()) {
            // For two dates, the header reads "The following 2 previous log(s) ..." and is
            // followed by two date lines.
            builder.append(String.format("The following %s previous log(s) no longer meet exempt log requirements:\n",
                    dates.size()));
            for (Date date : dates) {
                builder.append(String.format("%s\n", DateFormats.DATE_FORMAT.format(date)));
            }
            builder.append("\n\nThese have all been converted to grid logs.");
        }
        String message = builder.toString();
        RodsEntryBase base = owner.outer;
        base.showMessageDialog(base, R.string.msg_exemptlog_conversion, message, base.new BaseDialogClickListener());
        // Navigation happens only when both checks hold. Otherwise the user stays on the current
        // screen behind the dialog.
        if (BaseActivity.isActivityOnTop(DOTClocks.class) && base.isRunning) {
            // With FLAG_ACTIVITY_CLEAR_TOP, activities stacked above an existing
            // RodsEntry are closed.
            base.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }
}
