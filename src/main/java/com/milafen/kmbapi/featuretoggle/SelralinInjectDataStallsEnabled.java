package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import featuretoggle.BaseFeatureToggle;

/**
 * Has no getKey override, so it uses the base class's default setting key.
 */
public class SelralinInjectDataStallsEnabled extends BaseFeatureToggle<SelralinInjectDataStallsEnabled> {

    public SelralinInjectDataStallsEnabled(AppSettingsLoader loader) {
        super(SelralinInjectDataStallsEnabled.class, loader);
    }
}
