/*
 * Contract for processes fed duty events, each tied to one compliance type.
 */
package app.recovery;

import app.eventlog.DutyEvent;

import app.rules.ComplianceType;

public interface RealtimeProcess {

    void onPacket(DutyEvent event);
    ComplianceType getComplianceType();
    void init();
    void post();
}
