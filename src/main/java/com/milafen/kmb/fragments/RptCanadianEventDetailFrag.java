/*
 * Shows the detail of one Canadian log event of one of four kinds. The public eventTypeCode picks
 * the kind and the public eventKey picks the record, and both must be set before the fragment's
 * activity is created. onCreateView inflates the layout, checks that every required label, row and
 * value view exists, and wraps them in a binding that lives until onDestroyView clears it.
 * onActivityCreated then picks the data access object for that kind and reads the record. It fills
 * the shared fields through showEventBase, hides the rows of the other kinds through
 * updateSectionVisibility, and writes the fields specific to the kind. The originator's name comes
 * from lookupDisplayName, which reads either a user table or an employee lookup.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.KMBEncompassUser;
import com.milafen.kmbui.R;

import viewholders.RptCanadianEventDetailBinding;

import app.state.Employee;
import app.state.SessionState;

import app.eld.mandate.AdditionalHoursSubmitter;
import app.eld.mandate.CycleChangeSubmitter;
import app.eld.mandate.EmployeeLogEldEventDeferralController;
import app.eld.mandate.OperatingZoneSync;

import app.data.compliance.EmployeeLogDataProxy;

import app.data.dao.AdditionalHoursDao;
import app.data.dao.EldEventCycleChangeDao;
import app.data.dao.EldEventDeferralDao;
import app.data.dao.EventOperatingZoneDao;
import app.data.dao.CodeLookupLoader;
import app.data.dao.EncompassUserTable;

import events.EventType;

import logging.Logger;

/**
 * The record is loaded only inside onActivityCreated. Changing eventKey or eventTypeCode after
 * that call has no effect on what is shown until the method runs again.
 */
public class RptCanadianEventDetailFrag extends BaseFragment {

    /**
     * Set only by an onCreateView that finds every view, and reset to null by onDestroyView.
     * showEventBase, updateSectionVisibility and the filling code must run between those two
     * calls, or dereferencing the binding throws NullPointerException.
     */
    public RptCanadianEventDetailBinding binding;

    /**
     * Primary key of the record to load. Every branch of onActivityCreated unboxes it through
     * Integer.toString, so it must be non-null whenever eventTypeCode matches one of the four
     * kinds.
     */
    public Integer eventKey;
    /**
     * Chooses both the table that is queried and the group of rows that is shown. A value that
     * matches none of the four kinds loads nothing and leaves the view as inflated.
     */
    public Integer eventTypeCode;


