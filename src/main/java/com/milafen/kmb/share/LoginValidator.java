package com.milafen.kmb.share;

import android.content.Intent;
import android.content.res.Resources;

import app.state.SessionState;

/**
 * Decides whether a screen that records a duty event (first status after login, status change,
 * border crossing, log out, login while moving, malfunction report) must offer the driver the
 * actual-location fields: that is when the session holds no description of the current position,
 * so the event's location has to come from the driver or the phone.
 */
public final class LoginValidator {
    public final Intent intent;
    public final Resources resources;
    public final Object entryController;
    public final Object mandateController;

    public LoginValidator(Intent intent, Resources resources, Object entryController, Object mandateController) {
        this.intent = intent;
        this.resources = resources;
        this.entryController = entryController;
        this.mandateController = mandateController;
    }

    /** True when the current position has no description yet. */
    public boolean requiresActualLocation() {
        String description = SessionState.getInstance().locationDescription;
        return description == null || description.trim().isEmpty();
    }

    public boolean isValid() {
        return requiresActualLocation();
    }

    public boolean validate() {
        return requiresActualLocation();
    }
}
