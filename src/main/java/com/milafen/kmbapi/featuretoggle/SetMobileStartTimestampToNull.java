/*
 * Declares a feature toggle with no members beyond a constructor that passes its class and loader
 * to FeatureToggle.
 */
package com.milafen.kmbapi.featuretoggle;

import client.api.internal.AppSettingsLoader;

import app.featuretoggle.FeatureToggle;

public class SetMobileStartTimestampToNull extends FeatureToggle<SetMobileStartTimestampToNull> {

    public SetMobileStartTimestampToNull(AppSettingsLoader loader) {
        super(SetMobileStartTimestampToNull.class, loader);
    }
}
