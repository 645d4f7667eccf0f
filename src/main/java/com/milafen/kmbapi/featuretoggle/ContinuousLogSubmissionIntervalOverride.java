package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import featuretoggle.BaseFeatureToggle;

/**
 * Has no getKey override, so it uses the base class's default setting key as well.
 */
public class ContinuousLogSubmissionIntervalOverride  extends BaseFeatureToggle<ContinuousLogSubmissionIntervalOverride> {

    public ContinuousLogSubmissionIntervalOverride(AppSettingsLoader loader) {
        super(ContinuousLogSubmissionIntervalOverride.class, loader);
    }
}
