/*
 * Shows the roadside inspection summary for one log. onCreateView binds 27 TextViews to fields,
 * and populateFields fills each one from the InspectionData the host returns through
 * controllerMethods. populateFields writes to those bound views, so it needs onCreateView to have
 * run first. Nothing in this class calls it, and if the data is null every view keeps its text.
 * Missing values are passed as empty strings into the same label resources, while flags become
 * short codes such as Yes/None, E/0 and 1/0.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.RoadsideInspectionMandate;
import com.milafen.kmb.ViewClickDispatcher2;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EldRegistrationInfo;
import com.milafen.kmbui.R;

import app.eld.mandate.NoteGenerator;

import app.timesync.DeviceTimeKeeper;

import app.state.SessionState;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import text.HostErrorText;

import callbacks.RoadsideInspectionMandateFragControllerMethods;

import org.joda.time.LocalTime;

public class RoadsideInspectionMandateFrag extends BaseFragment
{
    /**
     * Set in onAttach. populateFields gets all of its data through it.
     */
    public RoadsideInspectionMandateFragControllerMethods controllerMethods;

    public TextView driverNameText;
    public TextView driverIdText;
    public TextView licenseStateText;
    public TextView licenseNumberText;
    public TextView coDriverText;
    public TextView coDriverIdText;
    public TextView currentLocationText;
    public TextView unidentifiedDrivingRecordsText;
    public TextView exemptDriverStatusText;
    public TextView timeZoneText;
    public TextView shippingIdText;
    public TextView trailerNumberText;
    public TextView currentOdometerText;
    public TextView currentTotalEngineHoursText;
    public TextView truckVehicleIdText;
    public TextView truckVehicleVinText;
    public TextView eldIdText;
    public TextView eldProviderText;
    public TextView eldMalfunctionsText;
    public TextView dataDiagnosticStatusText;
    public TextView dateOfRecordText;
    public TextView logStartTimeText;
    public TextView logStartTimeUtcOffsetText;
    public TextView carrierText;
    public TextView dateOfDisplayText;
    public TextView milesTodayText;
    public TextView totalHoursInWorkingDaySoFarText;

    public static final int defaultCode = 0;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host must implement RoadsideInspectionMandateFragControllerMethods. Otherwise
            // the fragment fails on attach with the message built below.
            this.controllerMethods = (RoadsideInspectionMandateFragControllerMethods) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement IRoadsideInspectionMandate.RoadsideInspectionMandateFragControllerMethods"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        View view = inflater.inflate(R.layout.f_roadsideinspectionmandate, container, false);

        this.driverNameText = ((TextView) view.findViewById(R.id.driver_name));
        this.driverIdText = ((TextView) view.findViewById(R.id.driver_id));
        this.licenseStateText = ((TextView) view.findViewById(R.id.license_state));
        this.licenseNumberText = ((TextView) view.findViewById(R.id.license_number));
        this.coDriverText = ((TextView) view.findViewById(R.id.co_driver));
        this.coDriverIdText = ((TextView) view.findViewById(R.id.co_driver_id));
        this.currentLocationText = ((TextView) view.findViewById(R.id.current_location));
        this.unidentifiedDrivingRecordsText = ((TextView) view.findViewById(R.id.unidentified_driving_records));
        this.exemptDriverStatusText = ((TextView) view.findViewById(R.id.exempt_driver_status));
        this.timeZoneText = ((TextView) view.findViewById(R.id.time_zone));
        this.shippingIdText = ((TextView) view.findViewById(R.id.shipping_id));
        this.trailerNumberText = ((TextView) view.findViewById(R.id.trailer_number));
        this.currentOdometerText = ((TextView) view.findViewById(R.id.current_odometer));
        this.currentTotalEngineHoursText = ((TextView) view.findViewById(R.id.current_total_engine_hours));
        this.truckVehicleIdText = ((TextView) view.findViewById(R.id.truck_vehicle_id));
        this.truckVehicleVinText = ((TextView) view.findViewById(R.id.truck_vehicle_vin));
        this.eldIdText = ((TextView) view.findViewById(R.id.eld_id));
        this.eldProviderText = ((TextView) view.findViewById(R.id.eld_provider));
        this.eldMalfunctionsText = ((TextView) view.findViewById(R.id.eld_malfunctions));
        this.dataDiagnosticStatusText = ((TextView) view.findViewById(R.id.data_diagnostic_status));
        this.dateOfRecordText = ((TextView) view.findViewById(R.id.date_of_record));
        this.logStartTimeText = ((TextView) view.findViewById(R.id.log_start_time));
        this.logStartTimeUtcOffsetText = ((TextView) view.findViewById(R.id.log_start_time_utc_offset));
        this.carrierText = ((TextView) view.findViewById(R.id.carrier));
        this.dateOfDisplayText = ((TextView) view.findViewById(R.id.date_of_display));
        this.milesTodayText = ((TextView) view.findViewById(R.id.miles_today));
        this.totalHoursInWorkingDaySoFarText = ((TextView) view.findViewById(R.id.total_hours_in_working_day_so_far));
        
        // Only the help button gets a listener. Every other view on this screen is display only.
        view.findViewById(R.id.helpBtn).setOnClickListener(new ViewClickDispatcher2(this, 7));

        return view;
    }

    /**
     * Each call asks the host for fresh data and overwrites every bound view. This needs the views
     * from onCreateView and an attached activity, because getString and getActivity are used
     * throughout.
     */
    public final void populateFields()
    {
        RoadsideInspectionMandate.InspectionData data = controllerMethods.getInspectionData();
        if (data != null)
        {
            // Each label resource takes the value as a format argument, so the text shows the
            // label together with its value.
            this.driverNameText.setText(this.getString(R.string.driver_name_label, data.driver.user.name));
            this.driverIdText.setText(this.getString(R.string.driver_id_label, data.driver.user.getDriverId()));
            this.licenseStateText.setText(this.getString(R.string.license_state_label, data.driver.user.licenseState));
            this.licenseNumberText.setText(this.getString(R.string.license_number_label, data.driver.user.licenseNumber));
            // The co-driver is optional. Without one, both co-driver labels are shown with empty
            // values.
            if (data.coDriver != null)
            {
                this.coDriverText.setText(this.getString(R.string.co_driver_label, data.coDriver.user.name));
                this.coDriverIdText.setText(this.getString(R.string.co_driver_id_label, data.coDriver.user.getDriverId()));
            }
            else
            {
                this.coDriverText.setText(this.getString(R.string.co_driver_label, ""));
                this.coDriverIdText.setText(this.getString(R.string.co_driver_id_label, ""));
            }
            // A location that is present but empty is treated the same as none.
            if (data.location != null && !data.location.isEmpty())
            {
                this.currentLocationText.setText(this.getString(R.string.current_location_label, data.location.getDisplayText()));
            }
            else
            {
                this.currentLocationText.setText(this.getString(R.string.current_location_label, ""));
            }
            this.unidentifiedDrivingRecordsText.setText(this.getString(R.string.unidentified_driving_records_label,
                    data.hasUnidentifiedDrivingRecords ? "Yes" : "None"));
            // The exempt status is shown as "E" for an exempt log and "0" otherwise.
            this.exemptDriverStatusText.setText(this.getString(R.string.exempt_driver_status_label, data.log.isExempt() ? "E" : "0"));
            this.timeZoneText.setText(this.getString(R.string.time_zone_label, data.driver.homeTimeZone.getDisplayName()));
            if (data.shippingId != null)
            {
                this.shippingIdText.setText(this.getString(R.string.shipping_id_label, data.shippingId));
            }
            else
            {
                this.shippingIdText.setText(this.getString(R.string.shipping_id_label, ""));
            }
            if (data.trailerNumber != null)
            {
                this.trailerNumberText.setText(this.getString(R.string.trailer_number_label, data.trailerNumber));
            }
            else
            {
                this.trailerNumberText.setText(this.getString(R.string.trailer_number_label, ""));
            }
            // Engine hours keep at most one decimal and are truncated, not rounded: 1234.56 is
            // shown as 1234.5, with the locale's grouping added.
            if (data.engineHours != null)
            {
                NumberFormat engineHoursFormat = NumberFormat.getNumberInstance();
                engineHoursFormat.setMaximumFractionDigits(1);
                engineHoursFormat.setRoundingMode(RoundingMode.DOWN);

                this.currentTotalEngineHoursText.setText(this.getString(R.string.total_engine_hours_label,
                        engineHoursFormat.format(data.engineHours)));
            }
            else
            {
                // The odometer text written here is written again by the odometer branch below in
                // either case.
                this.currentOdometerText.setText(this.getString(R.string.current_odometer_label, ""));
                this.currentTotalEngineHoursText.setText(this.getString(R.string.total_engine_hours_label, ""));
            }
            if (data.truckVehicleId == null)
            {
                this.truckVehicleIdText.setText(this.getString(R.string.truck_vehicle_id_label, ""));
            }
            else
            {
                this.truckVehicleIdText.setText(this.getString(R.string.truck_vehicle_id_label, data.truckVehicleId));
            }
            // A negative odometer means no reading, and it is shown blank. A reading of 0 still
            // displays.
            if (data.odometer >= 0)
            {
                // The integer format drops any fraction by rounding down, so 12345.9 is shown as
                // 12345, with the locale's grouping added.
                NumberFormat odometerFormat = NumberFormat.getIntegerInstance();
                odometerFormat.setRoundingMode(RoundingMode.DOWN);

                this.currentOdometerText.setText(this.getString(R.string.current_odometer_label,
                        odometerFormat.format(data.odometer)));
            }
            else
            {
                this.currentOdometerText.setText(this.getString(R.string.current_odometer_label, ""));
            }
            this.truckVehicleVinText.setText(this.getString(R.string.truck_vehicle_vin_label, data.vin));

            // Display the ELD id only when the record date is today's date.
            if (DateFormats.DATE_FORMAT.format(data.log.getLogDate()).equalsIgnoreCase(
                    DateFormats.DATE_FORMAT.format(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate())))
            {
                // The ELD registration is looked up by the US country code string from the session
                // resources.
                EldRegistrationInfo eldReg = new NoteGenerator().getEldRegistration(
                        SessionState.getString(com.milafen.kmbapi.R.string.country_code_us));

                String eldId;
                // If no registration is found, the session's "not found" text is shown in place of
                // an identifier.
                if (eldReg == null)
                {
                    // Unable to find ELD ID for form
                    eldId = SessionState.getString(com.milafen.kmbapi.R.string.eld_registration_us_not_found);
                }
                else
                {
                    eldId = eldReg.getEldIdentifier();
                }

                this.eldIdText.setText(this.getString(R.string.eld_id_label, eldId));
            }
            else
            {
                // Logs for past days show "-" for the ELD id.
                this.eldIdText.setText(this.getString(R.string.eld_id_label, "-"));
            }

            // The provider value is a fixed string resource, not a value from the inspection data.
            this.eldProviderText.setText(this.getString(R.string.eld_provider_label, this.getString(R.string.milafen)));
            // Malfunction and data diagnostic flags are shown as "1" when set and "0" when not.
            this.eldMalfunctionsText.setText(this.getString(R.string.eld_malfunctions_label, data.hasMalfunction ? "1" : "0"));
            this.dataDiagnosticStatusText.setText(this.getString(R.string.data_diagnostic_status_label, data.hasDataDiagnostic ? "1" : "0"));
            
            String recordDate = DateFormats.DATE_FORMAT.format(data.log.getLogDate());
            this.dateOfRecordText.setText(this.getString(R.string.date_of_record_label, recordDate));

            // The display date comes from DeviceTimeKeeper, the same clock used for the today
            // check above, so the two dates agree.
            String currentDate = DateFormats.DATE_FORMAT.format(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate());
            this.dateOfDisplayText.setText(this.getString(R.string.date_of_display_label, currentDate));
            
            String dutyStartTime;
            // Midnight and noon are shown with their own words. Any other start time is formatted
            // with DateFormats.TIME_FORMAT.
            if (data.logStartTime.isEqual(LocalTime.MIDNIGHT))
                dutyStartTime = getString(R.string.midnight);
            else if (data.logStartTime.isEqual(new LocalTime(12, 0)))
                dutyStartTime = getString(R.string.noon);
            else
                dutyStartTime = data.logStartTime.toString(DateFormats.TIME_FORMAT.getFormatter());
            this.logStartTimeText.setText(this.getString(R.string.log_start_time_label, dutyStartTime));
            
            // UTC offset in whole hours, one hour more while daylight saving time is in effect
            TimeZone timeZone = data.driver.homeTimeZone.getTimeZone();
            // Integer division keeps whole hours only and truncates toward zero. A raw offset of
            // -18000000 ms gives -5, and a +5:30 zone (19800000 ms) gives 5.
            int timeZoneOffset = timeZone.getRawOffset() / (3600 * 1000);
            
            // Daylight time is checked at the device's current moment, not at the log date, so the
            // hour is added based on today. For example, -5 becomes -4 and is shown as "-4:00".
            if(timeZone.inDaylightTime(Calendar.getInstance().getTime())){
                timeZoneOffset ++;
            }
            
            // Positive offsets carry no plus sign, so +5 is shown as "5:00".
            String logStartTimeUtcOffset = this.getString(R.string.log_start_time_utc_offset_label, String.valueOf(timeZoneOffset)+":00");
            
            this.logStartTimeUtcOffsetText.setText(logStartTimeUtcOffset);

            // Without a carrier name, only the DOT number is shown, in brackets, as "[123]". With
            // a name, it is "X [123]".
            String carrierNameAndUsDotNumber = data.driver.user.carrierName == null ? String.format("[%s]", data.carrier.getDotNumber())
                    : String.format("%s [%s]", data.driver.user.carrierName, data.carrier.getDotNumber());
            this.carrierText.setText(this.getString(R.string.carrier_label, carrierNameAndUsDotNumber));
            
            // Miles today are printed with String.valueOf, with no locale formatting.
            this.milesTodayText.setText(this.getString(R.string.miles_today_label, String.valueOf(data.milesToday)));

            // The default duration is the full twenty-four hours text. It is replaced below only
            // when the host says the log being shown is the current one.
            String duration = getActivity().getString(R.string.twenty_four_hours);
            // The host is cast to RoadsideInspectionMandate to read isCurrentLog. The null check
            // covers a fragment that has been detached.
            RoadsideInspectionMandate activity = (RoadsideInspectionMandate) getActivity();
            if (activity != null && activity.isCurrentLog)
            {
                // The user's configured log start time is resolved on the log's date under the
                // session rule set, which gives the moment the working day began.
                Date mandateFragRecordStartTime = EmployeeLogEldUtils.parseTimeOfDay(SessionState.getInstance().getCurrentUser()
                        .getLogStartTime(), data.log.getLogDate(), SessionState.getInstance().getSettings().ruleSet);
                // Elapsed time is the device clock minus that start. A start of 06:00 and a
                // current time of 14:30 gives 30,600,000 ms, which formatDuration then renders.
                long millisecondsPassedToday = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate()
                        .getTime() - mandateFragRecordStartTime.getTime();

                duration = DateFormats.formatDuration(millisecondsPassedToday, true);
            }
            this.totalHoursInWorkingDaySoFarText.setText(this.getString(R.string.total_hours_in_working_day_so_far_label, duration));
            
        }
    }

}
