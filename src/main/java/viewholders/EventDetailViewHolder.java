/*
 * Holds final references to the views of an event detail screen, nearly all of them value views,
 * so a fragment can fill them in one pass. The constructor copies each argument into the
 * same-named field without checks. The object has no other behaviour, and its references cannot be
 * reassigned.
 */
package viewholders;

import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of EventDetail that RptEldEventDetailFrag binds.
 */
public final class EventDetailViewHolder {
    /**
     * Typed as ConstraintLayout, so callers can use it as the screen's root without a cast.
     */
    public final ConstraintLayout rootView;
    /**
     * lblAccVehicleMiles and lblTotalVehicleMiles are the only label views held; every other field
     * after the root is a tv-prefixed view, so only these two captions can be changed through this
     * holder.
     */
    public final TextView lblAccVehicleMiles;
    public final TextView lblTotalVehicleMiles;
    public final TextView tvAccVehicleMiles;
    public final TextView tvDateOfCertifiedRecord;
    public final TextView tvDistanceSinceLastValidGpsCoord;
    public final TextView tvDriversLocationDesc;
    public final TextView tvElapsedEngineHours;
    public final TextView tvEobrSerialNumber;
    /**
     * tvEventCode and tvEventType are distinct views, as are tvEventRecordOrigin and
     * tvRecordOriginator, so each pair must be filled separately.
     */
    public final TextView tvEventCode;
    public final TextView tvEventCommentAnnotation;
    public final TextView tvEventDataCheck;
    public final TextView tvEventDate;
    public final TextView tvEventRecordOrigin;
    public final TextView tvEventRecordStatus;
    public final TextView tvEventTime;
    public final TextView tvEventType;
    /**
     * Held separately from tvLatitude and tvLongitude; filling one of these views does not fill
     * the others.
     */
    public final TextView tvGeolocation;
    public final TextView tvLatitude;
    public final TextView tvLocationStatusCode;
    public final TextView tvLongitude;
    public final TextView tvMalfDataDiagStatus;
    public final TextView tvMalfDiagCodes;
    public final TextView tvMotorCarrier;
    public final TextView tvRecordOriginator;
    public final TextView tvSequenceId;
    public final TextView tvShippingDoc;
    public final TextView tvTimeZoneOffset;
    /**
     * Engine hours and vehicle miles each have a total view and a second view
     * (tvElapsedEngineHours, tvAccVehicleMiles); all four are independent fields.
     */
    public final TextView tvTotalEngineHours;
    public final TextView tvTotalVehicleMiles;
    public final TextView tvVehicleIdentifier;

    /**
     * All thirty arguments after the root are TextViews, so the compiler cannot catch two of them
     * passed in swapped order; the parameter order matches the field order above.
     */
    public EventDetailViewHolder(ConstraintLayout rootView, TextView lblAccVehicleMiles, TextView lblTotalVehicleMiles, TextView tvAccVehicleMiles, TextView tvDateOfCertifiedRecord, TextView tvDistanceSinceLastValidGpsCoord, TextView tvDriversLocationDesc, TextView tvElapsedEngineHours, TextView tvEobrSerialNumber, TextView tvEventCode, TextView tvEventCommentAnnotation, TextView tvEventDataCheck, TextView tvEventDate, TextView tvEventRecordOrigin, TextView tvEventRecordStatus, TextView tvEventTime, TextView tvEventType, TextView tvGeolocation, TextView tvLatitude, TextView tvLocationStatusCode, TextView tvLongitude, TextView tvMalfDataDiagStatus, TextView tvMalfDiagCodes, TextView tvMotorCarrier, TextView tvRecordOriginator, TextView tvSequenceId, TextView tvShippingDoc, TextView tvTimeZoneOffset, TextView tvTotalEngineHours, TextView tvTotalVehicleMiles, TextView tvVehicleIdentifier) {
        this.rootView = rootView;
        this.lblAccVehicleMiles = lblAccVehicleMiles;
        this.lblTotalVehicleMiles = lblTotalVehicleMiles;
        this.tvAccVehicleMiles = tvAccVehicleMiles;
        this.tvDateOfCertifiedRecord = tvDateOfCertifiedRecord;
        this.tvDistanceSinceLastValidGpsCoord = tvDistanceSinceLastValidGpsCoord;
        this.tvDriversLocationDesc = tvDriversLocationDesc;
        this.tvElapsedEngineHours = tvElapsedEngineHours;
        this.tvEobrSerialNumber = tvEobrSerialNumber;
        this.tvEventCode = tvEventCode;
        this.tvEventCommentAnnotation = tvEventCommentAnnotation;
        this.tvEventDataCheck = tvEventDataCheck;
        this.tvEventDate = tvEventDate;
        this.tvEventRecordOrigin = tvEventRecordOrigin;
        this.tvEventRecordStatus = tvEventRecordStatus;
        this.tvEventTime = tvEventTime;
        this.tvEventType = tvEventType;
        this.tvGeolocation = tvGeolocation;
        this.tvLatitude = tvLatitude;
        this.tvLocationStatusCode = tvLocationStatusCode;
        this.tvLongitude = tvLongitude;
        this.tvMalfDataDiagStatus = tvMalfDataDiagStatus;
        this.tvMalfDiagCodes = tvMalfDiagCodes;
        this.tvMotorCarrier = tvMotorCarrier;
        this.tvRecordOriginator = tvRecordOriginator;
        this.tvSequenceId = tvSequenceId;
        this.tvShippingDoc = tvShippingDoc;
        this.tvTimeZoneOffset = tvTimeZoneOffset;
        this.tvTotalEngineHours = tvTotalEngineHours;
        this.tvTotalVehicleMiles = tvTotalVehicleMiles;
        this.tvVehicleIdentifier = tvVehicleIdentifier;
    }
}