    /**
     * Returns the inflated root only when every listed view is found. Otherwise it throws
     * NullPointerException naming the first missing id, so a layout edit that drops or renames a
     * view fails here instead of at the later call that uses it. The root is cast to LinearLayout,
     * so the layout's top element must be one, or a ClassCastException follows.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rptcanadianeventdetail, container, false);
        // Looks up every required view; the id of the first one missing is reported
        int id;
        // Each failed check breaks out of this labeled block and leaves id holding the id of the
        // view that was not found. The order of the checks therefore decides which id is reported
        // when several views are missing. Falling through to the return skips the throw that
        // follows the block.
        missingId:
        {
            // The lbl label views are only checked for presence and are not kept. The binding
            // receives just the rows, the separators and the value views.
            id = R.id.lblAdditionalHoursOption;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblBeginningOfWorkShift;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblCycle;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblDistanceSinceLastValidGpsCoord;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblDriversLocationDesc;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEditDate;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEditOriginator;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEditTime;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEndOfWorkShift;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEventCommentAnnotation;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEventDate;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEventRecordOrigin;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEventRecordStatus;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEventTime;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblEventType;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblGeolocation;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblLatitude;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblLongitude;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblOffDutyDeferralStatus;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblOperatingZone;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblSequenceId;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblTimeDeferred;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblTotHrsDriving;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblTotHrsOffDuty;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblTotHrsOnDuty;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;
            id = R.id.lblTotHrsSleeper;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) break missingId;

            // Every data row has a matching separator row. updateSectionVisibility sets both to
            // the same visibility, so a hidden row leaves no divider behind.
            id = R.id.trAdditionalHoursOption;
            TableRow trAdditionalHoursOption = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trAdditionalHoursOption == null) break missingId;
            id = R.id.trAdditionalHoursOptionSeparator;
            TableRow trAdditionalHoursOptionSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trAdditionalHoursOptionSeparator == null) break missingId;
            id = R.id.trBeginningOfWorkShift;
            TableRow trBeginningOfWorkShift = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trBeginningOfWorkShift == null) break missingId;
            id = R.id.trBeginningOfWorkShiftSeparator;
            TableRow trBeginningOfWorkShiftSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trBeginningOfWorkShiftSeparator == null) break missingId;
            id = R.id.trCycle;
            TableRow trCycle = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trCycle == null) break missingId;
            id = R.id.trCycleSeparator;
            TableRow trCycleSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trCycleSeparator == null) break missingId;
            id = R.id.trDistanceSinceLastValidGpsCoord;
            TableRow trDistanceSinceLastValidGpsCoord = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trDistanceSinceLastValidGpsCoord == null) break missingId;
            id = R.id.trDistanceSinceLastValidGpsCoordSeparator;
            TableRow trDistanceSinceLastValidGpsCoordSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trDistanceSinceLastValidGpsCoordSeparator == null) break missingId;
            id = R.id.trDriversLocationDesc;
            TableRow trDriversLocationDesc = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trDriversLocationDesc == null) break missingId;
            id = R.id.trDriversLocationDescSeparator;
            TableRow trDriversLocationDescSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trDriversLocationDescSeparator == null) break missingId;
            id = R.id.trEndOfWorkShift;
            TableRow trEndOfWorkShift = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trEndOfWorkShift == null) break missingId;
            id = R.id.trEndOfWorkShiftSeparator;
            TableRow trEndOfWorkShiftSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trEndOfWorkShiftSeparator == null) break missingId;
            id = R.id.trGeolocation;
            TableRow trGeolocation = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trGeolocation == null) break missingId;
            id = R.id.trGeolocationSeparator;
            TableRow trGeolocationSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trGeolocationSeparator == null) break missingId;
            id = R.id.trLatitude;
            TableRow trLatitude = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trLatitude == null) break missingId;
            id = R.id.trLatitudeSeparator;
            TableRow trLatitudeSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trLatitudeSeparator == null) break missingId;
            id = R.id.trLongitude;
            TableRow trLongitude = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trLongitude == null) break missingId;
            id = R.id.trLongitudeSeparator;
            TableRow trLongitudeSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trLongitudeSeparator == null) break missingId;
            id = R.id.trOffDutyDeferralStatus;
            TableRow trOffDutyDeferralStatus = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trOffDutyDeferralStatus == null) break missingId;
            id = R.id.trOffDutyDeferralStatusSeparator;
            TableRow trOffDutyDeferralStatusSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trOffDutyDeferralStatusSeparator == null) break missingId;
            id = R.id.trOperatingZone;
            TableRow trOperatingZone = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trOperatingZone == null) break missingId;
            id = R.id.trOperatingZoneSeparator;
            TableRow trOperatingZoneSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trOperatingZoneSeparator == null) break missingId;
            id = R.id.trTimeDeferred;
            TableRow trTimeDeferred = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTimeDeferred == null) break missingId;
            id = R.id.trTimeDeferredSeparator;
            TableRow trTimeDeferredSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTimeDeferredSeparator == null) break missingId;
            id = R.id.trTotHrsDriving;
            TableRow trTotHrsDriving = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTotHrsDriving == null) break missingId;
            id = R.id.trTotHrsDrivingSeparator;
            TableRow trTotHrsDrivingSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTotHrsDrivingSeparator == null) break missingId;
            id = R.id.trTotHrsOffDuty;
            TableRow trTotHrsOffDuty = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTotHrsOffDuty == null) break missingId;
            id = R.id.trTotHrsOffDutySeparator;
            TableRow trTotHrsOffDutySeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTotHrsOffDutySeparator == null) break missingId;
            id = R.id.trTotHrsOnDuty;
            TableRow trTotHrsOnDuty = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTotHrsOnDuty == null) break missingId;
            id = R.id.trTotHrsOnDutySeparator;
            TableRow trTotHrsOnDutySeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTotHrsOnDutySeparator == null) break missingId;
            id = R.id.trTotHrsSleeper;
            TableRow trTotHrsSleeper = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTotHrsSleeper == null) break missingId;
            id = R.id.trTotHrsSleeperSeparator;
            TableRow trTotHrsSleeperSeparator = (TableRow) ViewUtils.findChildViewById(id, view);
            if (trTotHrsSleeperSeparator == null) break missingId;

            // These are the value views written by showEventBase and onActivityCreated. The shared
            // fields, such as event date, sequence id and edit originator, have no row in the
            // binding, so updateSectionVisibility never hides them.
            id = R.id.tvAdditionalHoursOption;
            TextView tvAdditionalHoursOption = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvAdditionalHoursOption == null) break missingId;
            id = R.id.tvBeginningOfWorkShift;
            TextView tvBeginningOfWorkShift = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvBeginningOfWorkShift == null) break missingId;
            id = R.id.tvCycle;
            TextView tvCycle = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvCycle == null) break missingId;
            id = R.id.tvDistanceSinceLastValidGpsCoord;
            TextView tvDistanceSinceLastValidGpsCoord = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvDistanceSinceLastValidGpsCoord == null) break missingId;
            id = R.id.tvDriversLocationDesc;
            TextView tvDriversLocationDesc = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvDriversLocationDesc == null) break missingId;
            id = R.id.tvEditDate;
            TextView tvEditDate = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEditDate == null) break missingId;
            id = R.id.tvEditOriginator;
            TextView tvEditOriginator = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEditOriginator == null) break missingId;
            id = R.id.tvEditTime;
            TextView tvEditTime = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEditTime == null) break missingId;
            id = R.id.tvEndOfWorkShift;
            TextView tvEndOfWorkShift = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEndOfWorkShift == null) break missingId;
            id = R.id.tvEventCommentAnnotation;
            TextView tvEventCommentAnnotation = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventCommentAnnotation == null) break missingId;
            id = R.id.tvEventDate;
            TextView tvEventDate = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventDate == null) break missingId;
            id = R.id.tvEventRecordOrigin;
            TextView tvEventRecordOrigin = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventRecordOrigin == null) break missingId;
            id = R.id.tvEventRecordStatus;
            TextView tvEventRecordStatus = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventRecordStatus == null) break missingId;
            id = R.id.tvEventTime;
            TextView tvEventTime = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventTime == null) break missingId;
            id = R.id.tvEventType;
            TextView tvEventType = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvEventType == null) break missingId;
            id = R.id.tvGeolocation;
            TextView tvGeolocation = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvGeolocation == null) break missingId;
            id = R.id.tvLatitude;
            TextView tvLatitude = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvLatitude == null) break missingId;
            id = R.id.tvLongitude;
            TextView tvLongitude = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvLongitude == null) break missingId;
            id = R.id.tvOffDutyDeferralStatus;
            TextView tvOffDutyDeferralStatus = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvOffDutyDeferralStatus == null) break missingId;
            id = R.id.tvOperatingZone;
            TextView tvOperatingZone = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvOperatingZone == null) break missingId;
            id = R.id.tvSequenceId;
            TextView tvSequenceId = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvSequenceId == null) break missingId;
            id = R.id.tvTimeDeferred;
            TextView tvTimeDeferred = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvTimeDeferred == null) break missingId;
            id = R.id.tvTotHrsDriving;
            TextView tvTotHrsDriving = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvTotHrsDriving == null) break missingId;
            id = R.id.tvTotHrsOffDuty;
            TextView tvTotHrsOffDuty = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvTotHrsOffDuty == null) break missingId;
            id = R.id.tvTotHrsOnDuty;
            TextView tvTotHrsOnDuty = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvTotHrsOnDuty == null) break missingId;
            id = R.id.tvTotHrsSleeper;
            TextView tvTotHrsSleeper = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvTotHrsSleeper == null) break missingId;

            // Arguments must follow the binding constructor's parameter order: root, then row and
            // separator pairs, then value views. Many of them share a type, so swapping two
            // compiles but wires the wrong view.
            this.binding = new RptCanadianEventDetailBinding((LinearLayout) view,
                    trAdditionalHoursOption, trAdditionalHoursOptionSeparator,
                    trBeginningOfWorkShift, trBeginningOfWorkShiftSeparator,
                    trCycle, trCycleSeparator,
                    trDistanceSinceLastValidGpsCoord, trDistanceSinceLastValidGpsCoordSeparator,
                    trDriversLocationDesc, trDriversLocationDescSeparator,
                    trEndOfWorkShift, trEndOfWorkShiftSeparator,
                    trGeolocation, trGeolocationSeparator,
                    trLatitude, trLatitudeSeparator,
                    trLongitude, trLongitudeSeparator,
                    trOffDutyDeferralStatus, trOffDutyDeferralStatusSeparator,
                    trOperatingZone, trOperatingZoneSeparator,
                    trTimeDeferred, trTimeDeferredSeparator,
                    trTotHrsDriving, trTotHrsDrivingSeparator,
                    trTotHrsOffDuty, trTotHrsOffDutySeparator,
                    trTotHrsOnDuty, trTotHrsOnDutySeparator,
                    trTotHrsSleeper, trTotHrsSleeperSeparator,
                    tvAdditionalHoursOption, tvBeginningOfWorkShift, tvCycle,
                    tvDistanceSinceLastValidGpsCoord, tvDriversLocationDesc, tvEditDate,
                    tvEditOriginator, tvEditTime, tvEndOfWorkShift, tvEventCommentAnnotation,
                    tvEventDate, tvEventRecordOrigin, tvEventRecordStatus, tvEventTime,
                    tvEventType, tvGeolocation, tvLatitude, tvLongitude,
                    tvOffDutyDeferralStatus, tvOperatingZone, tvSequenceId, tvTimeDeferred,
                    tvTotHrsDriving, tvTotHrsOffDuty, tvTotHrsOnDuty, tvTotHrsSleeper);
            // The returned view is the same one that was inflated, now reachable through the
            // binding.
            return this.binding.rootView;
        }
        // Reached only through a break. getResourceName turns the numeric id into its resource
        // name so the exception message identifies the view.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Resolves the name of the user who recorded an event. A non-null owningUserGuid is looked up
     * in the user table and wins outright: if no row matches, the result is the empty string and
     * userId is never consulted. Only when the guid is null does userId go to the employee lookup.
     * The result is empty when both are null or nothing matches; otherwise it is whatever name the
     * found record holds.
     */
    public static String lookupDisplayName(String owningUserGuid, String userId) {
        String displayName = "";
        if (owningUserGuid != null) {
            EmployeeLogDataProxy<KMBEncompassUser> employeeLogDataProxy = new EncompassUserTable();
            // The guid is the single bind argument of the select query.
            KMBEncompassUser encompassUser = employeeLogDataProxy.queryItem(EncompassUserTable.SELECT_QUERY, new String[]{owningUserGuid});
            if (encompassUser != null) {
                displayName = encompassUser.getDisplayName();
            }
        } else {
            if (userId != null) {
                // The employee lookup is built with the current session user, so SessionState must
                // hold one whenever this path runs.
                EmployeeLogDataProxy<Employee> employeeLogDataProxy = new CodeLookupLoader(SessionState.getInstance().getCurrentUser());
                Employee employee = employeeLogDataProxy.queryItem(CodeLookupLoader.QUERY_BY_EMPLOYEE_ID, new String[]{userId});
                if (employee != null) {
                    displayName = employee.getName();
                }
            }
        }
        return displayName;
    }

