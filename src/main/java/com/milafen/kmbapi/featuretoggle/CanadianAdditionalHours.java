package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import featuretoggle.BaseFeatureToggle;

/**
 * Has no getKey override, so it uses the base class's default setting key.
 */
public class CanadianAdditionalHours extends BaseFeatureToggle<CanadianAdditionalHours> {

    public CanadianAdditionalHours(AppSettingsLoader loader) {
        super(CanadianAdditionalHours.class, loader);
    }

}
