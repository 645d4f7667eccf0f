package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import featuretoggle.BaseFeatureToggle;

/**
 * Has no getKey override, so it uses the base class's default setting key.
 */
public class IxlanorELD extends BaseFeatureToggle<IxlanorELD> {

    public IxlanorELD(AppSettingsLoader loader) {
        super(IxlanorELD.class, loader);
    }
}
