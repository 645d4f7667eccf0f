/*
 * Mutable record of one set of device readings: position, speed, odometers, engine hours, time
 * sources, GPS quality and fuel-economy averages. Most fields are nullable, so an absent reading
 * stays distinct from zero. The copy constructor duplicates a record field by field, including the
 * inherited primaryKey. Two derived properties classify the record by its sequence number and its
 * speed.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor

import com.milafen.kmbapi.proxydata.ProxyBase

open class IxlanorHOSData : ProxyBase {
    /**
     * The named empty companion lets extension functions be declared on IxlanorHOSData.Factory.
     */
    companion object Factory

    var busType : Int? = null
    var latitude: Int? = null
    var longitude: Int? = null
    var vbusSpeed: Int? = null
    var gpsSatellites: Short? = null
    var gpsPdop: Short? = null
    var gpsLock: Short? = null
    var vin: String? = null
    var rpm: Int? = null
    var bootCount: Int? = null
    var vbusOdoTotal: Long? = null
    var vbusOdoTrip: Long? = null
    var bestTime: Long? = null
    var bestTimeSource: Short? = null
    var bestTimeOffset: Long? = null
    var engineHours: Long? = null
    var driverID: Long? = null
    var jbusOmiOdo: Long? = null
    var jbusPbmiOdo: Long? = null
    var jbusTripOdo: Long? = null
    var jbusEngineHours: Long? = null
    var udrDeviceUptime: Long? = null
    var udrSeqNum: Long? = null
    /**
     * serialNumber, isProcessed and isSynthetic are non-null and start at 0, false and false in a
     * fresh record.
     */
    var serialNumber: Int = 0
    var isProcessed: Boolean = false
    var tripEngineHoursInSeconds: Long? = null
    var tripOdometerInMeters: Long? = null
    var isSynthetic: Boolean = false
    var horizAcc: Short? = null
    var qual: Int? = null
    var pbmiOdo: Float? = null
    var gpsOdoTotal:Long? = null
    var gpsOdoTrip: Long? = null
    var mpgExpMovingAvg: Int? = null
    var mpgCumMovingAvg: Int? = null
    var mpgTripMovingAvg: Int? = null
    var uncertainty: Float? = null

    /**
     * Leaves every nullable field null and the three non-null fields at their defaults.
     */
    constructor()

    /**
     * Copies by plain assignment; vin and the boxed numbers are immutable values, so changing a
     * field on the copy never changes the source. A field added to the class must also be assigned
     * here, or copies keep its default value instead.
     */
    constructor(ixlanorHOSData: IxlanorHOSData) : this() {
        this.primaryKey = ixlanorHOSData.primaryKey
        this.busType = ixlanorHOSData.busType
        this.latitude = ixlanorHOSData.latitude
        this.longitude = ixlanorHOSData.longitude
        this.vbusSpeed = ixlanorHOSData.vbusSpeed
        this.gpsSatellites = ixlanorHOSData.gpsSatellites
        this.gpsPdop = ixlanorHOSData.gpsPdop
        this.gpsLock = ixlanorHOSData.gpsLock
        this.vin = ixlanorHOSData.vin
        this.rpm = ixlanorHOSData.rpm
        this.bootCount = ixlanorHOSData.bootCount
        this.vbusOdoTotal = ixlanorHOSData.vbusOdoTotal
        this.vbusOdoTrip = ixlanorHOSData.vbusOdoTrip
        this.bestTime = ixlanorHOSData.bestTime
        this.bestTimeSource = ixlanorHOSData.bestTimeSource
        this.bestTimeOffset = ixlanorHOSData.bestTimeOffset
        this.engineHours = ixlanorHOSData.engineHours
        this.driverID = ixlanorHOSData.driverID
        this.jbusOmiOdo = ixlanorHOSData.jbusOmiOdo
        this.jbusPbmiOdo = ixlanorHOSData.jbusPbmiOdo
        this.jbusTripOdo = ixlanorHOSData.jbusTripOdo
        this.jbusEngineHours = ixlanorHOSData.jbusEngineHours
        this.udrDeviceUptime = ixlanorHOSData.udrDeviceUptime
        this.udrSeqNum = ixlanorHOSData.udrSeqNum
        this.serialNumber = ixlanorHOSData.serialNumber
        this.isProcessed = ixlanorHOSData.isProcessed
        this.tripEngineHoursInSeconds = ixlanorHOSData.tripEngineHoursInSeconds
        this.tripOdometerInMeters = ixlanorHOSData.tripOdometerInMeters
        this.isSynthetic = ixlanorHOSData.isSynthetic
        this.horizAcc = ixlanorHOSData.horizAcc
        this.qual = ixlanorHOSData.qual
        this.pbmiOdo = ixlanorHOSData.pbmiOdo
        this.gpsOdoTotal = ixlanorHOSData.gpsOdoTotal
        this.gpsOdoTrip = ixlanorHOSData.gpsOdoTrip
        this.mpgExpMovingAvg = ixlanorHOSData.mpgExpMovingAvg
        this.mpgCumMovingAvg = ixlanorHOSData.mpgCumMovingAvg
        this.mpgTripMovingAvg = ixlanorHOSData.mpgTripMovingAvg
        this.tripEngineHoursInSeconds = ixlanorHOSData.tripEngineHoursInSeconds
        this.tripOdometerInMeters = ixlanorHOSData.tripOdometerInMeters
        this.uncertainty = ixlanorHOSData.uncertainty
    }

    /**
     * Any non-null udrSeqNum marks the record as unidentified, whatever its value, including 0.
     */
    val isUnidentified: Boolean
        get() = udrSeqNum != null

    /**
     * A null, zero or negative speed counts as stopped; for example, vbusSpeed 5 gives true, while
     * 0 or null gives false.
     */
    val isVehicleInMotion: Boolean
        get() = vbusSpeed != null && vbusSpeed!!.toInt() > 0
}
