/*
 * Records a change of operating zone as an ELD event, carrying position, distance travelled,
 * ruleset, a zone code, and a link to the duty status event it belongs to. The constructor sets
 * the location description to an empty string and the ruleset to RulesetType(0), so neither starts
 * as null. clone produces a copy with its own identity: a placeholder primary key of -1, event
 * sequence number -2, a fresh random UUID as its zone id, and the submitted flag cleared. The
 * related event is held both as an object and as a key string, and each has its own setter.
 */
package com.milafen.kmbapi.proxydata;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.util.UUID;

import app.rules.CddRegion;
import app.rules.RulesetType;

public class EmployeeLogEldEventOperatingZone extends EmployeeLogEldEventBase implements Cloneable {
	
	/**
	 * The boxed position and distance fields stay null until set, and callers must allow for that.
	 */
	private Double latitude; 
	private Double longitude;
	private String geoLocation;
	private Float distanceSinceLastCoordinates;
	private RulesetType ruleSet;
	/**
	 * Raw zone code, 0 until set; getOperatingZoneType wraps it in a CddRegion.
	 */
	private int operatingZone;
	private String driversLocationDescription;
	private String latLonStatusCode;
	/**
	 * Nothing in this class keeps this object in step with relatedEventKey; each is set on its
	 * own.
	 */
	private EmployeeLogEldEvent relatedEvent;
	private String eobrSerialNumber;
	private String encompassOriginatorUserId;
	private String employeeLogEldEventOperatingZoneId;

	public EmployeeLogEldEventOperatingZone() {
		super();
		driversLocationDescription = "";
		ruleSet = new RulesetType(0);
	}

	@Override
	public final Object clone() {
        try {
        	// Every field not reset below carries over from the original, including the related
        	// event and ruleset references.
        	EmployeeLogEldEventOperatingZone tempOzEventClone = (EmployeeLogEldEventOperatingZone) super.clone();
        	tempOzEventClone.setPrimaryKey(-1L);
        	tempOzEventClone.setEventSequenceIDNumber(-2);
        	// A new UUID keeps the clone's zone id from matching the original's.
        	tempOzEventClone.setEmployeeLogEldEventOperatingZoneId(UUID.randomUUID().toString());
        	tempOzEventClone.setSubmitted(false);
        	return tempOzEventClone;
        } catch (CloneNotSupportedException e) {
            ErrorLogger.logError("EmployeeLogEldEventOperatingZone - clone - An exception occurred while cloning the Operating Zone Event.", e);
            return null;
        }
    }

	/**
	 * @return the distanceSinceLastCoordinates, converted to kilometers
	 */
	public final Float getDistanceSinceLastCoordinatesKilometers() {
		// The stored distance is in miles and is multiplied by 1.609344 to get kilometres; for
		// example, 10 becomes 16.09344. A null distance stays null instead of throwing on
		// unboxing.
		if (distanceSinceLastCoordinates != null)
			return distanceSinceLastCoordinates * 1.609344F;
		else
			return null;
	}

	public final Float getDistanceSinceLastCoordinates() {
		return distanceSinceLastCoordinates;
	}

	public final String getDriversLocationDescription() {
		return driversLocationDescription;
	}

	public final String getEmployeeLogEldEventOperatingZoneId() {
		return employeeLogEldEventOperatingZoneId;
	}

	public final String getEncompassOriginatorUserId() {
		return encompassOriginatorUserId;
	}

	public final String getEobrSerialNumber() {
		return eobrSerialNumber;
	}

	public final String getGeoLocation() {
		return geoLocation;
	}

	public final String getLatLonStatusCode() {
		return latLonStatusCode;
	}

	public final Double getLatitude() {
		return latitude;
	}

	public final Double getLongitude() {
		return longitude;
	}
	public final int getOperatingZone() {
		return operatingZone;
	}

	/**
	 * Builds a new CddRegion from the zone code on each call, so later calls to setOperatingZone
	 * are reflected.
	 */
	public final CddRegion getOperatingZoneType() {
		return new CddRegion(this.operatingZone);
	}

	public final EmployeeLogEldEvent getRelatedEvent() {
		return relatedEvent;
	}

	public final RulesetType getRuleSet() {
		return ruleSet;
	}

	public final void setDistanceSinceLastCoordinates(Float distanceSinceLastCoordinates) {
		this.distanceSinceLastCoordinates = distanceSinceLastCoordinates;
	}

	public final void setDriversLocationDescription(String driversLocationDescription) {
		this.driversLocationDescription = driversLocationDescription;
	}

	public final void setEmployeeLogEldEventOperatingZoneId(String employeeLogEldEventOperatingZoneId) {
		this.employeeLogEldEventOperatingZoneId = employeeLogEldEventOperatingZoneId;
	}

	public final void setEncompassOriginatorUserId(String encompassOriginatorUserId) {
		this.encompassOriginatorUserId = encompassOriginatorUserId;
	}

	public final void setEobrSerialNumber(String eobrSerialNumber) {
		this.eobrSerialNumber = eobrSerialNumber;
	}

	public final void setGeoLocation(String geoLocation) {
		this.geoLocation = geoLocation;
	}

	public final void setLatLonStatusCode(String latLonStatusCode) {
		this.latLonStatusCode = latLonStatusCode;
	}

	public final void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public final void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public final void setOperatingZone(int operatingZone) {
		this.operatingZone = operatingZone;
	}

	public final void setRelatedEvent(EmployeeLogEldEvent relatedEvent) {
		this.relatedEvent = relatedEvent;
	}

	public final void setRuleSet(RulesetType ruleSet) {
		this.ruleSet = ruleSet;
	}

	/** The EmployeeLogEldEventId of the duty status event this zone change belongs to. */
	private String relatedEventKey;

	public final String getRelatedEventKey() {
		return relatedEventKey;
	}

	public final void setRelatedEventKey(String relatedEventKey) {
		this.relatedEventKey = relatedEventKey;
	}
}
