/*
 * Fills a Canadian roadside-inspection summary screen from one InspectionData snapshot.
 * onCreateView inflates the layout and stores each labelled TextView in a public field.
 * updateViews must run after that, because it writes straight into those fields; when handed null
 * it does nothing. Each line passes a computed value into a localized label resource, and uses an
 * empty string or a fixed fallback text when the source object is absent. Per-segment vehicle data
 * (label, distance, odometer range) become numbered multi-line text, and formatNonZero blanks out
 * distances of zero or less.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.StringHelpers;
import com.milafen.kmb.FragmentClickListener;
import com.milafen.kmb.RoadsideInspectionCanadianMandate;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EldRegistrationInfo;
import com.milafen.kmbui.R;

import app.state.Employee;
import app.state.SessionState;

import app.eld.mandate.NoteGenerator;

import java.util.Date;

import org.joda.time.LocalTime;

import app.timesync.DeviceTimeKeeper;

import app.rules.ComplianceType;
import app.rules.DataDiagnostic;

import app.device.filter.EventFormatter;
import app.device.filter.OdometerSegment;

/**
 * View fields stay null until onCreateView has run, so updateViews depends on that call order.
 */
public class RoadsideInspectionCanadianMandateFrag extends BaseFragment {
    public static final int UNSET_FLAG = 0;

    // View Elements
    public TextView dateLabelView;
    public TextView logStartingTimeView;
    public TextView carrierView;
    public TextView carrierHomeTerminalAddressView;
    public TextView carrierPrincipalPlaceView;
    public TextView eldProviderView;
    public TextView eldIdView;
    public TextView eldCertificationView;
    public TextView driverNameView;
    public TextView driverIdView;
    public TextView driverLicenseJurisdictionView;
    public TextView driverLicenseNumberView;
    public TextView coDriverNameView;
    public TextView coDriverIdView;
    public TextView currentCycleView;
    public TextView operatingZoneView;
    public TextView totalHoursInWorkShiftView;
    public TextView totalHoursInCycleView;
    public TextView remainingHoursInCycleView;
    public TextView currentLocationView;
    public TextView unidentifiedDrivingRecordsView;
    public TextView exemptDriverStatusView;
    public TextView offdutyTimeDeferralStatusView;
    public TextView eldMalfunctionStatusView;
    public TextView driverDataDiagnosticStatusView;
    public TextView currentDateAndTimeView;
    public TextView truckTractorIdView;
    public TextView truckTractorVinView;
    public TextView distanceTodayView;
    public TextView totalDistanceView;
    public TextView currentTotalDistanceView;
    public TextView currentEngineHoursView;
    public TextView trailerIdView;
    public TextView totalHoursInWorkingDaySoFarView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false so the host attaches the returned view itself; every
        // findViewById below searches this tree.
        View rootView = inflater.inflate(R.layout.f_roadsideinspectioncanadianmandate, container, false);

        // Date header at top of page
        dateLabelView = (TextView) rootView.findViewById(R.id.lblDate);

        logStartingTimeView = (TextView) rootView.findViewById(R.id.log_starting_time);

