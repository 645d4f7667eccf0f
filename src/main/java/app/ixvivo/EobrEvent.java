package app.ixvivo;

import app.eventlog.DutyEvent;

/**
 * A duty event as the ELD reports it to the yard move and personal conveyance controllers.
 */
public class EobrEvent extends DutyEvent {
}
