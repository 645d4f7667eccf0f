/*
 * Fragment that shows one ELD event record as a page of labelled values. onCreateView inflates the
 * layout, confirms that each required view exists, and stores the value views plus two distance
 * labels in the binding holder. onActivityCreated then looks up the event by eventId in the
 * current log session and writes formatted values into that holder, reading driver, carrier, time
 * zone and unit settings from the SessionState singleton. eventId must be set and onCreateView
 * must have run before onActivityCreated. onDestroyView sets binding back to null.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import com.milafen.kmb.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.data.dao.CodeLookupLoader;
import app.data.dao.EncompassUserTable;
import app.logs.CachedProviderFactory;
import app.state.Employee;
import app.state.SessionState;
import events.EventType;
import logging.Logger;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.KMBEncompassUser;
import com.milafen.kmbui.R;

import viewholders.EventDetailViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * RptEldEventDetailFrag displays the details of a single EmployeeLogEldEvent.
 */

public class RptEldEventDetailFrag extends BaseFragment {
    /**
     * Id of the event to show, assigned from outside before onActivityCreated and passed to
     * getEventById; if no event is returned for it, every view keeps its layout text.
     */
    public Integer eventId;
    /**
     * Filled in onCreateView and set to null in onDestroyView, so it is usable only while the
     * fragment's view exists; of the labels it holds only the two distance headers, which are the
     * only labels whose text changes.
     */
    public EventDetailViewHolder binding;