        // Carrier / ELD / Driver elements
        carrierView = (TextView) rootView.findViewById(R.id.carrier);
        carrierHomeTerminalAddressView = (TextView) rootView.findViewById(R.id.carrier_home_terminal_address);
        carrierPrincipalPlaceView = (TextView) rootView.findViewById(R.id.carrier_principal_place);
        eldProviderView = (TextView) rootView.findViewById(R.id.eld_provider);
        eldIdView = (TextView) rootView.findViewById(R.id.eld_id);
        eldCertificationView = (TextView) rootView.findViewById(R.id.eld_certification);
        driverNameView = (TextView) rootView.findViewById(R.id.driver_name);
        driverIdView = (TextView) rootView.findViewById(R.id.driver_id);
        driverLicenseJurisdictionView = (TextView) rootView.findViewById(R.id.driver_license_jurisdiction);
        driverLicenseNumberView = (TextView) rootView.findViewById(R.id.driver_license_number);
        coDriverNameView = (TextView) rootView.findViewById(R.id.co_driver_name);
        coDriverIdView = (TextView) rootView.findViewById(R.id.co_driver_id);
        currentCycleView = (TextView) rootView.findViewById(R.id.current_cycle);
        operatingZoneView = (TextView) rootView.findViewById(R.id.operating_zone);
        totalHoursInWorkShiftView = (TextView) rootView.findViewById(R.id.total_hours_in_work_shift);
        totalHoursInCycleView = (TextView) rootView.findViewById(R.id.total_hours_in_cycle);
        remainingHoursInCycleView = (TextView) rootView.findViewById(R.id.remaining_hours_in_cycle);
        currentLocationView = (TextView) rootView.findViewById(R.id.current_location);
        unidentifiedDrivingRecordsView = (TextView) rootView.findViewById(R.id.unidentified_driving_records);
        exemptDriverStatusView = (TextView) rootView.findViewById(R.id.exempt_driver_status);
        offdutyTimeDeferralStatusView = (TextView) rootView.findViewById(R.id.offduty_time_deferral_status);
        eldMalfunctionStatusView = (TextView) rootView.findViewById(R.id.eld_malfunction_status);
        driverDataDiagnosticStatusView = (TextView) rootView.findViewById(R.id.driver_data_diagnostic_status);
        currentDateAndTimeView = (TextView) rootView.findViewById(R.id.current_date_and_time);
        truckTractorIdView = (TextView) rootView.findViewById(R.id.truck_tractor_id);
        truckTractorVinView = (TextView) rootView.findViewById(R.id.truck_tractor_vin);
        distanceTodayView = (TextView) rootView.findViewById(R.id.distance_today);
        totalDistanceView = (TextView) rootView.findViewById(R.id.total_distance);
        currentTotalDistanceView = (TextView) rootView.findViewById(R.id.current_total_distance);
        currentEngineHoursView = (TextView) rootView.findViewById(R.id.current_engine_hours);
        trailerIdView = (TextView) rootView.findViewById(R.id.trailer_id);
        totalHoursInWorkingDaySoFarView = (TextView) rootView.findViewById(R.id.total_hours_in_working_day_so_far);

