/*
 * Location callback that attaches the device's position to the login event when the fix was taken
 * close to the login time. Both fields are held as Object and cast on each call, to RodsEntryBase
 * and Date.
 */
package com.milafen.kmb;

import android.location.Location;

import com.milafen.kmb.share.ActualLocationHelper;

import java.util.Date;

import app.location.LocationSupport;
import logging.Logger;
import app.state.SessionState;

public final class LoginLocationListener implements LocationSupport.LocationListener {
    public final Object rodsEntry;
    public final Object loginTime;

    public LoginLocationListener(Object rodsEntry, Object loginTime) {
        this.rodsEntry = rodsEntry;
        this.loginTime = loginTime;
    }

    @Override
    public final void onLocation(Location loc) {
        RodsEntryBase rodsEntryBase = (RodsEntryBase) rodsEntry;
        Date date = (Date) loginTime;
        // The window is 15000 ms on either side. A fix taken 10 s after login is used, and one
        // taken 20 s before login is ignored.
        if (Math.abs(date.getTime() - loc.getTime()) < 15000) {
            // Two decimals (preference 0), the precision of an ELD event's location.
            String description = ActualLocationHelper.formatLocation(loc, 0);
            // An empty formatted string is not written to the event, and nothing is logged.
            if (!description.equals("")) {
                rodsEntryBase.getRodsController().updateLoginEventLocation(description, true);
                Logger.log("LoginWhileMoving", "Successfully updated event with mobile device location");
            }
        }
    }
}
