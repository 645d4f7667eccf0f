package com.milafen.kmb;

import android.content.DialogInterface;

/**
 * "No" on the trip info question of the main duty screen: trip info is not asked again and the
 * login checks go on with the missing logs.
 */
public final class TripInfoSkipAction implements DialogInterface.OnClickListener {
    public final RodsEntryBase activity;

    public TripInfoSkipAction(RodsEntryBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.tripInfoShown = false;
        activity.checkMissingLogsDialog();
    }
}
