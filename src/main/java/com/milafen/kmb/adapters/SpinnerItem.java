/*
 * Holds one spinner row: its primary text, optional secondary and alternate texts, the event type
 * and code that indexOf matches on, and an optional DriverProvision. All fields are final.
 */
package com.milafen.kmb.adapters;

import events.DriverProvision;
import events.EventType;

public final class SpinnerItem {
    public final int code;
    public final DriverProvision status;
    public final EventType type;

    public final String alternate;
    public final String primary;
    public final String secondary;


    /**
     * The short form leaves secondary, status and alternate null, so the row shows its primary
     * text only.
     */
    public SpinnerItem(String primary, EventType eventType, int code) {
        this(primary, null, eventType, code, null, null);
    }

    public SpinnerItem(String primary, String secondary, EventType eventType, int code, DriverProvision driverProvision, String alternate) {
        this.primary = primary;
        this.secondary = secondary;
        this.type = eventType;
        this.code = code;
        this.status = driverProvision;
        this.alternate = alternate;
    }
}