    /**
     * Fills the fields that every kind shares, from the common base type. Callers pass the loaded
     * subtype record, which must be non-null because every getter is called on it. Event date and
     * event time come from the same value, formatted two ways.
     */
    public final void showEventBase(EmployeeLogEldEventBase e) {
        this.binding.tvEventDate.setText(DateFormats.DATE_FORMAT.format(e.getEventDateTime()));
        this.binding.tvEventTime.setText(DateFormats.TIME_FORMAT.format(e.getEventDateTime()));
        // Shows the sequence number as uppercase hexadecimal, zero-padded to at least four digits.
        // For example, 26 becomes 001A and 300 becomes 012C.
        this.binding.tvSequenceId.setText(String.format("%1$04X", e.getEventSequenceIDNumber()));
        // Strips every occurrence of Canadian from the type's text. A type whose toString is
        // CanadianCycleChange, for example, would show as CycleChange.
        this.binding.tvEventType.setText(e.getEventType().toString().replace("Canadian", ""));
        // For these three fields, String.valueOf renders a null object as the text null instead of
        // throwing.
        this.binding.tvEventRecordStatus.setText(String.valueOf(e.getEventRecordStatus()));
        this.binding.tvEventRecordOrigin.setText(String.valueOf(e.getEventRecordOrigin()));
        this.binding.tvEventCommentAnnotation.setText(String.valueOf(e.getEventComment()));

        // Without an annotation time, both edit fields show the literal text null, matching how
        // the other absent values render. This branch also keeps a null date away from the
        // formatters.
        if (e.getAnnotationDateTime() == null) {
            this.binding.tvEditDate.setText("null");
            this.binding.tvEditTime.setText("null");
        } else {
            this.binding.tvEditDate.setText(DateFormats.DATE_FORMAT.format(e.getAnnotationDateTime()));
            this.binding.tvEditTime.setText(DateFormats.TIME_FORMAT.format(e.getAnnotationDateTime()));
        }
    }

