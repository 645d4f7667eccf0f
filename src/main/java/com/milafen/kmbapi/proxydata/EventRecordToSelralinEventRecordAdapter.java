package com.milafen.kmbapi.proxydata;

import app.eventlog.DutyEvent;
import app.state.SessionState;

/** A Selralin event record made from a device event as it is saved. */
public class EventRecordToSelralinEventRecordAdapter extends SelralinEventRecord {

	public EventRecordToSelralinEventRecordAdapter(DutyEvent event, int driverId, String serialNumber, Long hosDataKey) {
		setSerialNumber(serialNumber);
		setEventType(event.eventType);
		setEventValue(event.eventValue);
		setEventCategory(event.eventCategory);
		setEventDateTime(event.getTimestamp());
		setDriverId(driverId);
		setHosDataKey(hosDataKey);
		setVersionName(SessionState.getInstance().versionName);
	}
}
