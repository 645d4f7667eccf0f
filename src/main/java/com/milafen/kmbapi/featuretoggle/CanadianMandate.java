/*
 * Declares a feature toggle that only hands its own class and the settings loader to
 * FeatureToggle.
 */
package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import app.featuretoggle.FeatureToggle;

public class CanadianMandate extends FeatureToggle<CanadianMandate> {

    public CanadianMandate(AppSettingsLoader loader) {
        super(CanadianMandate.class, loader);
    }
}