        // The help button hands this fragment and the identifier 7 to FragmentClickListener, which
        // handles the click.
        rootView.findViewById(R.id.helpBtn).setOnClickListener(new FragmentClickListener(this, 7));
        return rootView;
    }

    /**
     * Rebuilds every label from data on each call; a null argument leaves all views unchanged. The
     * fragment must be attached, since getString and getActivity need a host.
     */
    public final void updateViews(RoadsideInspectionCanadianMandate.InspectionData data) {
        if (data != null) {
            // The header is the localized date label, a space, then the log date formatted with
            // the shared date pattern.
            String date = DateFormats.dateFormat
                    .format(data.employeeLog.getLogDate());
            String hdrText = getString(R.string.date_label) + " " + date;
            dateLabelView.setText(hdrText);

            String startingTime;
            // Midnight and noon get worded labels; any other day start time is printed with the
            // pattern of the shared time format.
            if (data.dayStartTime.isEqual(LocalTime.MIDNIGHT)) {
                startingTime = getString(R.string.midnight);
            } else if (data.dayStartTime.isEqual(new LocalTime(12, 0))) {
                startingTime = getString(R.string.noon);
            } else {
                startingTime = data.dayStartTime.toString(DateFormats.timeFormat.getPattern());
            }
            // UTC offset of the log's time zone, in whole hours
            startingTime = String.format("%s (UTC %d)", startingTime,
                    data.employeeLog.getTimezone().getTimeZone().getOffset(data.employeeLog.getLogDate().getTime()) / 3600000L);
            // The hour offset appended above comes from the log's zone at the log date, so
            // daylight time on that day is counted; integer division by 3600000 ms turns -21600000
            // ms into UTC -6.
            logStartingTimeView.setText(getString(R.string.log_starting_time_label, startingTime));

            carrierView.setText(getString(R.string.carrier_label, data.companyConfig.getCarrierName()));

            String address = "";
            Employee employee = data.userContext.driver;
            if (employee != null && !TextUtils.isEmpty(employee.homeTerminalAddressLine1)) {
                address += employee.homeTerminalAddressLine1;
                if (!TextUtils.isEmpty(employee.homeTerminalAddressLine2)) {
                    address += " " + employee.homeTerminalAddressLine2;
                }
                address += " " + employee.homeTerminalCity + ", " + employee.homeTerminalState + " " + employee.homeTerminalZipCode;
            }

            carrierHomeTerminalAddressView.setText(getString(R.string.carrier_home_terminal_address_label, address));

            // Reuses address and employee from the home-terminal block, so the reset to "" keeps
            // the earlier address out of the principal-place text.
            address = "";
            employee = data.userContext.driver;
            if (employee != null && !TextUtils.isEmpty(employee.principalPlaceAddressLine1)) {
                address += employee.principalPlaceAddressLine1;
                if (!TextUtils.isEmpty(employee.principalPlaceAddressLine2)) {
                    address += " " + employee.principalPlaceAddressLine2;
                }
                address += " " + employee.principalPlaceCity + ", " + employee.principalPlaceState + " " + employee.principalPlaceZipCode;
            }

            carrierPrincipalPlaceView.setText(getString(R.string.carrier_principal_place_label, address));


            // One registration lookup keyed by the country-code resource feeds three views; each
            // view falls back on its own when the info is null or that one field is empty.
            EldRegistrationInfo registrationInfo = new NoteGenerator().getRegistrationInfo(getString(R.string.country_code_cd));
            String eldRegistrationCd;
            if (registrationInfo != null && !TextUtils.isEmpty(registrationInfo.getEldIdentifier())) {
                eldRegistrationCd = registrationInfo.getEldIdentifier();
            } else {
                // The not-found text is read through SessionState rather than this fragment's
                // resources.
                eldRegistrationCd = SessionState.getString(R.string.eld_registration_cd_not_found);
            }
            eldIdView.setText(getString(R.string.eld_id_label, eldRegistrationCd));

            // The default provider text from resources is replaced only by a non-empty provider
            // name.
            String eldProviderName = getString(R.string.milafen_and_associates);
            if (registrationInfo != null && !TextUtils.isEmpty(registrationInfo.getProviderName())) {
                eldProviderName = registrationInfo.getProviderName();
            }
            eldProviderView.setText(getString(R.string.eld_provider_label, eldProviderName));

            // The registration id likewise defaults to a resource string unless the lookup
            // supplies a non-empty value.
            String eldRegistrationId = getString(R.string.canadian_eld_registration_id);
            if (registrationInfo != null && !TextUtils.isEmpty(registrationInfo.getRegistrationId())) {
                eldRegistrationId = registrationInfo.getRegistrationId();
            }
            eldCertificationView.setText(getString(R.string.eld_certification_label, eldRegistrationId));

            // The driver's name, id and licence come from clockContext; when it is null each label
            // is rewritten with an empty value so text from an earlier call does not linger.
            if (data.clockContext != null) {
                driverNameView.setText(getString(R.string.driver_name_label, data.clockContext.driver.name));
                driverIdView.setText(getString(R.string.driver_id_label, data.clockContext.driver.employeeId));
                driverLicenseJurisdictionView.setText(getString(R.string.driver_license_jurisdiction_label, data.clockContext.driver.licenseState));
                driverLicenseNumberView.setText(getString(R.string.driver_license_number_label, data.clockContext.driver.licenseNumber));
            } else {
                driverNameView.setText(getString(R.string.driver_name_label, ""));
                driverIdView.setText(getString(R.string.driver_id_label, ""));
                driverLicenseJurisdictionView.setText(getString(R.string.driver_license_jurisdiction_label, ""));
                driverLicenseNumberView.setText(getString(R.string.driver_license_number_label, ""));
            }

            // Co-driver fields come from sessionContext and are blanked the same way when it is
            // null.
            if (data.sessionContext != null) {
                coDriverNameView.setText(getString(R.string.co_driver_name_label, data.sessionContext.driver.name));
                coDriverIdView.setText(getString(R.string.co_driver_id_label, data.sessionContext.driver.employeeId));
            } else {
                coDriverNameView.setText(getString(R.string.co_driver_name_label, ""));
                coDriverIdView.setText(getString(R.string.co_driver_id_label, ""));
            }

            if (data.cycleRule != null) {
                // Only cycle values 7 and 14 map to a label; any other value, such as 10, shows an
                // empty cycle.
                String currentCycleDays = data.cycleRule.value == 7 ? SessionState.getString(R.string.cycle1_7Days) : data.cycleRule.value == 14 ? SessionState.getString(R.string.cycle2_14Days) : "";
                currentCycleView.setText(getString(R.string.current_cycle_label, currentCycleDays));
            } else {
                currentCycleView.setText(getString(R.string.current_cycle_label, ""));
            }

            // The operating zone shows dailyRuleSet.value as is, with no mapping.
            if (data.dailyRuleSet != null) {
                operatingZoneView.setText(getString(R.string.operating_zone_label,
                        data.dailyRuleSet.value));
            } else {
                operatingZoneView.setText(getString(R.string.operating_zone_label, ""));
            }

            // Work-shift hours need dutyStatusDetail, and cycle hours also need dutySummary; both
            // stay blank when dutyStatusDetail is null, even if dutySummary exists. %.1f uses the
            // default locale, so the decimal separator follows the device setting.
            if (data.dutyStatusDetail != null) {
                totalHoursInWorkShiftView.setText(getString(R.string.total_hours_in_work_shift_label,
                        String.format("%.1f", DateFormats.toHours(data.dutyStatusDetail.workShiftTimeAccumulated))));
                totalHoursInCycleView.setText(getString(R.string.total_hours_in_cycle_label,
                        data.dutySummary != null ? String.format("%.1f", DateFormats.toHours(data.dutySummary.getUsed())) : ""));
            } else {
                totalHoursInWorkShiftView.setText(getString(R.string.total_hours_in_work_shift_label, ""));
                totalHoursInCycleView.setText(getString(R.string.total_hours_in_cycle_label, ""));
            }

            // Remaining cycle hours depend only on dutySummary, unlike the two lines above.
            if (data.dutySummary != null) {
                remainingHoursInCycleView.setText(getString(R.string.remaining_hours_in_cycle_label,
                        String.format("%.1f", DateFormats.toHours(data.dutySummary.getRemaining()))));
            } else {
                remainingHoursInCycleView.setText(getString(R.string.remaining_hours_in_cycle_label, ""));
            }

            // Prefers the recorded location with coordinates to two decimals, e.g. 'Regina (50.45,
            // -104.61)'; otherwise the driver's typed description followed by ' (Manual)'; empty
            // when neither exists.
            String loc = "";
            if (data.location != null && !data.location.isEmpty()) {
                loc = String.format("%s (%.2f, %.2f)",
                        data.location.getLocationDescription(),
                        data.location.getLatitude(),
                        data.location.getLongitude());
            } else if (data.locatedEvent != null && !TextUtils.isEmpty(data.locatedEvent.getDriversLocationDescription())) {
                loc = String.format("%s (Manual)", data.locatedEvent.getDriversLocationDescription());
            }

            // Text that StringHelpers recognizes as a geolocation is rewritten through
            // convertGeolocation with the arguments 0 and true before display.
            if (StringHelpers.isGeolocation(loc)) {
                loc = StringHelpers.convertGeolocation(
                        0,
                        loc,
                        true);
            }
            currentLocationView.setText(getString(R.string.current_location_label, loc));


            // Unidentified driving records show as the single character 1 or 0.
            unidentifiedDrivingRecordsView.setText(getString(R.string.unidentified_driving_records_label, data.hasUnidentifiedRecords ? "1" : "0"));

            // Exempt status shows E when exempt and 0 otherwise.
            exemptDriverStatusView.setText(getString(R.string.exempt_driver_status_label, data.isExempt ? "E" : "0"));

            // Both branches call formatDeferralTime; with no deferral it receives null, and the
            // formatter decides what text to show.
            if (data.deferral != null)
                offdutyTimeDeferralStatusView.setText(getString(R.string.offduty_time_deferral_status_label,
                        EventFormatter.formatDeferralTime(data.deferral)));
            else
                offdutyTimeDeferralStatusView.setText(getString(R.string.offduty_time_deferral_status_label,
                        EventFormatter.formatDeferralTime(null)));

            // Null or empty list gives '0'; otherwise '1 (' then the codes joined by ', ' and
            // closed by ')'. Codes A and B give '1 (A, B)'. The counter marks the last element,
            // which gets the closing parenthesis instead of a separator.
            String driverDataDiagnosticsText = "0";
            if (data.malfunctionCodes != null && data.malfunctionCodes.size() > 0) {
                driverDataDiagnosticsText = "1 (";
                int count = 1;
                for (DataDiagnostic dd : data.malfunctionCodes) {
                    if (count == data.malfunctionCodes.size()) {
                        driverDataDiagnosticsText = new StringBuilder(driverDataDiagnosticsText).append(String.format(
                                "%s)",
                                dd.code)).toString();
                    } else {
                        driverDataDiagnosticsText = new StringBuilder(driverDataDiagnosticsText).append(String.format(
                                "%s, ",
                                dd.code)).toString();
                    }

                    count++;
                }
            }

            driverDataDiagnosticStatusView.setText(getString(R.string.driver_data_diagnostic_status_label, driverDataDiagnosticsText));


            // Same '0' or '1 (code, code)' format as above, built from the ComplianceType codes.
            String eldMalfunctionText = "0";
            if (data.dataDiagnosticCodes != null && data.dataDiagnosticCodes.size() > 0) {
                eldMalfunctionText = "1 (";

                // ELD Malfunction
                int count = 1;
                for (ComplianceType ct : data.dataDiagnosticCodes) {
                    if (count == data.dataDiagnosticCodes.size()) {
                        eldMalfunctionText = new StringBuilder(eldMalfunctionText).append(String.format(
                                "%s)",
                                ct.code)).toString();
                    } else {
                        eldMalfunctionText = new StringBuilder(eldMalfunctionText).append(String.format(
                                "%s, ",
                                ct.code)).toString();
                    }

                    count++;
                }
            }

            eldMalfunctionStatusView.setText(getString(R.string.eld_malfunction_status_label, eldMalfunctionText));


            // The current time is read from the DeviceTimeKeeper singleton rather than the system
            // clock; the cast assumes getInstance returns that type.
            DeviceTimeKeeper deviceTimeKeeper = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
            String dtString = DateFormats.dateTimeFormat.format(deviceTimeKeeper.currentTime().toDate());
            currentDateAndTimeView.setText(getString(R.string.current_date_and_time_label, dtString));

            // The tractor id is taken straight from the employee log.
            truckTractorIdView.setText(getString(R.string.truck_tractor_id_label, data.employeeLog.getTractorNumber()));

            // logRemarks must be non-null here. One segment prints its label alone; several start
            // with a newline and number each line, so labels X and Y give '\n1) X\n2) Y'. An empty
            // label still gets a numbered blank entry, and no segments leaves the text empty.
            String truckTractorVinStr = "";
            if (data.logRemarks.size() == 1) {
                OdometerSegment segment = data.logRemarks.get(0);
                if (!TextUtils.isEmpty(segment.label)) {
                    truckTractorVinStr = segment.label;
                }
            } else if (data.logRemarks.size() > 1) {
                truckTractorVinStr = "\n";
                int count = 1;
                for (OdometerSegment segment : data.logRemarks) {
                    String label = "";
                    if (!TextUtils.isEmpty(segment.label)) {
                        label = segment.label;
                    }
                    if (count == data.logRemarks.size()) {
                        truckTractorVinStr = new StringBuilder(truckTractorVinStr).append(String.format(
                                "%d) %s",
                                count,
                                label)).toString();
                    } else {
                        truckTractorVinStr = new StringBuilder(truckTractorVinStr).append(String.format(
                                "%d) %s\n",
                                count,
                                label)).toString();
                    }

                    count++;
                }
            }

            truckTractorVinView.setText(getString(R.string.truck_tractor_vin_label, truckTractorVinStr));

            // Segment distances use the same layout. A negative distance prints N/A, so distances
            // 120 and -1 give '\n1) 120\n2) N/A'.
            String odometerReading = "";

            if (data.logRemarks.size() == 1) {
                OdometerSegment segment = data.logRemarks.get(0);
                if (segment.getDistance() >= 0) {
                    odometerReading += String.format("%d", segment.getDistance());
                } else {
                    odometerReading = "N/A";
                }
            } else if (data.logRemarks.size() > 1) {
                odometerReading = "\n";
                int count = 1;
                for (OdometerSegment segment : data.logRemarks) {
                    String orStr = String.format("N/A");
                    if (segment.getDistance() >= 0) {
                        orStr = String.format("%d", segment.getDistance());
                    }

                    if (count == data.logRemarks.size()) {
                        odometerReading = new StringBuilder(odometerReading).append(String.format(
                                "%d) %s",
                                count,
                                orStr)).toString();
                    } else {
                        odometerReading = new StringBuilder(odometerReading).append(String.format(
                                "%d) %s\n",
                                count,
                                orStr)).toString();
                    }

                    count++;
                }
            }

            distanceTodayView.setText(getString(R.string.distance_today_label, odometerReading));

            // Start and end odometers are each multiplied by 1.609344 and rounded to an int.
            // formatNonZero blanks results of 0 or less, so 100 to 150 prints '161 - 241' and a
            // start of 0 prints ' - 241'.
            String distanceTotal = "";
            if (data.logRemarks.size() == 1) {
                OdometerSegment segment = data.logRemarks.get(0);
                distanceTotal = String.format("%s - %s",
                        formatNonZero(Math.round(segment.startOdometer * 1.609344f)),
                        formatNonZero(Math.round(segment.endOdometer * 1.609344f)));
            } else if (data.logRemarks.size() > 1) {
                distanceTotal = "\n";
                int count = 1;
                for (OdometerSegment segment : data.logRemarks) {
                    String startStr = formatNonZero(Math.round(segment.startOdometer * 1.609344f));
                    String endStr = formatNonZero(Math.round(segment.endOdometer * 1.609344f));

                    if (count == data.logRemarks.size()) {
                        distanceTotal = new StringBuilder(distanceTotal).append(String.format(
                                "%d) %s - %s",
                                count,
                                startStr,
                                endStr)).toString();
                    } else {
                        distanceTotal = new StringBuilder(distanceTotal).append(String.format(
                                "%d) %s - %s\n",
                                count,
                                startStr,
                                endStr)).toString();
                    }

                    count++;
                }
            }


            totalDistanceView.setText(getString(R.string.total_distance_label, distanceTotal));

            // The current odometer is rounded without the 1.609344 scaling used above, and is
            // blank when the rounded value is 0 or less.
            currentTotalDistanceView.setText(getString(R.string.current_total_distance_label, formatNonZero(Math.round(data.odometer))));

            // Engine hours come from hoursOffset, printed with one decimal by EventFormatter.
            currentEngineHoursView.setText(getString(R.string.current_total_engine_hours_label, EventFormatter.formatOneDecimal(data.hoursOffset)));


            // Trailer ids are joined with single spaces; a null list gives an empty value.
            if (data.annotations != null)
                trailerIdView.setText(getString(R.string.trailer_id_label, TextUtils.join(" ", data.annotations)));
            else
                trailerIdView.setText(getString(R.string.trailer_id_label, ""));


            // Defaults to a fixed 24-hour text. Only when the host activity reports the selected
            // date as today does it become the time elapsed since the daily log start.
            String totalHoursWorkingDay = getActivity().getString(R.string.twenty_four_hours);
            RoadsideInspectionCanadianMandate activity = (RoadsideInspectionCanadianMandate) getActivity();
            if (activity != null && activity.selectedDateIsToday) {
                // Builds the start instant from the company's daily log start time on the log
                // date, using the current user's rule set.
                Date logStartDate = EmployeeLogEldUtils.parseTimeOfDay(
                        SessionState.getInstance().getCompanyConfig().getDailyLogStartTime(),
                        data.employeeLog.getLogDate(),
                        SessionState.getInstance().getCurrentUser().ruleSet);
                DeviceTimeKeeper currentDeviceTime = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
                // Elapsed milliseconds from that start to the device time go to formatDuration
                // with true.
                totalHoursWorkingDay = DateFormats.formatDuration(currentDeviceTime.currentTime().toDate().getTime() - logStartDate.getTime(), true);
            }
            totalHoursInWorkingDaySoFarView.setText(getString(R.string.total_hours_in_working_day_so_far_label, totalHoursWorkingDay));
        }
    }

    /**
     * Returns a positive distance as plain decimal text and an empty string otherwise; 241 gives
     * '241', while 0 and -5 both give ''.
     */
    public static String formatNonZero(int distance) {
        String distanceText = "";
        if (distance > 0) {
            distanceText = String.format("%d", distance);
        }

        return distanceText;
    }
}
