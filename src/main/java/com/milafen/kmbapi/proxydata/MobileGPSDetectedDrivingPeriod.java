/*
 * Holds one GPS-detected period as two endpoints, a disconnection and a reconnection, each with a
 * UTC time, latitude/longitude, geolocation string and submitted flag, plus an end reason and an
 * active flag, all tied to a timestamp, employee, company and period id. A period is made with the
 * no-argument constructor and setters, or through the nested builder. The builder's four identity
 * values are fixed when it is created, and its other values are set before it is passed to the
 * copying constructor. The builder can also be seeded from an existing period, so a changed copy
 * is made by copying, adjusting and constructing anew.
 */
package com.milafen.kmbapi.proxydata;

import org.joda.time.DateTime;

import app.rules.SessionEndReason;

public class MobileGPSDetectedDrivingPeriod extends ProxyBase {

	/**
	 * These four values identify the period; the builder takes them only through its constructors
	 * and has no setters for them, while this class does.
	 */
	private DateTime timestampUtc;
	private String employeeId;
	private String companyId;
	private String disconnectionPeriodId;
	
	/**
	 * Disconnection endpoint; the coordinates are boxed Double, so null can be stored where no
	 * position is held.
	 */
	private DateTime disconnectedDateTimeUTC;
	private Double disconnectedLatitude;
	private Double disconnectedLongitude;
	private String disconnectedGeolocation;
	/**
	 * Starts false; the builder only turns it on, through markDisconnectedDataSubmitted, or copies
	 * it from an existing period.
	 */
	private boolean hasSubmittedDisconnectedData;
	
	private DateTime reconnectedDateTimeUTC;
	private Double reconnectedLatitude;
	private Double reconnectedLongitude;
	private String reconnectedGeolocation;
	/**
	 * The builder has no method that sets this, so a built period carries true only when the
	 * builder was seeded from an existing period, or when setHasSubmittedReconnectedData is called
	 * after building.
	 */
	private boolean hasSubmittedReconnectedData;
	/**
	 * Kept with the reconnection data, but the builder sets it separately from the reconnection
	 * time and location.
	 */
	private SessionEndReason mobileGpsReconnectionTypeEnum;
	private boolean isActive;

    /**
     * Leaves every reference null and every flag false; callers fill it through the setters.
     */
    public MobileGPSDetectedDrivingPeriod() {}

	/**
	 * Copies each builder value into this period; DateTime and String references are shared, but
	 * later assignments on the builder do not reach this period.
	 */
	public MobileGPSDetectedDrivingPeriod(MobileGPSDetectedDrivingPeriodBuilder pl) {
	  	this.timestampUtc = pl.timestampUTC;
        this.employeeId = pl.employeeId;
        this.companyId = pl.companyId;
        this.disconnectionPeriodId = pl.disconnectionPeriodId;

        this.disconnectedDateTimeUTC = pl.disconnectedDateTimeUTC;
        this.disconnectedLatitude = pl.disconnectedLatitude;
        this.disconnectedLongitude = pl.disconnectedLongitude;
        this.disconnectedGeolocation = pl.disconnectedGeolocation;
        this.hasSubmittedDisconnectedData = pl.hasSubmittedDisconnectedData;

        this.reconnectedDateTimeUTC = pl.reconnectedDateTimeUTC;
        this.reconnectedLatitude = pl.reconnectedLatitude;
        this.reconnectedLongitude = pl.reconnectedLongitude;
        this.reconnectedGeolocation = pl.reconnectedGeolocation;
        this.hasSubmittedReconnectedData = pl.hasSubmittedReconnectedData;
        this.mobileGpsReconnectionTypeEnum = pl.mobileGpsReconnectionTypeEnum;
        this.isActive = pl.isActive;
	}
	
	/**
	 * Its setters return nothing, so calls cannot be chained; each is a separate statement before
	 * new MobileGPSDetectedDrivingPeriod(builder).
	 */
	public static class MobileGPSDetectedDrivingPeriodBuilder
	{
		/**
		 * Final, so timestamp, employee, company and period id are set once by a constructor and
		 * cannot change on the builder.
		 */
		private final DateTime timestampUTC;
		private final String employeeId;
		private final String companyId;
		private final String disconnectionPeriodId;
		
