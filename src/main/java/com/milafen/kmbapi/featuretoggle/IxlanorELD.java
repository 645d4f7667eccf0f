/*
 * Declares a feature toggle that only passes its class and the settings loader to FeatureToggle.
 */
package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import app.featuretoggle.FeatureToggle;

public class IxlanorELD extends FeatureToggle<IxlanorELD> {

    public IxlanorELD(AppSettingsLoader loader) {
        super(IxlanorELD.class, loader);
    }
}
