package com.milafen.kmb.adapters;

import events.DriverProvision;
import events.EventType;

/**
 * Immutable once built. code and type are the keys ColoredItemAdapter.indexOf matches on.
 */
public final class SpinnerItem {
    public final int code;
    public final DriverProvision status;
    public final EventType type;

    public final String alternate;
    public final String primary;
    public final String secondary;


    /**
     * Leaves secondary, status and alternate null. The dropdown then shows the primary text alone,
     * and the closed view falls back to it.
     */
    public SpinnerItem(String str, EventType eventType, int i) {
        this(str, null, eventType, i, null, null);
    }

    public SpinnerItem(String str, String str2, EventType eventType, int i, DriverProvision driverProvision, String str3) {
        this.primary = str;
        this.secondary = str2;
        this.type = eventType;
        this.code = i;
        this.status = driverProvision;
        this.alternate = str3;
    }
}
