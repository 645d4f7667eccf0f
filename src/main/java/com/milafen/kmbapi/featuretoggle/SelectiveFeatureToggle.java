package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import app.featuretoggle.FeatureToggle;

/**
 * Feature toggle that uses its own setting key instead of the default one.
 */
public class SelectiveFeatureToggle extends FeatureToggle<SelectiveFeatureToggle> {


    public SelectiveFeatureToggle(AppSettingsLoader loader) {
        super(SelectiveFeatureToggle.class, loader);
    }

    /**
     * Final, so a subclass cannot change this key. The key is the same for every instance.
     */
    @Override
    public final String getKey() {
        return "SelectiveFeatureTogglesEnabled";
    }
}