		private DateTime disconnectedDateTimeUTC;
		private Double disconnectedLatitude;
		private Double disconnectedLongitude;
		private String disconnectedGeolocation;
		private boolean hasSubmittedDisconnectedData;
		
		private DateTime reconnectedDateTimeUTC;
		private Double reconnectedLatitude;
		private Double reconnectedLongitude;
		private String reconnectedGeolocation;
		private boolean hasSubmittedReconnectedData;
		private boolean isActive;
		private SessionEndReason mobileGpsReconnectionTypeEnum;
		
		/**
		 * Starts a fresh period from its identity values; endpoint data stays null and both
		 * submitted flags and isActive stay false until set.
		 */
		public MobileGPSDetectedDrivingPeriodBuilder(DateTime timestampUTC,
										             String employeeId,
										             String companyId,
										             String disconnectionPeriodId)
		{
			this.timestampUTC = timestampUTC;
			this.employeeId = employeeId;
			this.companyId = companyId;
			this.disconnectionPeriodId = disconnectionPeriodId;
		}
		
		/**
		 * Sets time and coordinates together; the geolocation string is set apart through
		 * setDisconnectedGeolocation.
		 */
		public final void setDisconnectedDateTimeAndLocation(DateTime disconnectedDateTimeUTC, Double disconnectedLatitude, Double disconnectedLongitude) {
			this.disconnectedDateTimeUTC = disconnectedDateTimeUTC;
			this.disconnectedLatitude = disconnectedLatitude;
			this.disconnectedLongitude = disconnectedLongitude;
		}
		
		public final void setReconnectedDateTimeAndLocation(DateTime reconnectedDateTimeUTC, Double reconnectedLatitude, Double reconnectedLongitude) {
			this.reconnectedDateTimeUTC= reconnectedDateTimeUTC;
			this.reconnectedLatitude = reconnectedLatitude;
			this.reconnectedLongitude = reconnectedLongitude;
		}
		
		public final void setDisconnectedGeolocation(String disconnectedGeolocation) {
			this.disconnectedGeolocation = disconnectedGeolocation;
		}
		
		/**
		 * One-way: no builder call clears this flag again.
		 */
		public final void markDisconnectedDataSubmitted() {
			this.hasSubmittedDisconnectedData = true;
		}

		public final void setReconnectedGeolocation(String reconnectedGeolocation) {
			this.reconnectedGeolocation = reconnectedGeolocation;
		}

        public final void setMobileGpsReconnectionTypeEnum(SessionEndReason reconnectionTypeEnum) {
            this.mobileGpsReconnectionTypeEnum = reconnectionTypeEnum;
        }

        public final void setActive(boolean isActive) {
            this.isActive = isActive;
        }

		/**
		 * Seeds every value, including the final identity fields, from an existing period, which
		 * the builder only reads and so leaves unchanged. A null argument throws
		 * NullPointerException at the first field read.
		 */
		public MobileGPSDetectedDrivingPeriodBuilder(MobileGPSDetectedDrivingPeriod existingPeriod) {
			this.timestampUTC = existingPeriod.timestampUtc;
			this.employeeId = existingPeriod.employeeId;
			this.companyId = existingPeriod.companyId;
			this.disconnectionPeriodId = existingPeriod.disconnectionPeriodId;
			this.disconnectedDateTimeUTC = existingPeriod.disconnectedDateTimeUTC;
			this.disconnectedLatitude = existingPeriod.disconnectedLatitude;
			this.disconnectedLongitude = existingPeriod.disconnectedLongitude;
			this.disconnectedGeolocation = existingPeriod.disconnectedGeolocation;
			this.hasSubmittedDisconnectedData = existingPeriod.hasSubmittedDisconnectedData;
			this.reconnectedDateTimeUTC = existingPeriod.reconnectedDateTimeUTC;
			this.reconnectedLatitude = existingPeriod.reconnectedLatitude;
			this.reconnectedLongitude = existingPeriod.reconnectedLongitude;
			this.reconnectedGeolocation = existingPeriod.reconnectedGeolocation;
			this.hasSubmittedReconnectedData = existingPeriod.hasSubmittedReconnectedData;
			this.isActive = existingPeriod.isActive;
            this.mobileGpsReconnectionTypeEnum = existingPeriod.mobileGpsReconnectionTypeEnum;
		}
	}
	
