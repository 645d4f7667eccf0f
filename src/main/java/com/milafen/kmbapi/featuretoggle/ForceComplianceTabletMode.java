package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import featuretoggle.BaseFeatureToggle;

/**
 * Has no getKey override, so it uses the base class's default setting key.
 */
public class ForceComplianceTabletMode extends BaseFeatureToggle<ForceComplianceTabletMode> {

    public ForceComplianceTabletMode(AppSettingsLoader loader) {
        super(ForceComplianceTabletMode.class, loader);
    }
}
