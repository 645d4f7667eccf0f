package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import featuretoggle.BaseFeatureToggle;

/**
 * Has no getKey override, so it uses the base class's default setting key.
 */
public class DeferredDVIR extends BaseFeatureToggle<DeferredDVIR> {

    public DeferredDVIR(AppSettingsLoader loader) {
        super(DeferredDVIR.class, loader);
    }
}