    /**
     * Shows one kind's group of rows with their separators and hides the others, all driven by
     * eventTypeCode. Deferral has two rows, cycle change one, operating zone six and additional
     * hours seven. A code matching none hides all four groups. GONE removes a row from layout
     * entirely, so hidden groups take no space between the shared fields.
     */
    public final void updateSectionVisibility() {
        this.binding.trOffDutyDeferralStatus.setVisibility(eventTypeCode == EventType.CanadianDeferral.code ? View.VISIBLE : View.GONE);
        this.binding.trTimeDeferred.setVisibility(eventTypeCode == EventType.CanadianDeferral.code ? View.VISIBLE : View.GONE);
        this.binding.trOffDutyDeferralStatusSeparator.setVisibility(eventTypeCode == EventType.CanadianDeferral.code ? View.VISIBLE : View.GONE);
        this.binding.trTimeDeferredSeparator.setVisibility(eventTypeCode == EventType.CanadianDeferral.code ? View.VISIBLE : View.GONE);

        // The cycle change group is a single row with its separator.
        this.binding.trCycle.setVisibility(eventTypeCode == EventType.CanadianCycleChange.code ? View.VISIBLE : View.GONE);
        this.binding.trCycleSeparator.setVisibility(eventTypeCode == EventType.CanadianCycleChange.code ? View.VISIBLE : View.GONE);

        // The operating zone group has six rows, each toggled here together with its separator
        // below.
        this.binding.trGeolocation.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trLatitude.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trLongitude.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trDistanceSinceLastValidGpsCoord.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trOperatingZone.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trDriversLocationDesc.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trGeolocationSeparator.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trLatitudeSeparator.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trLongitudeSeparator.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trDistanceSinceLastValidGpsCoordSeparator.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trOperatingZoneSeparator.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);
        this.binding.trDriversLocationDescSeparator.setVisibility(eventTypeCode == EventType.CanadianOperatingZone.code ? View.VISIBLE : View.GONE);

