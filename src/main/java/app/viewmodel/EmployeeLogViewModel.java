/*
 * Plain holder of one employee log's fields: identifiers, start and end dates, duty status, rule
 * set, location, driver and co-driver, equipment, shipment, carrier, notes, and edited, submitted,
 * certified and dirty flags. It has no logic. odometerDelta starts at 0 and isRequired starts
 * false, while the boxed and reference fields stay null until a caller sets them.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import events.DriverProvision;
import events.EventRecordOrigin;
import events.EventType;

import java.util.Date;

public final class EmployeeLogViewModel extends ViewModel {

    public String logName;

    public Long logKey;

    public Integer logId;

    public Date startDate;

    public Date endDate;

    public EventType status;

    public EventRecordOrigin ruleSet;

    public String location;

    public Float odometerDelta = 0f;

    public String driverId;

    public String coDriverId;

    public String vehicle;

    public String trailer;

    public String shipment;

    public String carrier;

    public String notes;

    public Integer hoursCount;

    public String comment;

    public Integer sequence;

    public boolean isRequired = false;

    public DriverProvision eventType;

    public boolean isEdited;

    public boolean isSubmitted;

    public boolean isCertified;

    public boolean isDirty;
}
