/*
 * Declares a feature toggle with no members beyond a constructor that passes its class and loader
 * to FeatureToggle.
 */
package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import app.featuretoggle.FeatureToggle;

public class ContinuousLogSubmissionIntervalOverride  extends FeatureToggle<ContinuousLogSubmissionIntervalOverride> {

    public ContinuousLogSubmissionIntervalOverride(AppSettingsLoader loader) {
        super(ContinuousLogSubmissionIntervalOverride.class, loader);
    }
}
