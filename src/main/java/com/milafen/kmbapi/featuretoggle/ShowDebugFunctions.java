/*
 * Declares a feature toggle that only passes its own class and the settings loader to the
 * FeatureToggle base.
 */
package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import app.featuretoggle.FeatureToggle;

public class ShowDebugFunctions extends FeatureToggle<ShowDebugFunctions> {

    public ShowDebugFunctions(AppSettingsLoader loader) {
        super(ShowDebugFunctions.class, loader);
    }
}
