/*
 * Applies a finished DutyStatusChange to the RodsEntryBase held by the owner listener. With a
 * start time, it passes the formatted date and time, state, location and ruleset to
 * updateLocationAndStatus. Without one, it falls back to a full duty-status refresh.
 */
package com.milafen.kmb;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.Location;

import java.util.Date;

import app.eld.mandate.DutyStatusChange;
import app.rules.BusEvent;
import app.rules.RulesetType;

/**
 * Shows a completed duty-status change on owner.activity.
 */
public final class RodsEntryUpdateRunnable implements Runnable {
    public final RodsEntryBase.NoopFragListener owner;
    public final DutyStatusChange result;

    public RodsEntryUpdateRunnable(RodsEntryBase.NoopFragListener owner, DutyStatusChange result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        Date date = result.startTime;
        // startTime alone decides the path. The same time is formatted twice, once with
        // DATE_FORMAT and once with TIME_FORMAT.
        if (date != null) {
            RodsEntryBase base = owner.activity;
            String dateText = DateFormats.DATE_FORMAT.format(date);
            String timeText = DateFormats.TIME_FORMAT.format(result.startTime);
            BusEvent event = result.state;
            Location location = result.location;
            RulesetType ruleset = result.ruleset;
            base.updateLocationAndStatus(dateText, timeText, event, location, ruleset);
        } else {
            // This path passes true to refreshDutyStatus. EventActionRunnable kind 2 passes false.
            owner.activity.refreshDutyStatus(true);
        }
    }
}