	public final SessionEndReason getMobileGpsReconnectionTypeEnum() {
        return mobileGpsReconnectionTypeEnum;
    }

    public final DateTime getReconnectedDateTimeUtc() {
        return reconnectedDateTimeUTC;
    }

    public final String getReconnectedGeolocation() {
        return reconnectedGeolocation;
    }

    public final Double getReconnectedLatitude() {
        return reconnectedLatitude;
    }

    public final Double getReconnectedLongitude() {
        return reconnectedLongitude;
    }

    /**
     * These setters change a period after it is built, including the identity fields that are
     * final on the builder.
     */
    public final void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public final void setDisconnectedDateTimeUtc(DateTime disconnectedDateTimeUTC) {
        this.disconnectedDateTimeUTC = disconnectedDateTimeUTC;
    }

    public final void setDisconnectedGeolocation(String disconnectedGeolocation) {
        this.disconnectedGeolocation = disconnectedGeolocation;
    }

    public final void setDisconnectedLatitude(Double disconnectedLatitude) {
        this.disconnectedLatitude = disconnectedLatitude;
    }

    public final void setDisconnectedLongitude(Double disconnectedLongitude) {
        this.disconnectedLongitude = disconnectedLongitude;
    }

    public final void setDisconnectionPeriodId(String disconnectionPeriodId) {
        this.disconnectionPeriodId = disconnectionPeriodId;
    }

    public final void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public final void setHasSubmittedDisconnectedData(boolean hasSubmittedDisconnectedData) {
        this.hasSubmittedDisconnectedData = hasSubmittedDisconnectedData;
    }

    public final void setHasSubmittedReconnectedData(boolean hasSubmittedReconnectedData) {
        this.hasSubmittedReconnectedData = hasSubmittedReconnectedData;
    }

    public final void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public final void setMobileGpsReconnectionTypeEnum(SessionEndReason mobileGpsReconnectionTypeEnum) {
        this.mobileGpsReconnectionTypeEnum = mobileGpsReconnectionTypeEnum;
    }

    public final void setReconnectedDateTimeUtc(DateTime reconnectedDateTimeUTC) {
        this.reconnectedDateTimeUTC = reconnectedDateTimeUTC;
    }

    public final void setReconnectedGeolocation(String reconnectedGeolocation) {
        this.reconnectedGeolocation = reconnectedGeolocation;
    }

    public final void setReconnectedLatitude(Double reconnectedLatitude) {
        this.reconnectedLatitude = reconnectedLatitude;
    }

    public final void setReconnectedLongitude(Double reconnectedLongitude) {
        this.reconnectedLongitude = reconnectedLongitude;
    }

    public final DateTime getTimestampUtc() {
        return timestampUtc;
    }

    public final String getCompanyId() {
        return this.companyId;
    }

    public final DateTime getDisconnectedDateTimeUtc() {
        return disconnectedDateTimeUTC;
    }

    public final String getDisconnectedGeolocation() {
        return disconnectedGeolocation;
    }

    public final void setTimestampUtc(DateTime timestampUtc) {
        this.timestampUtc = timestampUtc;
    }

    public final Double getDisconnectedLatitude() {
        return disconnectedLatitude;
    }

    public final Double getDisconnectedLongitude() {
        return disconnectedLongitude;
    }

    public final String getDisconnectionPeriodId() {
        return disconnectionPeriodId;
    }

    public final String getEmployeeId() {
        return employeeId;
    }

    /**
     * Reports the flag as stored, with no check against the time or location fields; a period can
     * report false here even when disconnectedDateTimeUTC is set.
     */
    public final boolean hasSubmittedDisconnectedData() {
        return hasSubmittedDisconnectedData;
    }

    public final boolean hasSubmittedReconnectedData() {
        return hasSubmittedReconnectedData;
    }

    public final boolean isActive() {
        return isActive;
    }
}
