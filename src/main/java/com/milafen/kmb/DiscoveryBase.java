/*
 * Chooses the screen that follows login from the ELD connection, the ELD's reported ignition
 * state, the unit's identifiers and the current user's ruleset. The activity installs an
 * EldSyncHelper as its controller, and getDiscoveryState casts the controller back to that type.
 * navigateAfterLogin checks its cases in a fixed order and launches only one activity, returning
 * as soon as a branch launches.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;

import app.eld.mandate.AppContext;
import app.eld.mandate.EldSyncHelper;
import app.eld.EobrReader;
import eobr.EobrStatus;
import logging.Logger;
import app.rules.IgnitionState;
import app.rules.RulesetType;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public class DiscoveryBase extends BaseActivity {
    @Override
    public final void initController() {
        this.controller = new EldSyncHelper();

    }

    /**
     * The cast holds only while initController is what set the controller.
     */
    public final EldSyncHelper getDiscoveryState() {
        return (EldSyncHelper) this.getController();
    }

    public final void navigateAfterLogin(boolean isLoginProcess) {
        boolean handheldDeviceMonitoring = AppContext.getInstance().getCurrentUser().isDriving;
        boolean isGPSTracking = AppContext.getInstance().getCurrentUser().tripInfoFromEld;

        // If the ELD reports movement, skip the login prompts and go straight to the RODs
        if (EldConnection.isConnected()) {
            EobrReader reader = EobrReader.getInstance();
            EobrStatus status;
            // Short-circuit evaluation means the status is read only when a reader exists, and
            // ignitionState is read only when the status is non-null and has no error.
            boolean isMoving = reader != null && (status = reader.getCurrentStatus(false)) != null
                    && !status.hasError()
                    && (status.ignitionState == IgnitionState.IGNITIONMOVING
                    || status.ignitionState == IgnitionState.IGNITIONDRIVEON);
            if (isMoving) {
                Logger.log("LoginWhileMoving", "Detected movement from ELD during login. Bypassing login prompts to go to RODs.");

                // The app-wide clock state is cleared before the login prompts are bypassed.
                AppContext.getInstance().clockState = null;
                Bundle extras = new Bundle();
                extras.putBoolean(getString(R.string.extra_IsLoginWhileMoving), true);
                this.launchActivity(RodsEntry.class,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP, extras);
                return;
            }
        }

        if (EldConnection.isConnected()) {
            EobrReader reader = EobrReader.getInstance();
            // The comparison ignores case, so a unit id "ABC123" matches a serial "abc123" and
            // sends the user to EobrConfig.
            if (reader.getDeviceUnitId().equalsIgnoreCase(reader.getDeviceSerial())) {
                Bundle extras = new Bundle();
                // Ask the next screen to display the trip info as part of the login flow
                extras.putBoolean(getString(R.string.extra_displaytripinfo), true);
                String teamDriverLogin = getString(R.string.extra_teamdriverlogin);
                // The team-driver flag is forwarded only when the incoming intent carries it, and
                // its boolean value is copied as received.
                if (getIntent().hasExtra(teamDriverLogin)) {
                    extras.putBoolean(teamDriverLogin,
                            getIntent().getExtras().getBoolean(teamDriverLogin));
                }
                if (isLoginProcess) {
                    extras.putBoolean(getString(R.string.extra_isloginprocess), true);
                }
                launchActivity(EobrConfig.class, extras);
                return;
            }
        }

        Bundle extras = new Bundle();
        // The string resource serves as both the extra's key and its value.
        extras.putString(this.getResources().getString(
                R.string.extra_tripinfomsg), this.getString(
                R.string.extra_tripinfomsg));
        if (isLoginProcess) {
            extras.putBoolean(getString(R.string.extra_isloginprocess), true);
        }

        RulesetType currentRuleset = AppContext.getInstance().getCurrentUser().getCurrentStatus();
        boolean isLongHaul = AppContext.getInstance().getTripCache().isLongHaul;
        // Exempt when the ruleset is exempt outright, or when it is long-haul exempt and the
        // cached trip is long haul.
        boolean shouldExemptForm = (currentRuleset.isExemptRuleset() || (currentRuleset.isLongHaulExemptRuleset() && isLongHaul));

        // && binds tighter than ||, so isGPSTracking true alone reaches ExemptLogType; otherwise
        // both handheldDeviceMonitoring and shouldExemptForm must be true.
        if (handheldDeviceMonitoring && shouldExemptForm || isGPSTracking) {
            launchActivity(ExemptLogType.class, Intent.FLAG_ACTIVITY_SINGLE_TOP,
                    extras);
        } else {
            launchActivity(SelectDutyStatus.class,
                    Intent.FLAG_ACTIVITY_SINGLE_TOP, extras);
        }
    }
}