    /**
     * Runs after onCreateView, so binding is already built; each field is formatted from the
     * event, and session settings pick the originator name, units, time zone and co-driver
     * variants.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the log service provider to be a CachedProviderFactory; any other type
        // throws ClassCastException before the view is filled.
        final EmployeeLogEldEvent event = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().getEventById(eventId);
        // With no matching event nothing is written, so the screen shows the layout's default
        // text.
        if (event != null) {
            SessionState sessionState = SessionState.getInstance();
            // Read once here; the co-driver flag changes three later outputs: the total distance
            // format, the distance since last coordinates, and the trimming of the data check
            // code.
            boolean isCoDriverLog = sessionState.getTripCache().coDriverTrip;

            //date
            Date eventDate = event.getEventDateTime();
            // The same eventDate is formatted twice, with the shared date and time formats, and
            // shown in two separate views.
            String dateS = DateFormats.dateFormat.format(eventDate);
            String timeS = DateFormats.timeFormat.format(eventDate);
            binding.tvEventDate.setText(dateS);
            binding.tvEventTime.setText(timeS);
            // Formats the sequence number as upper-case hex padded with zeros to at least four
            // digits, e.g. 26 becomes "001A" and 255 becomes "00FF"; values over four hex digits
            // keep every digit.
            binding.tvSequenceId.setText(String.format("%1$04X", event.getEventSequenceIDNumber()));

            binding.tvEventType.setText(event.getEventType().toString());
            binding.tvEventCode.setText(String.valueOf(event.getEventCode()));
            // The record originator is either an Encompass user or an employee
            String driverName = "";
            // An Encompass originator id takes priority over an employee id; if both are null the
            // name stays empty.
            if (event.getEncompassOriginatorUserId() != null)
            {
                String userGuid = event.getEncompassOriginatorUserId();
                EncompassUserTable encompassUserTable = new EncompassUserTable();
                // Looks up the user by GUID with the table's select query; if no row is found an
                // empty name is shown rather than null.
                KMBEncompassUser user = (KMBEncompassUser) encompassUserTable.queryItem(EncompassUserTable.SELECT_QUERY, new String[]{userGuid});
                driverName = user != null ? user.getDisplayName() : "";
            } else if (event.getEmployeeId() != null)
            {
                // The employee lookup is scoped to the current session user and keyed by the
                // event's employee id; a missing employee also gives an empty name.
                CodeLookupLoader lookupLoader = new CodeLookupLoader(sessionState.getCurrentUser());
                Employee employee = lookupLoader.queryItem(CodeLookupLoader.QUERY_BY_EMPLOYEE_ID, new String[]{event.getEmployeeId()});
                driverName = employee != null ? employee.getNormalizedUsername() : "";
            }
            binding.tvRecordOriginator.setText(driverName);
            binding.tvVehicleIdentifier.setText(event.getVehicleIdentifier());
            binding.tvEobrSerialNumber.setText(event.getEobrSerialNumber());
            // The motor carrier text is the company's carrier name, a single space, then the
            // current driver's DOT number.
            String msg = sessionState.getCompanyConfig().getCarrierName() + " "
                    + sessionState.getCurrentUser().driver.dotNumber;
            binding.tvMotorCarrier.setText(msg);
            binding.tvShippingDoc.setText(event.getShipmentInfo());
            binding.tvEventRecordStatus.setText(String.valueOf(event.getEventRecordStatus()));
            binding.tvEventRecordOrigin.setText(String.valueOf(event.getEventRecordOrigin()));

            // Only certification events show a date, and it comes from Date.toString in that
            // class's default pattern, not from the shared DateFormats; every other type shows the
            // uncertified string resource.
            if (event.getEventType() == EventType.Certification) {
                binding.tvDateOfCertifiedRecord.setText(event.getEventDateTime().toString());
            } else
                binding.tvDateOfCertifiedRecord.setText(R.string.uncertified);

            // The zone comes from the current user's rule set, not the device, so the offset
            // matches the driver's rules.
            TimeZone tz = sessionState.getCurrentUser().ruleSet.getTimeZone();
            // The long display name is picked by whether the event date falls in daylight time in
            // that zone, so a summer event in US Central time reads "Central Daylight Time".
            String abbrev = tz.getDisplayName(tz.inDaylightTime(eventDate), TimeZone.LONG);
            SimpleDateFormat offsetFormat = new SimpleDateFormat("Z", Locale.getDefault());
            offsetFormat.setTimeZone(tz);
            // Pattern "Z" gives a signed offset such as "-0500", and the replaceAll removes every
            // plus or minus sign, leaving "0500"; the final text reads e.g. "Central Daylight Time
            // (0500)".
            String tzName = offsetFormat.format(eventDate.getTime()).replaceAll("[+-]", "");
            tzName = abbrev + " (" + tzName + ")";
            binding.tvTimeZoneOffset.setText(tzName);
            //Change units headers to display proper units per logger type (metric/USA)
            boolean isMetricLog = sessionState.getCurrentUser().isMetric();
            // Only the metric case changes the headers; for a USA log the layout's own mile labels
            // stay.
            if (isMetricLog) {
                binding.lblAccVehicleMiles.setText(getString(R.string.acc_vehicle_km));
                binding.lblTotalVehicleMiles.setText(getString(R.string.total_vehicle_km));
            }
            //Display the accumulated vehicle distance in either Kilometers or Miles as appropriate
            Integer legValueInt = isMetricLog ? event.getAccumulatedVehicleKilometersRounded() : event.getAccumulatedVehicleMilesRounded();
            // A null rounded distance is passed to setText as null, which a TextView shows as
            // empty.
            String valueString = legValueInt != null ? String.valueOf(legValueInt) : null;
            binding.tvAccVehicleMiles.setText(valueString);

            //Display total vehicle distance as N.N for a metric log that is not a CoDriverTrip
            Float totalVehicleDistance = isMetricLog ? event.getAccumulatedVehicleKilometers() : event.getAccumulatedVehicleMiles();
            // By default the total is shown through Float.toString, e.g. 1234.56f gives "1234.56".
            valueString = totalVehicleDistance != null ? String.valueOf(totalVehicleDistance) : null;
            // Only a metric log that is not a co-driver trip rounds to one decimal with Locale.US,
            // so 1234.56f becomes "1234.6"; a co-driver metric log keeps the full Float text.
            if(isMetricLog && !isCoDriverLog) {
                valueString = totalVehicleDistance != null ? String.format(Locale.US, "%.1f", totalVehicleDistance) : null;
            }
            binding.tvTotalVehicleMiles.setText(valueString);

            //Display distance since last valid coordinates rounded to N if CoDriverTrip with Metric log
            String suffix = getString(isMetricLog ? R.string.km : R.string.miles);
            // A metric co-driver log shows a whole number: Math.round rounds half up, so 12.5f
            // gives 13 and 12.49f gives 12, followed by a space and the suffix.
            if(isMetricLog && isCoDriverLog){
                Float value = event.getDistanceSinceLastCoordinatesKilometers();
                Integer intValue = value != null ? Math.round(value) : null;
                valueString = intValue != null ? String.format(Locale.US, "%d %s", intValue, suffix) : null;
            }else{
                // Every other case reads kilometres for metric logs and the plain distance getter
                // otherwise.
                Float value = isMetricLog ? event.getDistanceSinceLastCoordinatesKilometers() : event.getDistanceSinceLastCoordinates();
                // The "%.1f" format gives one decimal, e.g. 12.46f becomes "12.5 km".
                // Locale.US keeps the decimal point independent of the device locale.
                valueString = value != null ? String.format(Locale.US, "%.1f %s", value, suffix) : null;
            }
            binding.tvDistanceSinceLastValidGpsCoord.setText(valueString);

            // For any of these getters that returns a null object, String.valueOf shows the text
            // "null", unlike the distance fields above, which are left empty.
            binding.tvElapsedEngineHours.setText(String.valueOf(event.getEngineHoursIfApplicable()));
            binding.tvTotalEngineHours.setText(String.valueOf(event.getTotalEngineHours()));
            binding.tvLatitude.setText(String.valueOf(event.getLatitude()));
            binding.tvLongitude.setText(String.valueOf(event.getLongitude()));
            binding.tvDriversLocationDesc.setText(String.valueOf(event.getDriversLocationDescription()));
            binding.tvGeolocation.setText(String.valueOf(event.getGeolocation()));
            binding.tvLocationStatusCode.setText(String.valueOf(event.getLocationStatusCode()));
            // The malfunction flag is shown as the raw boolean text, "true" or "false".
            binding.tvMalfDataDiagStatus.setText(String.valueOf(event.isEldMalfunction()));
            binding.tvMalfDiagCodes.setText(String.valueOf(event.getDiagnosticCode()));
            binding.tvEventCommentAnnotation.setText(String.valueOf(event.getEventComment()));
            // The data check value is shown as stored unless it is a co-driver log and the value
            // is longer than two characters.
            String eventCode = event.getEventDataCheck();
            if(isCoDriverLog && eventCode.length() > 2) {
                // If the current log's code settings have a prefix and the value is exactly five
                // characters, the text from index 3 on is kept, e.g. "ABCDE" becomes "DE";
                // otherwise the first two characters are kept, e.g. "ABCDE" or "ABC" becomes "AB".
                if(SessionState.getInstance().currentLog.getCodeSettings().hasCodePrefix() && eventCode.length() == 5)
                    eventCode = eventCode.substring(3);
                else
                    eventCode = eventCode.substring(0,2);
            }
            binding.tvEventDataCheck.setText(eventCode);
        }
    }

    /**
     * Inflates the layout without attaching it, since the fragment framework adds the returned
     * view itself, then checks each required view in a fixed order; the first one missing ends the
     * checks.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rpteldeventdetail, container, false);
        // Every view of the layout is required; the first missing one is reported by its ID
        int id;
        // A labelled block acts as a single exit: any break jumps past the return to the error
        // code, and id still holds the identifier assigned just before the failed lookup.
        missingView:
        {
            // Each step assigns id before the lookup so that, if the lookup returns null, the
            // error message names exactly that view.
            id = R.id.lblAccVehicleMiles;
            TextView lblAccVehicleMiles = (TextView) ViewUtils.findChildViewById(id, view);
            if (lblAccVehicleMiles == null) break missingView;
            id = R.id.lblDateOfCertifiedRecord;
            // Labels like this one are only checked for presence and then discarded; the holder
            // does not keep them.
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblDistanceSinceLastValidGpsCoord;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblDriversLocationDesc;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblElapsedEngineHours;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEobrSerialNumber;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEventCode;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEventCommentAnnotation;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEventDataCheck;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEventDate;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEventRecordOrigin;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEventRecordStatus;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEventTime;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblEventType;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblGeolocation;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblLatitude;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblLocationStatusCode;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblLongitude;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblMalfDataDiagStatus;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblMalfDiagCodes;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblMotorCarrier;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblRecordOriginator;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblSequenceId;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblShippingDoc;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblTimeZoneOffset;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblTotalEngineHours;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            id = R.id.lblTotalVehicleMiles;
            // The total distance label is kept, together with the accumulated distance label,
            // because onActivityCreated changes both to kilometre headers for metric logs.
            TextView lblTotalVehicleMiles = (TextView) ViewUtils.findChildViewById(id, view);
            if (lblTotalVehicleMiles == null) break missingView;
            id = R.id.lblVehicleIdentifier;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            // This view is only checked for presence and is not passed to the holder.
            id = R.id.textView8;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingView;
            // From here every value view is both checked and kept, since onActivityCreated writes
            // text into each of them.
            id = R.id.tvAccVehicleMiles;
            TextView tvAccVehicleMiles = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvAccVehicleMiles == null) break missingView;
            id = R.id.tvDateOfCertifiedRecord;
            TextView tvDateOfCertifiedRecord = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvDateOfCertifiedRecord == null) break missingView;
            id = R.id.tvDistanceSinceLastValidGpsCoord;
            TextView tvDistanceSinceLastValidGpsCoord = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvDistanceSinceLastValidGpsCoord == null) break missingView;
            id = R.id.tvDriversLocationDesc;
            TextView tvDriversLocationDesc = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvDriversLocationDesc == null) break missingView;
            id = R.id.tvElapsedEngineHours;
            TextView tvElapsedEngineHours = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvElapsedEngineHours == null) break missingView;
            id = R.id.tvEobrSerialNumber;
            TextView tvEobrSerialNumber = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEobrSerialNumber == null) break missingView;
            id = R.id.tvEventCode;
            TextView tvEventCode = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventCode == null) break missingView;
            id = R.id.tvEventCommentAnnotation;
            TextView tvEventCommentAnnotation = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventCommentAnnotation == null) break missingView;
            id = R.id.tvEventDataCheck;
            TextView tvEventDataCheck = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventDataCheck == null) break missingView;
            id = R.id.tvEventDate;
            TextView tvEventDate = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventDate == null) break missingView;
            id = R.id.tvEventRecordOrigin;
            TextView tvEventRecordOrigin = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventRecordOrigin == null) break missingView;
            id = R.id.tvEventRecordStatus;
            TextView tvEventRecordStatus = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventRecordStatus == null) break missingView;
            id = R.id.tvEventTime;
            TextView tvEventTime = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventTime == null) break missingView;
            id = R.id.tvEventType;
            TextView tvEventType = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventType == null) break missingView;
            id = R.id.tvGeolocation;
            TextView tvGeolocation = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvGeolocation == null) break missingView;
            id = R.id.tvLatitude;
            TextView tvLatitude = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvLatitude == null) break missingView;
            id = R.id.tvLocationStatusCode;
            TextView tvLocationStatusCode = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvLocationStatusCode == null) break missingView;
            id = R.id.tvLongitude;
            TextView tvLongitude = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvLongitude == null) break missingView;
            id = R.id.tvMalfDataDiagStatus;
            TextView tvMalfDataDiagStatus = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvMalfDataDiagStatus == null) break missingView;
            id = R.id.tvMalfDiagCodes;
            TextView tvMalfDiagCodes = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvMalfDiagCodes == null) break missingView;
            id = R.id.tvMotorCarrier;
            TextView tvMotorCarrier = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvMotorCarrier == null) break missingView;
            id = R.id.tvRecordOriginator;
            TextView tvRecordOriginator = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvRecordOriginator == null) break missingView;
            id = R.id.tvSequenceId;
            TextView tvSequenceId = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvSequenceId == null) break missingView;
            id = R.id.tvShippingDoc;
            TextView tvShippingDoc = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvShippingDoc == null) break missingView;
            id = R.id.tvTimeZoneOffset;
            TextView tvTimeZoneOffset = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvTimeZoneOffset == null) break missingView;
            id = R.id.tvTotalEngineHours;
            TextView tvTotalEngineHours = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvTotalEngineHours == null) break missingView;
            id = R.id.tvTotalVehicleMiles;
            TextView tvTotalVehicleMiles = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvTotalVehicleMiles == null) break missingView;
            id = R.id.tvVehicleIdentifier;
            TextView tvVehicleIdentifier = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvVehicleIdentifier == null) break missingView;

            // Arguments are positional, so their order must match the holder's constructor: the
            // root cast to ConstraintLayout, which requires the layout's root to be that class,
            // then the two labels, then the value views in alphabetical order.
            binding = new EventDetailViewHolder((ConstraintLayout) view, lblAccVehicleMiles,
                    lblTotalVehicleMiles, tvAccVehicleMiles, tvDateOfCertifiedRecord,
                    tvDistanceSinceLastValidGpsCoord, tvDriversLocationDesc, tvElapsedEngineHours,
                    tvEobrSerialNumber, tvEventCode, tvEventCommentAnnotation, tvEventDataCheck,
                    tvEventDate, tvEventRecordOrigin, tvEventRecordStatus, tvEventTime, tvEventType,
                    tvGeolocation, tvLatitude, tvLocationStatusCode, tvLongitude, tvMalfDataDiagStatus,
                    tvMalfDiagCodes, tvMotorCarrier, tvRecordOriginator, tvSequenceId, tvShippingDoc,
                    tvTimeZoneOffset, tvTotalEngineHours, tvTotalVehicleMiles, tvVehicleIdentifier);
            // Returns the root stored in the holder, which is the same inflated view the checks
            // were run against.
            return binding.rootView;
        }
        // Reached only through a break, so id is the first missing view; getResourceName turns it
        // into its full "package:type/entry" name for the message.
        String resourceName = view.getResources().getResourceName(id);
        // Throws as soon as one view is missing, so the fragment never shows a partly built
        // binding.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Clearing the reference after the view is destroyed keeps the fragment from holding on to the
     * old views; a new binding is built by the next onCreateView.
     */
    @Override
    public final void onDestroyView(){
        super.onDestroyView();
        binding = null;
    }
}