        // The additional hours group covers the shift bounds, the option and the four hour totals.
        this.binding.trBeginningOfWorkShift.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trEndOfWorkShift.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trAdditionalHoursOption.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trTotHrsOffDuty.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trTotHrsSleeper.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trTotHrsDriving.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trTotHrsOnDuty.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trBeginningOfWorkShiftSeparator.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trEndOfWorkShiftSeparator.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trAdditionalHoursOptionSeparator.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trTotHrsOffDutySeparator.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trTotHrsSleeperSeparator.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trTotHrsDrivingSeparator.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
        this.binding.trTotHrsOnDutySeparator.setVisibility(eventTypeCode == EventType.CanadianAdditionalHours.code ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after onCreateView, so the binding is already set. Each branch creates a helper object
     * only to get the current user for its DAO, then queries one record by eventKey passed as a
     * string argument. When the record is found, it fills the shared fields, sets visibility,
     * writes the kind's own fields and finally the originator. When no record is found, nothing is
     * written and every row keeps its layout default.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This branch passes null as the guid, so the originator name can come only from the user
        // id path of lookupDisplayName.
        if (eventTypeCode == EventType.CanadianDeferral.code) {
            EmployeeLogEldEventDeferralController employeeLogEldEventDeferralController = new EmployeeLogEldEventDeferralController();
            EmployeeLogDataProxy<EmployeeLogEldEventDeferral> employeeLogEldEventDeferralDataProxy = new EldEventDeferralDao(employeeLogEldEventDeferralController.getCurrentUser());
            // Integer.toString unboxes eventKey, and the key becomes the query's only argument.
            EmployeeLogEldEventDeferral employeeLogEldEventDeferral = employeeLogEldEventDeferralDataProxy.queryItem(EldEventDeferralDao.SELECT_BY_KEY, new String[]{Integer.toString(eventKey)});
            if (employeeLogEldEventDeferral != null) {
                // showEventBase runs before updateSectionVisibility, and both run only after a
                // record exists. The same order is repeated in each branch below.
                showEventBase(employeeLogEldEventDeferral);
                updateSectionVisibility();

                this.binding.tvOffDutyDeferralStatus.setText(String.valueOf(employeeLogEldEventDeferral.getOffDutyTimeDeferralStatus()));
                this.binding.tvTimeDeferred.setText(String.valueOf(employeeLogEldEventDeferral.getOffDutyTimeDeferred()));
                this.binding.tvEditOriginator.setText(lookupDisplayName(null, employeeLogEldEventDeferral.getDriverOriginatorUserId()));
            }
        } else if (eventTypeCode == EventType.CanadianCycleChange.code) {
            CycleChangeSubmitter cycleChangeSubmitter = new CycleChangeSubmitter();
            EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> employeeLogEldEventCycleChangeDataProxy = new EldEventCycleChangeDao(cycleChangeSubmitter.getCurrentUser());
            EmployeeLogEldEventCycleChange employeeLogEldEventCycleChange = employeeLogEldEventCycleChangeDataProxy.queryItem(EldEventCycleChangeDao.SELECT_BY_KEY, new String[]{Integer.toString(eventKey)});
            if (employeeLogEldEventCycleChange != null) {
                showEventBase(employeeLogEldEventCycleChange);
                updateSectionVisibility();

                // Combines the event code with the cycle length. An event code of 1 and a cycle of
                // 7 would read "1 (7 days)".
                this.binding.tvCycle.setText(String.format("%d (%d days)", employeeLogEldEventCycleChange.getEventCode(), employeeLogEldEventCycleChange.getCycle()));
                // Here and in the two branches below, the record's employee id is tried first as
                // the guid. Its driver originator user id is used only when that employee id is
                // null.
                this.binding.tvEditOriginator.setText(lookupDisplayName(employeeLogEldEventCycleChange.getEmployeeId(), employeeLogEldEventCycleChange.getDriverOriginatorUserId()));
            }
        } else if (eventTypeCode == EventType.CanadianOperatingZone.code) {
            OperatingZoneSync operatingZoneSync = new OperatingZoneSync();
            EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> employeeLogEldEventOperatingZoneDataProxy = new EventOperatingZoneDao(operatingZoneSync.getCurrentUser());
            EmployeeLogEldEventOperatingZone employeeLogEldEventOperatingZone = employeeLogEldEventOperatingZoneDataProxy.queryItem(EventOperatingZoneDao.selectByKeyQuery, new String[]{Integer.toString(eventKey)});
            if (employeeLogEldEventOperatingZone != null) {
                showEventBase(employeeLogEldEventOperatingZone);
                updateSectionVisibility();

                this.binding.tvGeolocation.setText(String.valueOf(employeeLogEldEventOperatingZone.getGeoLocation()));
                this.binding.tvLatitude.setText(String.valueOf(employeeLogEldEventOperatingZone.getLatitude()));
                this.binding.tvLongitude.setText(String.valueOf(employeeLogEldEventOperatingZone.getLongitude()));

                // The unit is appended only when a distance is present.
                if(employeeLogEldEventOperatingZone.getDistanceSinceLastCoordinates() != null){
                    // The unit follows the session user's setting. For example, 10 stored miles ×
                    // 1.609344 = 16.09, which rounds to 16 and is shown with the km unit. The
                    // miles branch shows the stored value unrounded with the miles unit.
                    if(SessionState.getInstance().getCurrentUser().usesKilometers()){
                        // miles to kilometres
                        this.binding.tvDistanceSinceLastValidGpsCoord.setText(String.valueOf(Math.round(employeeLogEldEventOperatingZone.getDistanceSinceLastCoordinates()*1.609344f)) + " " + getString(R.string.lblkmunit));
                    } else {
                        this.binding.tvDistanceSinceLastValidGpsCoord.setText(String.valueOf(employeeLogEldEventOperatingZone.getDistanceSinceLastCoordinates() + " " + getString(R.string.lblmilesunit)));
                    }
                } else {
                    // Reached only when the distance is null, so this shows the text null with no
                    // unit.
                    this.binding.tvDistanceSinceLastValidGpsCoord.setText(String.valueOf(employeeLogEldEventOperatingZone.getDistanceSinceLastCoordinates()));
                }

                // String.valueOf renders a null zone or location description as the text null.
                this.binding.tvOperatingZone.setText(String.valueOf(employeeLogEldEventOperatingZone.getOperatingZone()));
                this.binding.tvDriversLocationDesc.setText(String.valueOf(employeeLogEldEventOperatingZone.getDriversLocationDescription()));
                // Prefers the employee id as the guid, as in the cycle change branch.
                this.binding.tvEditOriginator.setText(lookupDisplayName(employeeLogEldEventOperatingZone.getEmployeeId(), employeeLogEldEventOperatingZone.getDriverOriginatorUserId()));
            }
        } else if (eventTypeCode == EventType.CanadianAdditionalHours.code) {
            AdditionalHoursSubmitter additionalHoursSubmitter = new AdditionalHoursSubmitter();
            EmployeeLogDataProxy<EmployeeLogEldEventAdditionalHours> employeeLogEldEventAdditionalHoursDataProxy = new AdditionalHoursDao(additionalHoursSubmitter.getCurrentUser());
            EmployeeLogEldEventAdditionalHours employeeLogEldEventAdditionalHours = employeeLogEldEventAdditionalHoursDataProxy.queryItem(AdditionalHoursDao.selectByKey, new String[]{Integer.toString(eventKey)});
            if (employeeLogEldEventAdditionalHours != null) {
                showEventBase(employeeLogEldEventAdditionalHours);
                updateSectionVisibility();

                // The shift bounds are formatted with TIME_FORMAT only, whereas the event's own
                // timestamp also gets DATE_FORMAT in showEventBase.
                this.binding.tvBeginningOfWorkShift.setText(DateFormats.TIME_FORMAT.format(employeeLogEldEventAdditionalHours.getBeginningWorkShiftDateTime()));
                this.binding.tvEndOfWorkShift.setText(DateFormats.TIME_FORMAT.format(employeeLogEldEventAdditionalHours.getEndingWorkShiftDateTime()));
                // The option is shown as its raw String.valueOf text, with no lookup of a label.
                this.binding.tvAdditionalHoursOption.setText(String.valueOf(employeeLogEldEventAdditionalHours.getAdditionalHoursType()));

                // Hour totals appear exactly as String.valueOf renders them, with no rounding and
                // no unit.
                this.binding.tvTotHrsOffDuty.setText(String.valueOf(employeeLogEldEventAdditionalHours.getOffDutyHours()));
                this.binding.tvTotHrsSleeper.setText(String.valueOf(employeeLogEldEventAdditionalHours.getSleeperHours()));
                this.binding.tvTotHrsDriving.setText(String.valueOf(employeeLogEldEventAdditionalHours.getDrivingHours()));
                this.binding.tvTotHrsOnDuty.setText(String.valueOf(employeeLogEldEventAdditionalHours.getOnDutyHours()));

                // The originator is written last, after all the kind-specific fields.
                this.binding.tvEditOriginator.setText(lookupDisplayName(employeeLogEldEventAdditionalHours.getEmployeeId(), employeeLogEldEventAdditionalHours.getDriverOriginatorUserId()));
            }
        }
    }

    /**
     * Drops the binding so the fragment, which can outlive its view, does not hold the destroyed
     * view hierarchy. If the view is created again, onCreateView builds a fresh binding, and
     * onActivityCreated must run again to refill it.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }
}
