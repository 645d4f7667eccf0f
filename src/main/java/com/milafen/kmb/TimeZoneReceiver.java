/*
 * Broadcast receiver that, on a device time zone change, resets the shared DateFormats time zone
 * to the one in the current user's rule set.
 */
package com.milafen.kmb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milafen.kmbapi.controller.utility.DateFormats;
import logging.Logger;
import app.state.SessionState;

public class TimeZoneReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            try {
                // Any exception from this lookup chain or from setTimeZone is logged and swallowed
                // instead of escaping onReceive.
                DateFormats.setTimeZone(SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone());
            } catch (Exception ex) {
                Logger.e("TimeZoneReceiver", ex, "Error while setting time zone");
            }
        }
    }

}
