/*
 * Holds the vehicle, trailer, shipment and ID strings for one trip, plus a device ID and an
 * optional distance. isEmpty reports whether every one of the seven original string fields is
 * blank, and it checks the cleaned trailer number rather than the raw one. Setters store values as
 * given, and getTrailerNumber is the only getter that changes a value on read. newId does not use
 * any field and returns a fresh random UUID string on each call.
 */
package com.milafen.kmbapi.proxydata;

import android.text.TextUtils;

public class TripInformation
{

    private String tractorNumber;
    private String vehiclePlate;
    private String trailerNumber;
    private String trailerPlate;
    private String shipmentInfo;

    private String motionPictureAuthorityId;
    private String motionPictureProductionId;

    public final boolean isEmpty()
    {
        // TextUtils.isEmpty is true only for null or zero length, so a value of spaces counts as
        // filled. The trailer number is the exception, because getTrailerNumber removes the spaces
        // first; a trailer number of " - " becomes "" and counts as empty. deviceIdNumber and
        // vehicleDistance are not checked.
        if (TextUtils.isEmpty(tractorNumber)
            && TextUtils.isEmpty(vehiclePlate)
            && TextUtils.isEmpty(getTrailerNumber())
            && TextUtils.isEmpty(trailerPlate)
            && TextUtils.isEmpty(shipmentInfo)
            && TextUtils.isEmpty(motionPictureAuthorityId)
            && TextUtils.isEmpty(motionPictureProductionId))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final String getMotionPictureAuthorityId()
    {
        return motionPictureAuthorityId;
    }

    public final String getMotionPictureProductionId()
    {
        return motionPictureProductionId;
    }

    public final String getShipmentInfo()
    {
        return shipmentInfo;
    }

    public final String getTractorNumber()
    {
        return tractorNumber;
    }

    /**
     * Returns the trailer number stripped of any non-alphanumeric
     * characters.
     *
     * @return the trailer number minus punctuation characters
     */
    public final String getTrailerNumber()
    {
        // Every character outside ASCII letters and digits is dropped, so "TR-12 a" becomes
        // "TR12a"; null stays null, and the stored field keeps the raw value.
        return trailerNumber != null
                ? trailerNumber.replaceAll("[^a-zA-Z0-9]", "")
                : null;
    }

    public final String getTrailerPlate()
    {
        return trailerPlate;
    }

    public final String getVehiclePlate()
    {
        return vehiclePlate;
    }

    public final void setMotionPictureAuthorityId(String pMotionPictureAuthorityId)
    {
        this.motionPictureAuthorityId = pMotionPictureAuthorityId;
    }

    public final void setMotionPictureProductionId(String pMotionPictureProductionId)
    {
        this.motionPictureProductionId = pMotionPictureProductionId;
    }

    public final void setShipmentInfo(String pShipmentInfo)
    {
        this.shipmentInfo = pShipmentInfo;
    }

    public final void setTractorNumber(String pTractorNumber)
    {
        this.tractorNumber = pTractorNumber;
    }

    public final void setTrailerNumber(String pTrailerNumber)
    {
        this.trailerNumber = pTrailerNumber;
    }

    public final void setTrailerPlate(String pTrailerPlate)
    {
        this.trailerPlate = pTrailerPlate;
    }

    public final void setVehiclePlate(String pVehiclePlate)
    {
        this.vehiclePlate = pVehiclePlate;
    }

    /** Identifier of the ELD the trip is recorded with (USB tethered activation stores it). */
    private String deviceIdNumber;

    public final String getDeviceIdNumber() {
        return deviceIdNumber;
    }

    public final void setDeviceIdNumber(String deviceIdNumber) {
        this.deviceIdNumber = deviceIdNumber;
    }

    /** The distance the vehicle reported for the trip; null when the ELD gave none. */
    private Float vehicleDistance;

    public final Float getVehicleDistance()
    {
        return vehicleDistance;
    }

    public final void setVehicleDistance(Float vehicleDistance)
    {
        this.vehicleDistance = vehicleDistance;
    }

    /** A new unique id for an event recorded on this trip. */
    public final String newId() {
        // A version-4 random UUID in its 36-character hyphenated form.
        return java.util.UUID.randomUUID().toString();
    }
}
