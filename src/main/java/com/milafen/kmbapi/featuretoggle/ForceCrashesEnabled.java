package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import featuretoggle.BaseFeatureToggle;

/**
 * Has no getKey override, so it uses the base class's default setting key.
 */
public class ForceCrashesEnabled extends BaseFeatureToggle<ForceCrashesEnabled> {

    public ForceCrashesEnabled(AppSettingsLoader loader) {
        super(ForceCrashesEnabled.class, loader);
    }
}
