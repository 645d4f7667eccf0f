/*
 * Runs a roadside inspection screen with four panes: one day of the signed-in driver's log, one
 * day of unidentified events recorded by the device, an inspection list, and an optional authority
 * report. onCreate resolves the services and the device serial, adds every child fragment and
 * shows the pane held in currentIndex. getActionItems numbers the navigation entries, and
 * onActionItemSelected switches container visibility by those numbers. Picking a date in
 * onDateSelected stores it for the visible pane and starts a LoadDataTask; loadInspectionData
 * builds an InspectionData snapshot only for the pane whose wrapper is visible. initContent pushes
 * driverInspectionData and unidentifiedInspectionData into the child sections and rebuilds the
 * cycle and comments tables, while currentIndex, pendingIndex and initialized carry the shown pane
 * across refreshes, saved state and returns from the exit screen.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.rules.EventCode;
import events.EventStatus;
import events.EventType;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.dao.AdditionalHoursDao;
import app.data.dao.EldEventCycleChangeDao;
import app.data.dao.EldEventDeferralDao;
import app.data.dao.EobrConfigJsonReader;
import app.data.dao.EventOperatingZoneDao;
import app.datastore.EmployeeLogService;
import app.datastore.ValueConsumer;
import solretix.HoursOfServiceSummary;
import solretix.HoursTracker;
import app.eld.EobrReader;
import app.eventlog.DutyContext;
import app.eventlog.GpsSource;
import logging.Logger;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.logs.LogSnapshot;
import app.eld.mandate.AppContext;
import app.eld.mandate.Counters;
import app.eld.mandate.DutyCalcEngine;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.EobrConfigController;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.UnidentifiedEventClaimer;
import interfaces.DateSelectorFragActions;
import roadside.InspectionDataProvider;
import roadside.RoadsideInspectionController;
import rows.DutyRow;
import app.rules.CddCycleRule;
import app.rules.CddRegion;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.rules.TimeZoneHolder;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.viewmodel.EventComparator;
import app.viewmodel.EventRow;
import app.viewmodel.MessageComparator;
import app.viewmodel.MessageRow;

import com.milafen.kmb.fragments.DateSelectorFrag;
import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmb.fragments.RoadsideInspectionCanadianMandateCommentsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionCanadianMandateCycleEventsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionCanadianMandateDutyStatusEventsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionCanadianMandateEngineEventsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionCanadianMandateFrag;
import com.milafen.kmb.fragments.RoadsideInspectionCanadianMandateLoginLogoutEventsFrag;
import com.milafen.kmb.fragments.RptDOTAuthorityFrag;
import com.milafen.kmb.fragments.RptGridImageFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.GridState;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.compare.EmployeeLogEldEventDateComparator;
import com.milafen.kmbui.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalTime;

public class RoadsideInspectionCanadianMandate extends BaseActivity implements RoadsideInspectionController, DateSelectorFragActions, InspectionDataProvider
{

	// region Members

	public EmployeeLogEldMandateController logService;

	/**
	 * Static, so every instance shares it, and getActionItems rewrites it on each call.
	 * onActionItemSelected shows the inspection list pane for this id. getActionItems gives it the
	 * first free position when drivers may complete DVIRs, and otherwise puts back 96, which the
	 * positions it hands out (1 up to at most 4) never reach.
	 */
	public static int driverNavId = 96;

	/**
	 * Nav id of the unidentified events pane; getActionItems sets it to the next position when
	 * showUnidentifiedEvents is true, and otherwise back to 97.
	 */
	public static int unidentifiedNavId = 97;

	/**
	 * Nav id of the authority report pane; getActionItems assigns it a position when the config
	 * flag read through isMotionPictureEnabled is on, and otherwise 98.
	 */
	public static int dotAuthorityNavId = 98;

	/**
	 * Nav id that starts the exit screen. getActionItems always numbers it last: it is 1 when no
	 * optional entry is shown and 4 when all three are.
	 */
	public static int exitNavId = 99;

	public RoadsideInspectionCanadianMandateFrag mandateFrag;

	public ScrollView scrollView;

	public LinearLayout driverWrapper;

	public LinearLayout unidentifiedWrapper;

	public FrameLayout dateNavContainer;

	public FrameLayout dotAuthorityContainer;

	public FrameLayout inspectionListContainer;

	public RptGridImageFrag driverGridFrag;

	/**
	 * Set by onDateSelected for whichever pane took the date, using the user's ruleset time zone.
	 * It makes getCurrentLog return the session's current log, makes resolveLocation use the live
	 * GPS fix, and makes loadInspectionData run the live duty recalculation instead of rebuilding
	 * totals from the log.
	 */
	public boolean selectedDateIsToday = false;

	/**
	 * Day picked for the driver pane; null until the first selection. getCurrentLog,
	 * initDriverGrid and refreshDriverGrid look up the log by it, and onDateSelected skips
	 * reloading when the same date arrives again.
	 */
	public Date driverDate = null;

	/**
	 * Day picked for the unidentified pane; loadInspectionData uses it to bound the device event
	 * query and to build the in-memory log.
	 */
	public Date unidentifiedDate = null;

	public LogEntryController locationService;

	public DutyCalcEngine dutyStatusService;

	public EobrConfigController settingsService;

	public EmployeeLogService logRepository;

	/**
	 * Snapshot for the driver pane, replaced as a whole by loadInspectionData; initContent hands
	 * it to the driver sections, and getInspectionData returns it.
	 */
	public InspectionData driverInspectionData;

	/**
	 * Snapshot for the unidentified pane. It stays null until that pane has loaded once, and
	 * initContent passes it to the unidentified sections as it is.
	 */
	public InspectionData unidentifiedInspectionData;

	public RoadsideInspectionCanadianMandateDutyStatusEventsFrag dutyStatusEventsFrag;

	public RoadsideInspectionCanadianMandateLoginLogoutEventsFrag loginLogoutEventsFrag;

	public RoadsideInspectionCanadianMandateEngineEventsFrag engineEventsFrag;

	public RoadsideInspectionCanadianMandateCycleEventsFrag cycleEventsFrag;

	public RoadsideInspectionCanadianMandateCommentsFrag commentsFrag;

	public RoadsideInspectionCanadianMandateFrag unidentifiedMandateFrag;

	public RptGridImageFrag unidentifiedGridFrag;

	public RoadsideInspectionCanadianMandateDutyStatusEventsFrag unidentifiedDutyStatusFrag;

	public RoadsideInspectionCanadianMandateLoginLogoutEventsFrag unidentifiedLoginLogoutFrag;

	public RoadsideInspectionCanadianMandateEngineEventsFrag unidentifiedEngineEventsFrag;

	/**
	 * Grid data for the driver pane; initDriverGrid fills it, and refreshDriverGrid draws it only
	 * once its data is non-null.
	 */
	public final GridState driverGridState = new GridState();

	public final GridState unidentifiedGridState = new GridState();

	/**
	 * Set at the end of every loadInspectionData call, even when neither pane was visible;
	 * findContentFragment redraws the grids only after it is set.
	 */
	public boolean inspectionLoaded = false;

	/**
	 * Position of the driver date selector; saved under driverDateSelectorPosition and passed to
	 * DateSelectorFrag as bundleSelectorPosition.
	 */
	public int driverSelectorPosition;

	public int unidentifiedSelectorPosition;

	/**
	 * Saved and restored under bundleSelectorTitle.
	 */
	public String selectorTitle;

	public UnidentifiedEventClaimer eventService;

	/**
	 * Null until it is restored from saved state or computed in onCreate. getActionItems unboxes
	 * it, so it must be set before the nav entries are built.
	 */
	public Boolean showUnidentifiedEvents;

	/**
	 * In-memory log holding the unidentified events of unidentifiedDate, built by
	 * loadInspectionData; initUnidentifiedGrid and refreshUnidentifiedGrid draw it.
	 */
	public EmployeeLog unidentifiedLog;

	/**
	 * Device serial used to query unidentified events. onCreate takes it from the config
	 * controller and falls back to the stored configuration, so it may stay empty when neither has
	 * one.
	 */
	public String eobrSerialNumber;

	/**
	 * Nav id of the pane on screen, as set by onActionItemSelected; saved under index and restored
	 * in onCreate. The exit id never becomes current.
	 */
	public int currentIndex;

	/**
	 * Set by onActivityResult and cleared by onResume, which then shows the current pane again.
	 */
	public boolean activityResultReceived;

	/** Nav id of the pane to show once the screen is set up; applyPendingIndex shows it. */
	public int pendingIndex;

	/** Raised once the panes and their fragments are in place. */
	public boolean initialized;

	/** Shows the pending pane, once the screen is initialized. */
	public final void applyPendingIndex() {
		// onActionItemSelected changes visibility on containers found in onCreate, so the call is
		// held back until they have been looked up.
		if (initialized) {
			onActionItemSelected(pendingIndex);
		}
	}

	/** Nothing is pending while the data is redrawn; finishRefresh sets the pane again. */
	public final void clearPendingViews() {
		// Records the pane shown now, so that the redraw in initContent can end on it.
		pendingIndex = currentIndex;
	}

	/** Shows again the pane that was current before the refresh. */
	public final void finishRefresh() {
		applyPendingIndex();
	}

	// endregion Members

	// region Events

	@Override
	public final void loadInspectionData() {
		// Only the pane whose wrapper is visible gets rebuilt; while the inspection list or the
		// report pane is showing, both snapshots stay as they were.
		if (driverWrapper != null && driverWrapper.getVisibility() == View.VISIBLE)
		{
			InspectionData inspectionData = new InspectionData();

			// In the driver pane, the clock context is the same session as the user context; the
			// unidentified pane leaves it null.
			inspectionData.companyConfig = SessionState.getInstance().getCompanyConfig();
			inspectionData.userContext = SessionState.getInstance().getCurrentUser();
			inspectionData.clockContext = inspectionData.userContext;
			inspectionData.employeeLog = getCurrentLog();
			// A past day without a log is shown as an empty log of that day, as the unidentified
			// pane builds its day.
			if (inspectionData.employeeLog == null)
			{
				inspectionData.employeeLog = EmployeeLogEldUtils.createEmptyLog(inspectionData.userContext, null, driverDate);
			}
			// The session context of this pane comes from the co-driver lookup on the log.
			inspectionData.sessionContext = RoadsideLogHelpers.findCoDriver(inspectionData.employeeLog);
			// Cycle days come from the log's effective ruleset: cycle 1 gives 7, cycle 2 gives 14,
			// anything else gives 0. initContent turns the same 7 and 14 into the cycle labels of
			// the cycle table.
			inspectionData.cycleRule = new CddCycleRule(inspectionData.employeeLog.getEffectiveRuleset().isCycle1() ? 7 : inspectionData.employeeLog.getEffectiveRuleset().isCycle2() ? 14 : 0);
			// The region code is picked in this order: ruleset value 0 gives 0, an extended cycle
			// gives 1, a Canadian ruleset gives 2, and all others give 3. Because the checks run
			// in this order, a ruleset that is both extended and Canadian gets 1.
			inspectionData.dailyRuleSet = new CddRegion(inspectionData.employeeLog.getEffectiveRuleset().value == 0 ? 0 : inspectionData.employeeLog.getEffectiveRuleset().isExtendedCycle() ? 1 : inspectionData.employeeLog.getEffectiveRuleset().isCanadian() ? 2 : 3);
			inspectionData.deferral = inspectionData.employeeLog.getDeferral();
			inspectionData.isExempt = inspectionData.employeeLog.isExemptLog();

			// The located event is the fallback position when no live fix is used.
			EmployeeLogEldEvent locatedEvent = findLocatedEvent(inspectionData.employeeLog);

			inspectionData.location = this.resolveLocation(locatedEvent);
			inspectionData.locatedEvent = locatedEvent;

			// -1 when no odometer could be read
			inspectionData.odometer = this.readOdometerValue();
			// Engine run hours come from the mandate controller, not from the device read just
			// above.
			inspectionData.hoursOffset = logService.getEngineRunHours();

			// The unidentified-records flag is checked against today when no day is picked yet.
			// Otherwise it is checked against the day after the picked one, so picking day N asks
			// about day N plus 1.
			if (driverDate == null)
			{
				inspectionData.hasUnidentifiedRecords = EmployeeLogEldMandateController.isLastEventOfType3(DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS, DateFormats.getToday());
			}
			else
			{
				inspectionData.hasUnidentifiedRecords = EmployeeLogEldMandateController.isLastEventOfType3(DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS, DateFormats.addDays(driverDate, 1));
			}

			// Malfunction codes and data diagnostic codes come from the controller for this log
			// and user; the unidentified pane works them out from its own events instead.
			inspectionData.malfunctionCodes = logService.getActiveDutyStatuses(null, inspectionData.employeeLog, inspectionData.userContext);

			inspectionData.dataDiagnosticCodes = logService.getComplianceStatusKeys(inspectionData.employeeLog, inspectionData.userContext);

			// Start of the picked day under the user's ruleset, kept as a time of day only.
			inspectionData.dayStartTime = LocalTime.fromDateFields(EmployeeLogEldUtils.getStartOfDay(driverDate, inspectionData.userContext.ruleSet));

			ArrayList<String> logAnnotations = new ArrayList<String>();

			// primary remark wins; the secondary one is only used when there is no primary remark
			for (EmployeeLogEldEvent eldEvent1 : (ArrayList<EmployeeLogEldEvent>) inspectionData.employeeLog.getAllEvents()) {
				// Remarks are trimmed before the duplicate check and kept in first-seen order. For
				// events with primary remarks " A" and "A", plus one event with only a secondary
				// "B", the list is A, B. A primary made only of spaces is not empty to TextUtils,
				// so it adds an empty string and that event's secondary is skipped.
				if (!TextUtils.isEmpty(eldEvent1.getRemarkPrimary())) {
					if (!logAnnotations.contains(eldEvent1.getRemarkPrimary().trim())) {
						logAnnotations.add(eldEvent1.getRemarkPrimary().trim());
					}
				} else if (!TextUtils.isEmpty(eldEvent1.getRemarkSecondary()) && !logAnnotations.contains(eldEvent1.getRemarkSecondary().trim())) {
					logAnnotations.add(eldEvent1.getRemarkSecondary().trim());
				}
			}

			inspectionData.annotations = logAnnotations;
			// Log remarks here are the vehicle segments of the log.
			inspectionData.logRemarks = RoadsideLogHelpers.vehicleSegments(inspectionData.employeeLog);

			// For today, the live engine is recalculated and read. For any other day, a fresh
			// tracker is made for the user's ruleset, the logs are recalculated up to the log's
			// end date, and the result is bundled into a DutySummary.
			if (selectedDateIsToday)
			{
				dutyStatusService.recalculateDuty(null);

				inspectionData.dutyStatusDetail = DutyCalcEngine.getCurrentCalcState();

				inspectionData.dutySummary = dutyStatusService.getWeeklyDutySummary();
			}
			else
			{
				HoursTracker hoursTracker = DutyCalcEngine.createRulesetCalc(
						inspectionData.clockContext,
						inspectionData.clockContext.getRuleset(),
						inspectionData.employeeLog.getLogEndDate()
				);

				HoursOfServiceSummary dutyStatusDetail = dutyStatusService.recalculateLogs(
						hoursTracker,
						inspectionData.clockContext,
						inspectionData.employeeLog.getLogEndDate()
				);

				new DutySummary();
				// bundleDutyTime turns the recalculated detail into a bundle, which
				// DutySummary.fromBundle reads back.
				DutySummary dutySummary = DutySummary.fromBundle(hoursTracker.bundleDutyTime(dutyStatusDetail));
				inspectionData.dutyStatusDetail = dutyStatusDetail;
				inspectionData.dutySummary = dutySummary;
			}


			// region Duty Table

			inspectionData.dutyStatusEvents = EmployeeLogEldUtils.getDutyStatusEvents(inspectionData.employeeLog);

			// The day before the log date is loaded so that its duty status and engine power-up
			// events take part in the row building and pairing below.
			EmployeeLog priorLog = logService.loadLog(inspectionData.clockContext, DateFormats.addDays(inspectionData.employeeLog.getLogDate(), -1));

			List<EmployeeLogEldEvent> priorEvents = new ArrayList<EmployeeLogEldEvent>();
			// A missing prior log, or one without an event list, adds nothing.
			if((priorLog != null) && (priorLog.getEldEventList() != null)) {
				priorEvents.addAll(EmployeeLogEldUtils.getDutyStatusEvents(priorLog));
				priorEvents.addAll(EmployeeLogEldUtils.getEnginePowerUpEvents(priorLog));
			}

			// This day's duty status events, widened by addPreviousDayEvents, join the list,
			// followed by this day's engine power-up events.
			priorEvents.addAll(
				EmployeeLogEldUtils.addPreviousDayEvents(
					EmployeeLogEldUtils.getDutyStatusEvents(inspectionData.employeeLog),
					inspectionData.employeeLog,
					inspectionData.clockContext
				)
			);

			priorEvents.addAll(
				EmployeeLogEldUtils.getEnginePowerUpEvents(inspectionData.employeeLog)
			);

			// Sorting by event time puts the rows in date order and makes the pairing loop visit
			// events earliest first. So when two events match one row, the later one is kept.
			Collections.sort(priorEvents, new EmployeeLogEldEventDateComparator());

			ArrayList<DutyRow> dutyRows = new ArrayList<DutyRow>();
			// Only personal conveyance, yard move and automatic duty events make rows; every other
			// event can only be paired onto one of these rows.
			for (EmployeeLogEldEvent eldEvent2 : priorEvents) {

				if (eldEvent2.isPersonalConveyance() || eldEvent2.isYardMove() || eldEvent2.isAutoDuty()) {
					DutyRow row = new DutyRow();
					row.event = eldEvent2;
					dutyRows.add(row);
				}
			}

			// pair the special status rows with their matching power, driver indication and status change events
			for (EmployeeLogEldEvent eldEvent3 : priorEvents) {
				if (eldEvent3.isEnginePowerUp()) {
					// findRow matches on event time, the given kind number and record status; a
					// matching power-up event becomes the row's pairedEvent.
					DutyRow row2 = DutyRow.findRow(eldEvent3.getEventDateTime(), 4, eldEvent3.getEventRecordStatus(), dutyRows);

					if (row2 != null) {
						row2.pairedEvent = eldEvent3;
					}
				} else if (eldEvent3.isChangeInDriverIndication()) {
					// Change-in-driver-indication events are matched the same way with kind number
					// 1 and also fill pairedEvent, so a later match of either kind replaces an
					// earlier one.
					DutyRow row = DutyRow.findRow(eldEvent3.getEventDateTime(), 1, eldEvent3.getEventRecordStatus(), dutyRows);

					if (row != null) {
						row.pairedEvent = eldEvent3;
					}
				} else if (eldEvent3.isDutyStatusChange()) {
					Date eventDate = eldEvent3.getEventDateTime();
					EventStatus eventStatus = eldEvent3.getEventRecordStatus();
					DutyRow row3 = null;
					// A duty status change goes to the first row whose own event is a
					// DutyStatusChange on the same calendar day with the same record status; no
					// other field is compared.
					for (DutyRow dutyRow2 : dutyRows) {
						if (dutyRow2.event != null && dutyRow2.event.getEventType() == EventType.DutyStatusChange) {
							if (DateFormats.truncateToDay(dutyRow2.event.getEventDateTime()).compareTo(DateFormats.truncateToDay(eventDate)) == 0 && dutyRow2.event.getEventRecordStatus().equals(eventStatus)) {
								row3 = dutyRow2;
								break;
							}
						}
					}
					if (row3 != null) {
						row3.dutyStatusEvent = eldEvent3;
					}
				}
			}

			// Running state for the rows: previousStatusWasOnDuty marks an open segment,
			// onDutyAggregator holds the duration at which that segment opened, and
			// onDutyCumulativeTotal sums closed segments. totalHours starts at 0 for every row.
			boolean previousStatusWasOnDuty = false;
			Float onDutyCumulativeTotal = 0.0F;
			Float onDutyAggregator = null;

			for (DutyRow row2 : dutyRows)
			{
				Float totalHours = 0.0F;
				boolean isAutoDuty = row2.event != null && row2.event.isAutoDuty();
				boolean isPersonalConveyance = row2.event != null && row2.event.isPersonalConveyance();
				// A row that is neither automatic duty nor personal conveyance gets a value only
				// if it is a driving row inside an open segment, and then the value is 0. Any
				// driving row sets the running total back to 0, and inside an open segment it also
				// sets the opening point to 0.
				if (!isAutoDuty && !isPersonalConveyance)
				{
					if (row2.event != null && row2.event.isDrivingStatus())
					{
						if (previousStatusWasOnDuty)
						{
							row2.accumulatedValue = totalHours;
							onDutyCumulativeTotal = totalHours;
							onDutyAggregator = onDutyCumulativeTotal;
							continue;
						}
						onDutyCumulativeTotal = totalHours;
					}
					continue;
				}

				boolean hasPairedIndication = row2.event != null && row2.event.hasRelatedEvent() && row2.pairedEvent != null && row2.pairedEvent.isChangeInDriverIndication();
				Float segmentHours = totalHours;

				// A segment opens on a log-start row paired with a driver indication change while
				// no segment is open. Example: such a row with duration 2.0 sets the aggregator to
				// 2.0 and gets an accumulated value of 0.
				if (hasPairedIndication && row2.event.isLogStart() && !previousStatusWasOnDuty)
				{
					// start of a tracked segment: remember its starting value
					onDutyAggregator = row2.event.getDurationHours();
					previousStatusWasOnDuty = true;
				}
				else if (previousStatusWasOnDuty)
				{
					// Inside an open segment, a row's share is its duration minus the opening
					// duration. A personal conveyance row at 5.0 gives a share of 3.0, and it gets
					// null as its value further down.
					if (row2.event != null && row2.event.getDurationHours() != null && onDutyAggregator != null)
					{
						segmentHours = row2.event.getDurationHours() - onDutyAggregator;
					}

					// end of a tracked segment: add it to the running total
					if (row2.event != null && row2.event.isAutoDuty() && row2.dutyStatusEvent != null && row2.dutyStatusEvent.isDutyStatusChange())
					{
						// An automatic duty row carrying a duty status change closes the segment.
						// At 6.0, its share of 4.0 is added to a total of 0, giving 4.0, and the
						// row itself then shows 0 + 4.0.
						onDutyCumulativeTotal = segmentHours + onDutyCumulativeTotal;
						onDutyAggregator = null;
						previousStatusWasOnDuty = false;
						segmentHours = totalHours;
					}
				}

				// A zero duration resets the running total to 0 and, inside an open segment, moves
				// the opening point to 0; any other duration keeps the share worked out above.
				if (row2.event != null && row2.event.getDurationHours() != null && row2.event.getDurationHours().floatValue() == 0.0F)
				{
					if (previousStatusWasOnDuty)
					{
						onDutyAggregator = totalHours;
					}

					onDutyCumulativeTotal = totalHours;
				}
				else
				{
					totalHours = segmentHours;
				}

				// Personal conveyance inside an open segment shows no value.
				if (row2.event != null && row2.event.isPersonalConveyance() && previousStatusWasOnDuty)
				{
					row2.accumulatedValue = null;
					continue;
				}

				// Rows with a null duration get no value set here.
				if (row2.event != null && row2.event.getDurationHours() != null)
				{
					row2.accumulatedValue = totalHours + onDutyCumulativeTotal;
				}
			}

			inspectionData.dutyRows = dutyRows;

			// endregion Duty Table

			LogSession userContext = inspectionData.userContext;
			EmployeeLog currentLog = inspectionData.employeeLog;
			ValueConsumer<LogSnapshot> cache = EmployeeLogEldUtils.eventCache;
			EmployeeLogEldEventList currentEventList = currentLog.getEldEventList();
			// The login/logout list starts from this log's login/logout and certification events
			// in any of the four listed statuses.
			List<EventType> loginEventTypes = Arrays.asList(EventType.LoginLogout, EventType.Certification);
			List<EventStatus> loginEventStatuses = Arrays.asList(EventStatus.Active, EventStatus.InactiveChanged,
					EventStatus.InactiveChangeRequested, EventStatus.InactiveChangeRejected);

			ArrayList _14DayEvents = EmployeeLogEldUtils.filterEvents(currentEventList.getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.ALL), loginEventTypes, loginEventStatuses, null);

			EmployeeLog sessionLog = SessionState.getInstance().currentLog;
			// The 14-day window is tied to the session's current log, not to the picked day: it
			// runs from 14 days before that log's date to that log's end.
			Date checkStartDate = DateFormats.addDays(sessionLog.getLogDate(), -14);
			Date checkEndDate = sessionLog.getLogEndDate();

			// Detection events with code 1 are queried for the driver over the window. When any
			// exist, the current log's malfunction events at or after the earliest queried one are
			// appended; those before it are not.
			ArrayList malfunctionEvents = EmployeeLogEldMandateController.queryDriverEvents(
				userContext,
				EventType.Malfunction_DataDiagnosticDetection,
				new EventCode(1),
				checkStartDate,
				checkEndDate
			);

			if (malfunctionEvents.size() > 0)
			{
				Collections.sort(malfunctionEvents, new EmployeeLogEldEventDateComparator());

				EmployeeLogEldEvent event = (EmployeeLogEldEvent) malfunctionEvents.get(0);

				for (EmployeeLogEldEvent eldEvent6 : (ArrayList<EmployeeLogEldEvent>) EmployeeLogEldUtils.getMalfunctionEvents(currentLog))
				{
					if (eldEvent6.getEventDateTime().compareTo(event.getEventDateTime()) >= 0)
					{
						malfunctionEvents.add(eldEvent6);
					}
				}
			}

			// Code 3 events are gathered the same way, and the current log's data diagnostic
			// events are appended from the earliest queried one on.
			ArrayList dataDiagnosticEvents = EmployeeLogEldMandateController.queryDriverEvents(
				userContext,
				EventType.Malfunction_DataDiagnosticDetection,
				new EventCode(3),
				checkStartDate,
				checkEndDate
			);

			if (dataDiagnosticEvents.size() > 0)
			{
				Collections.sort(dataDiagnosticEvents, new EmployeeLogEldEventDateComparator());

				EmployeeLogEldEvent event = (EmployeeLogEldEvent) dataDiagnosticEvents.get(0);

				for (EmployeeLogEldEvent eldEvent5 : (ArrayList<EmployeeLogEldEvent>) EmployeeLogEldUtils.getDataDiagnosticEvents(currentLog))
				{
					if (eldEvent5.getEventDateTime().compareTo(event.getEventDateTime()) >= 0)
					{
						dataDiagnosticEvents.add(eldEvent5);
					}
				}
			}

			malfunctionEvents.addAll(dataDiagnosticEvents);

			ArrayList within14DayEvents = new ArrayList();

			// only keep items within the log's period or belonging to the log
			for (EmployeeLogEldEvent eldEvent7 : (ArrayList<EmployeeLogEldEvent>) malfunctionEvents)
			{
				// An event stays when its time falls inside the log's start and end (both ends
				// included), or when its log key equals the log's primary key, so events of this
				// log outside those bounds also stay.
				if ((eldEvent7.getEventDateTime().compareTo(currentLog.getLogStartDate()) >= 0 && eldEvent7.getEventDateTime().compareTo(currentLog.getLogEndDate()) <= 0) || eldEvent7.getLogKey().intValue() == currentLog.getPrimaryKey())
				{
					within14DayEvents.add(eldEvent7);
				}
			}

			// The diagnostic events are merged with the login/logout and certification events and
			// sorted by time, so they end up in loginLogoutEvents.
			_14DayEvents.addAll(within14DayEvents);

			Collections.sort(_14DayEvents, new EmployeeLogEldEventDateComparator());

			inspectionData.loginLogoutEvents = _14DayEvents;

			inspectionData.enginePowerEvents = EmployeeLogEldUtils.getEnginePowerUpEvents(inspectionData.employeeLog);

			// The cycle change, operating zone, deferral and additional hours records are each
			// read through a new DAO for the current user, with the log's primary key as the only
			// argument; a key of 42 becomes the argument string 42.
			int cycleLogKey = (int) inspectionData.employeeLog.getPrimaryKey();
			LogSession cycleSession = SessionState.getInstance().getCurrentUser();
			EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> cycleChangeDao = new EldEventCycleChangeDao(cycleSession);
			String[] cycleArgs = {String.valueOf((long) cycleLogKey)};
			inspectionData.cycleChanges = cycleChangeDao.queryList(EldEventCycleChangeDao.SELECT_BY_LOG_KEY, cycleArgs);

			int zoneLogKey = (int) inspectionData.employeeLog.getPrimaryKey();
			LogSession zoneSession = SessionState.getInstance().getCurrentUser();
			EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> zoneDao = new EventOperatingZoneDao(zoneSession);
			String[] zoneArgs = {String.valueOf((long) zoneLogKey)};
			inspectionData.operatingZones = zoneDao.queryList(EventOperatingZoneDao.selectByLogKeyQuery, zoneArgs);

			int deferralLogKey = (int) inspectionData.employeeLog.getPrimaryKey();
			LogSession deferralSession = SessionState.getInstance().getCurrentUser();
			EmployeeLogDataProxy<EmployeeLogEldEventDeferral> deferralDao = new EldEventDeferralDao(deferralSession);
			String[] deferralArgs = {String.valueOf((long) deferralLogKey)};
			inspectionData.deferrals = deferralDao.queryList(EldEventDeferralDao.SELECT_BY_LOG_KEY, deferralArgs);

			int hoursLogKey = (int) inspectionData.employeeLog.getPrimaryKey();
			LogSession hoursSession = SessionState.getInstance().getCurrentUser();
			EmployeeLogDataProxy<EmployeeLogEldEventAdditionalHours> hoursDao = new AdditionalHoursDao(hoursSession);
			String[] hoursArgs = {String.valueOf((long) hoursLogKey)};
			inspectionData.additionalHours = hoursDao.queryList(AdditionalHoursDao.selectByLogKey, hoursArgs);

			// The duty status events are widened with previous-day events before the unassigned
			// filter runs, so the carried-over events pass through the same filter.
			ArrayList dutyStatusEventsToIncludeAfterFiltering = (ArrayList) (inspectionData.dutyStatusEvents = EmployeeLogEldUtils.addPreviousDayEvents(inspectionData.dutyStatusEvents, inspectionData.employeeLog, inspectionData.userContext));

			inspectionData.dutyStatusEvents = EmployeeLogEldUtils.filterUnassignedEvents(inspectionData.employeeLog, dutyStatusEventsToIncludeAfterFiltering);

			List<EmployeeLogEldEvent> enginePowerEventsToIncludeAfterFiltering = inspectionData.enginePowerEvents;

			// Engine power events go through the same filter.
			inspectionData.enginePowerEvents = EmployeeLogEldUtils.filterUnassignedEvents(inspectionData.employeeLog, enginePowerEventsToIncludeAfterFiltering);

			driverInspectionData = inspectionData;

			// Passing null makes the grid load from the logs rather than from saved state.
			initDriverGrid(null);
		}
		else if (unidentifiedWrapper != null && unidentifiedWrapper.getVisibility() == View.VISIBLE)
		{
			// region Load Unassigned Events:

			LogSession session = SessionState.getInstance().getCurrentUser();

			// The query covers the picked day. The events are then clipped again to the bounds of
			// the empty log built for that day, both ends included.
			Date beginDate = DateFormats.startOfDay(unidentifiedDate);
			Date endDate = DateFormats.getEndOfDayOffset(DateFormats.addDays(unidentifiedDate, 1), -1);

			// Unidentified events are queried by the device serial, not by driver.
			ArrayList queryEvents = EmployeeLogEldMandateController.queryUnidentifiedEvents(session, eobrSerialNumber, beginDate, endDate);

			EmployeeLogEldEvent[] eventArray = (EmployeeLogEldEvent[]) queryEvents.toArray(new EmployeeLogEldEvent[queryEvents.size()]);

			// an in-memory log that holds the unidentified events of the selected day
			EmployeeLog currentLog = EmployeeLogEldUtils.createEmptyLog(session, null, beginDate);

			ArrayList<EmployeeLogEldEvent> filteredRowEvents = new ArrayList<EmployeeLogEldEvent>();

			Date filterStartDate = currentLog.getLogStartDate();
			Date filterEndDate = currentLog.getLogEndDate();

			for (EmployeeLogEldEvent row : eventArray) {
				if (row.getEventDateTime().compareTo(filterStartDate) >= 0 && row.getEventDateTime().compareTo(filterEndDate) <= 0) {
					filteredRowEvents.add(row);
				}
			}

			// Sorted by time, so the first event decides whether a leading status is needed.
			Collections.sort(filteredRowEvents, new EmployeeLogEldEventDateComparator());

			EmployeeLogEldEvent leadingEvent = null;

			if (filteredRowEvents.size() > 0)
			{
				leadingEvent = filteredRowEvents.get(0);
			}

			// insert a leading duty status event at the start of the log when needed
			if( leadingEvent != null && leadingEvent.needsLeadingStatus() )
			{
				// The inserted event starts at the log start with type DutyStatusChange and event
				// code 3, and index 0 keeps it first. No record status is set on it here.
				EmployeeLogEldEvent newLeadingEvent = new EmployeeLogEldEvent();

				newLeadingEvent.setEventDateTime(filterStartDate);
				newLeadingEvent.setEventType(EventType.DutyStatusChange);
				newLeadingEvent.setEventCode(3);

				filteredRowEvents.add(0, newLeadingEvent);
			}

			EmployeeLogEldEventList eldEventList = new EmployeeLogEldEventList();

			eldEventList.setEvents(filteredRowEvents);

			// The log exists only in memory; unidentifiedLog keeps it for the grid and its
			// counters.
			currentLog.setEldEventList(eldEventList);

			unidentifiedLog = currentLog;

			// region InspectionData:

			InspectionData inspectionData = new InspectionData();

			inspectionData.employeeLog = currentLog;
			inspectionData.companyConfig = SessionState.getInstance().getCompanyConfig();
			inspectionData.userContext = session;
			// Driver-bound fields stay null in this pane, so the sections that show it must accept
			// nulls.
			inspectionData.clockContext = null;
			inspectionData.sessionContext = null;
			inspectionData.cycleRule = null;
			inspectionData.dailyRuleSet = null;
			inspectionData.deferral = null;
			inspectionData.isExempt = inspectionData.employeeLog.isExemptLog();

			EmployeeLogEldEvent locatedEvent = findLocatedEvent(inspectionData.employeeLog);

			inspectionData.location = this.resolveLocation(locatedEvent);
			inspectionData.locatedEvent = locatedEvent;

			// -1 when no odometer could be read
			inspectionData.odometer = this.readOdometerValue();
			inspectionData.hoursOffset = logService.getEngineRunHours();

			// Same check as in the driver pane, based on the unidentified date.
			if (unidentifiedDate == null)
			{
				inspectionData.hasUnidentifiedRecords = EmployeeLogEldMandateController.isLastEventOfType3(DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS, DateFormats.getToday());
			}
			else
			{
				inspectionData.hasUnidentifiedRecords = EmployeeLogEldMandateController.isLastEventOfType3(DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS, DateFormats.addDays(unidentifiedDate, 1));
			}

// region Malfunction Codes [for display]

			List<EmployeeLogEldEvent> logEvents = inspectionData.employeeLog.getEventList();
			List<EventType> diagnosticTypes = Arrays.asList(EventType.Malfunction_DataDiagnosticDetection);
			List<EventStatus> diagnosticStatuses = Arrays.asList(EventStatus.Active, EventStatus.InactiveChanged,
					EventStatus.InactiveChangeRejected, EventStatus.InactiveChangeRequested);

			ArrayList malfunctionEventResolverXEvents = EmployeeLogEldUtils.filterEvents(logEvents, diagnosticTypes, diagnosticStatuses,
					Arrays.asList(new EventCode(3)));

			ArrayList malfunctionEventClearingZEvents = EmployeeLogEldUtils.filterEvents(logEvents, diagnosticTypes, diagnosticStatuses,
					Arrays.asList(new EventCode(4)));

			// a code stays listed unless a later clearing event with the same code exists
			ArrayList filterMalfunction = new ArrayList();

			// For each code-3 event, any code-4 event with the same diagnostic code (compared
			// without case) at the same time or later removes it. Example: detection X at 10:00
			// and clearing X at 11:00 drops X; a clearing only at 09:00 keeps it. Each surviving
			// detection adds one entry, so a code detected twice is listed twice.
			for (EmployeeLogEldEvent rowEvent : (ArrayList<EmployeeLogEldEvent>) malfunctionEventResolverXEvents) {

				boolean isInspectionCutoffEvent = false;

				for (EmployeeLogEldEvent rowRemovalEvent : (ArrayList<EmployeeLogEldEvent>) malfunctionEventClearingZEvents) {
					if ((rowEvent.getDiagnosticCode().equalsIgnoreCase(rowRemovalEvent.getDiagnosticCode())) && rowEvent.getEventDateTime().compareTo(rowRemovalEvent.getEventDateTime()) <= 0) {
						isInspectionCutoffEvent = true;
					}
				}
				if (isInspectionCutoffEvent == false) {
					filterMalfunction.add(DataDiagnostic.fromCode(rowEvent.getDiagnosticCode()));
				}
			}

			inspectionData.malfunctionCodes = filterMalfunction;

// endregion Malfunction Codes [for display]

// region Data Diagnostic Codes [for display]

			List<EmployeeLogEldEvent> diagnosticLogEvents = inspectionData.employeeLog.getEventList();
			List<EventType> dataDiagnosticTypes = Arrays.asList(EventType.Malfunction_DataDiagnosticDetection);
			List<EventStatus> dataDiagnosticStatuses = Arrays.asList(EventStatus.Active, EventStatus.InactiveChanged,
					EventStatus.InactiveChangeRejected, EventStatus.InactiveChangeRequested);

			// Data diagnostic codes follow the same rule, using code-1 detections and code-2
			// clearings, mapped through ComplianceType.fromCode.
			ArrayList dataDiagnosticsEventsX = EmployeeLogEldUtils.filterEvents(diagnosticLogEvents, dataDiagnosticTypes, dataDiagnosticStatuses,
					Arrays.asList(new EventCode(1)));

			ArrayList dataDiagnosticsEventsZ = EmployeeLogEldUtils.filterEvents(diagnosticLogEvents, dataDiagnosticTypes, dataDiagnosticStatuses,
					Arrays.asList(new EventCode(2)));

			ArrayList<ComplianceType> dataDiagnosticRemoveListModel = new ArrayList<ComplianceType>();

			for (EmployeeLogEldEvent rowEvent : (ArrayList<EmployeeLogEldEvent>) dataDiagnosticsEventsX) {

				boolean isRemovedItem = false;

				for (EmployeeLogEldEvent rowRemovalEvent : (ArrayList<EmployeeLogEldEvent>) dataDiagnosticsEventsZ) {
					if ((rowEvent.getDiagnosticCode().equalsIgnoreCase(rowRemovalEvent.getDiagnosticCode())) && rowEvent.getEventDateTime().compareTo(rowRemovalEvent.getEventDateTime()) <= 0) {
						isRemovedItem = true;
					}
				}
				if (isRemovedItem == false) {
					dataDiagnosticRemoveListModel.add(ComplianceType.fromCode(rowEvent.getDiagnosticCode()));
				}
			}

			inspectionData.dataDiagnosticCodes = dataDiagnosticRemoveListModel;

// endregion Data Diagnostic Codes [for display]

			inspectionData.dayStartTime = LocalTime.fromDateFields(EmployeeLogEldUtils.getStartOfDay(unidentifiedDate, session.ruleSet));

			// No annotations are gathered for unidentified events.
			inspectionData.annotations = null;
			inspectionData.logRemarks = RoadsideLogHelpers.vehicleSegments(inspectionData.employeeLog);

			// No duty totals or duty rows exist for this pane.
			inspectionData.dutyStatusDetail = null;
			inspectionData.dutySummary = null;

			inspectionData.dutyStatusEvents = EmployeeLogEldUtils.getDutyStatusEvents(inspectionData.employeeLog);

			inspectionData.dutyRows = null;

// region 14 day summary

			LogSession statusSession = inspectionData.userContext;
			// The diagnostic query here goes by driver name together with the device serial, over
			// the same 14-day window taken from the session's current log.
			String eobrSerial = eobrSerialNumber;
			EmployeeLog sessionLog = SessionState.getInstance().currentLog;

			Date statusCheckStartDate = DateFormats.addDays(sessionLog.getLogDate(), -14);
			Date statusCheckEndDate = sessionLog.getLogEndDate();

			ArrayList malfunctionDataDiagnosticsDetectionEvents = EmployeeLogEldMandateController.queryEventsByDriverName(
					statusSession,
					eobrSerial,
					EventType.Malfunction_DataDiagnosticDetection,
					new EventCode(1),
					statusCheckStartDate,
					statusCheckEndDate
			);

			// As in the driver pane, the in-memory log's malfunction and data diagnostic events
			// are appended from the earliest queried event on.
			if (malfunctionDataDiagnosticsDetectionEvents.size() > 0)
			{
				Collections.sort(malfunctionDataDiagnosticsDetectionEvents, new EmployeeLogEldEventDateComparator());

				EmployeeLogEldEvent suppliedDiagnosticEvent = (EmployeeLogEldEvent) malfunctionDataDiagnosticsDetectionEvents.get(0);

				for (EmployeeLogEldEvent rowEvent : (ArrayList<EmployeeLogEldEvent>) EmployeeLogEldUtils.getMalfunctionEvents(currentLog))
				{
					if (rowEvent.getEventDateTime().compareTo(suppliedDiagnosticEvent.getEventDateTime()) >= 0)
					{
						malfunctionDataDiagnosticsDetectionEvents.add(rowEvent);
					}
				}
			}

			ArrayList dataDiagnosticEventRecords = EmployeeLogEldMandateController.queryEventsByDriverName(
					statusSession,
					eobrSerial,
					EventType.Malfunction_DataDiagnosticDetection,
					new EventCode(3),
					statusCheckStartDate,
					statusCheckEndDate
			);

			if (dataDiagnosticEventRecords.size() > 0)
			{
				Collections.sort(dataDiagnosticEventRecords, new EmployeeLogEldEventDateComparator());

				EmployeeLogEldEvent suppliedDataDiagnosticEvent = (EmployeeLogEldEvent) dataDiagnosticEventRecords.get(0);

				for (EmployeeLogEldEvent event5 : (ArrayList<EmployeeLogEldEvent>) EmployeeLogEldUtils.getDataDiagnosticEvents(currentLog))
				{
					if (event5.getEventDateTime().compareTo(suppliedDataDiagnosticEvent.getEventDateTime()) >= 0)
					{
						dataDiagnosticEventRecords.add(event5);
					}
				}
			}

			malfunctionDataDiagnosticsDetectionEvents.addAll(dataDiagnosticEventRecords);

			ArrayList withinRecentPeriodEvents = new ArrayList();

			// only keep items within the log's period
			for (EmployeeLogEldEvent rowEvent : (ArrayList<EmployeeLogEldEvent>) malfunctionDataDiagnosticsDetectionEvents)
			{
				// Only events inside the picked day's bounds remain; unlike the driver pane, there
				// is no log-key match.
				if (rowEvent.getEventDateTime().compareTo(currentLog.getLogStartDate()) >= 0 && rowEvent.getEventDateTime().compareTo(currentLog.getLogEndDate()) <= 0)
				{
					withinRecentPeriodEvents.add(rowEvent);
				}
			}

			Collections.sort(withinRecentPeriodEvents, new EmployeeLogEldEventDateComparator());

			// In this pane, loginLogoutEvents holds only malfunction and data diagnostic events.
			inspectionData.loginLogoutEvents = withinRecentPeriodEvents;

			inspectionData.enginePowerEvents = EmployeeLogEldUtils.getEnginePowerUpEvents(inspectionData.employeeLog);

// endregion 14 day summary

			inspectionData.cycleChanges = null;

			// Cycle, zone, deferral and additional hours records are not loaded for unidentified
			// events.
			inspectionData.operatingZones = null;

			inspectionData.deferrals = null;

			inspectionData.additionalHours = null;

			// endregion InspectionData:

			unidentifiedInspectionData = inspectionData;

			// The grid is loaded from unidentifiedLog, not from saved state.
			initUnidentifiedGrid(null);
		}

		// Set even when neither wrapper was visible and nothing was built.
		inspectionLoaded = true;
	}


	/**
	 * Does nothing; changes in logs, events or views do not refresh this screen through these
	 * callbacks.
	 */
	@Override
	public final void onLogChanged() {
	}

	@Override
	public final void onEventsChanged() {
	}

	@Override
	public final void onViewsInvalidated() {
	}

	/**
	 * Restores the selector state, wires the services, resolves the device serial, and decides
	 * whether unidentified events get a nav entry. It then adds all child fragments and shows the
	 * current pane.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The unidentified flag is read only when its key is present, so a missing key leaves it
		// null and it is worked out again below.
		if (savedInstanceState != null)
		{

			driverSelectorPosition = savedInstanceState.getInt("driverDateSelectorPosition", 0);

			unidentifiedSelectorPosition = savedInstanceState.getInt("unidentifiedDateSelectorPosition", 0);

			selectorTitle = savedInstanceState.getString("bundleSelectorTitle", "");

			if (savedInstanceState.containsKey("showUnidentifiedEvents"))
			{
				showUnidentifiedEvents = savedInstanceState.getBoolean("showUnidentifiedEvents", false);
			}
		}

		// The services come from the shared AppContext instance; the log repository is the current
		// session of the cached provider.
		logService = ((AppContext) AppContext.getInstance()).getMandateController();

		locationService = ((AppContext) AppContext.getInstance()).logEntryController;

		settingsService = ((AppContext) AppContext.getInstance()).getEobrConfigController();

		logRepository = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

		dutyStatusService = ((AppContext) AppContext.getInstance()).dutyCalcEngine;


		eventService = new UnidentifiedEventClaimer();

		LogSession session = SessionState.getInstance().getCurrentUser();

		String eobrSerial = settingsService.getEobrSerialNumber();

		// fall back to the stored EOBR configuration of the driver
		if (TextUtils.isEmpty(eobrSerial))
		{
			EobrConfigJsonReader eobrDao = new EobrConfigJsonReader();

			// The stored configuration is looked up by the driver's primary key.
			String[] args = new String[]{
					String.valueOf(session.driver.getPrimaryKey())

			};

			EobrConfiguration eobrConfig = eobrDao.queryItem(EobrConfigJsonReader.SELECT_FOR_DRIVER, args);

			// An empty stored serial does not replace the controller's value.
			if (eobrConfig != null && !TextUtils.isEmpty(eobrConfig.getSerialNumber()))
			{
				eobrSerial = eobrConfig.getSerialNumber();
			}
		}

		eobrSerialNumber = eobrSerial;

		// Any unidentified event for the device from 14 days before the current log's start up to
		// the session clock date turns the nav entry on. Once the flag is saved, the first answer
		// is kept across restores.
		if (showUnidentifiedEvents == null)
		{
			LogSession session1 = SessionState.getInstance().getCurrentUser();
			EmployeeLog currentLog = SessionState.getInstance().currentLog;

			String eobr = eobrSerialNumber;

			Date beginDate = DateFormats.addDays(currentLog.getLogStartDate(), -14);
			Date endDate = SessionState.getInstance().getClockDate();

			ArrayList suppliedEvents = EmployeeLogEldMandateController.queryUnidentifiedEvents(session1, eobr, beginDate, endDate);

			showUnidentifiedEvents = suppliedEvents.size() > 0;
		}

		// The layout must be set before the containers below can be found.
		setContentView(R.layout.roadsideinspectioncanadianmandate);

		scrollView = (ScrollView) findViewById(R.id.rsi_mandate_scroll_view);

		driverWrapper = (LinearLayout) findViewById(R.id.driver_wrapper);

		unidentifiedWrapper = (LinearLayout) findViewById(R.id.unidentified_wrapper);

		dateNavContainer = (FrameLayout) findViewById(R.id.datenav_fragment);

		dotAuthorityContainer = (FrameLayout) findViewById(R.id.fl_rpt_dot_authority_report_container);

		inspectionListContainer = (FrameLayout) findViewById(R.id.fl_inspection_list_container);



		// Each section fragment goes into its own container; findContentFragment later reads them
		// back by the same ids.
		loadContentFragment(new RoadsideInspectionCanadianMandateFrag(), false);
		replaceFragment(new RptGridImageFrag(), R.id.driver_grid_image_fragment);

		// The driver date selector goes in first, because currentIndex 0 maps to the driver pane.
		showDateSelector();

		replaceFragment(new RoadsideInspectionCanadianMandateDutyStatusEventsFrag(), R.id.duty_status_events_fragment);

		replaceFragment(new RoadsideInspectionCanadianMandateLoginLogoutEventsFrag(), R.id.login_logout_events_fragment);

		replaceFragment(new RoadsideInspectionCanadianMandateEngineEventsFrag(), R.id.engine_events_fragment);

		replaceFragment(new RoadsideInspectionCanadianMandateCycleEventsFrag(), R.id.cycle_events_fragment);

		replaceFragment(new RoadsideInspectionCanadianMandateCommentsFrag(), R.id.comments_fragment);

		replaceFragment(new RoadsideInspectionCanadianMandateFrag(), R.id.unidentified_content_fragment);

		replaceFragment(new RptGridImageFrag(), R.id.unidentified_grid_image_fragment);

		replaceFragment(new RoadsideInspectionCanadianMandateDutyStatusEventsFrag(), R.id.unidentified_duty_status_events_fragment);

		replaceFragment(new RoadsideInspectionCanadianMandateLoginLogoutEventsFrag(), R.id.unidentified_login_logout_events_fragment);

		replaceFragment(new RoadsideInspectionCanadianMandateEngineEventsFrag(), R.id.unidentified_engine_events_fragment);

		// The report pane is gated on the config flag read through isMotionPictureEnabled, the
		// same flag getActionItems uses.
		boolean showDOTReport = SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled();

		// On a first start, the report and inspection list fragments are added. On a restore, the
		// fragment manager brings back the ones it saved, and the saved index is applied straight
		// away.
		if (savedInstanceState == null)
		{
			if (showDOTReport)
			{
				replaceFragment(new RptDOTAuthorityFrag(), R.id.fl_rpt_dot_authority_report_container);
			}

			replaceFragment(new EDVIRInspectionListFrag(), R.id.fl_inspection_list_container);
		}
		else
		{
			this.onActionItemSelected(this.currentIndex = savedInstanceState.getInt("index"));
		}

		// currentIndex is 0 on a first start, which onActionItemSelected maps to the driver pane;
		// on a restore, the saved pane is shown a second time here.
		pendingIndex = currentIndex;

		initialized = true;

		applyPendingIndex();
	}



	/**
	 * After the exit screen returns, the pane that was current is shown again, which also rebuilds
	 * its date selector and scrolls to the top.
	 */
	@Override
	public final void onResume() {
		if (activityResultReceived) {
			activityResultReceived = false;
			pendingIndex = currentIndex;
			applyPendingIndex();
		}
		super.onResume();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		// These keys match the ones onCreate reads back.
		outState.putInt("index", currentIndex);

		outState.putInt("driverDateSelectorPosition", driverSelectorPosition);

		outState.putInt("unidentifiedDateSelectorPosition", unidentifiedSelectorPosition);

		outState.putString("bundleSelectorTitle", selectorTitle);

		// The flag is stored only once it is known, so an unknown flag stays unknown after a
		// restore.
		if (showUnidentifiedEvents != null)
		{
			outState.putBoolean("showUnidentifiedEvents", showUnidentifiedEvents);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Caches the section fragments by container id. Grids are redrawn here only after
	 * loadInspectionData has run.
	 */
	@Override
	public final void findContentFragment() {
		super.findContentFragment();

		mandateFrag = (RoadsideInspectionCanadianMandateFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

		driverGridFrag = (RptGridImageFrag) getSupportFragmentManager().findFragmentById(R.id.driver_grid_image_fragment);

		if (driverGridFrag != null && inspectionLoaded)
		{
			refreshDriverGrid();
		}

		dutyStatusEventsFrag = (RoadsideInspectionCanadianMandateDutyStatusEventsFrag) getSupportFragmentManager().findFragmentById(R.id.duty_status_events_fragment);

		loginLogoutEventsFrag = (RoadsideInspectionCanadianMandateLoginLogoutEventsFrag) getSupportFragmentManager().findFragmentById(R.id.login_logout_events_fragment);

		engineEventsFrag = (RoadsideInspectionCanadianMandateEngineEventsFrag) getSupportFragmentManager().findFragmentById(R.id.engine_events_fragment);

		cycleEventsFrag = (RoadsideInspectionCanadianMandateCycleEventsFrag) getSupportFragmentManager().findFragmentById(R.id.cycle_events_fragment);

		commentsFrag = (RoadsideInspectionCanadianMandateCommentsFrag) getSupportFragmentManager().findFragmentById(R.id.comments_fragment);

		unidentifiedMandateFrag = (RoadsideInspectionCanadianMandateFrag) getSupportFragmentManager().findFragmentById(R.id.unidentified_content_fragment);

		unidentifiedGridFrag = (RptGridImageFrag) getSupportFragmentManager().findFragmentById(R.id.unidentified_grid_image_fragment);

		if (unidentifiedGridFrag != null && inspectionLoaded)
		{
			refreshUnidentifiedGrid();
		}

		unidentifiedDutyStatusFrag = (RoadsideInspectionCanadianMandateDutyStatusEventsFrag) getSupportFragmentManager().findFragmentById(R.id.unidentified_duty_status_events_fragment);

		unidentifiedLoginLogoutFrag = (RoadsideInspectionCanadianMandateLoginLogoutEventsFrag) getSupportFragmentManager().findFragmentById(R.id.unidentified_login_logout_events_fragment);

		unidentifiedEngineEventsFrag = (RoadsideInspectionCanadianMandateEngineEventsFrag) getSupportFragmentManager().findFragmentById(R.id.unidentified_engine_events_fragment);
	}

	/**
	 * Returns true without inflating anything, so no options are added.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Returning true consumes the back key, so BaseActivity never sees it; every other key is
	 * passed on.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		// the back key is ignored while in roadside inspection mode
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// endregion Events

	// region Helpers

	@Override
	public final String getActionItems() {

		// Builds the nav labels by joining string resources in a fixed order and numbers each
		// shown entry from 1 as it is added; the driver pane is not numbered here and is reached
		// with id 0. Example: DVIR off, unidentified events on and the report on give
		// unidentifiedNavId 1, dotAuthorityNavId 2, exitNavId 3 and driverNavId 96.
		boolean showDOTReport = SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled();
		boolean showDVIR = SessionState.getInstance().getCompanyConfig().getAllowDriversCompleteDVIR();
		int currentItem = 1;

		String navString = this.getString(R.string.roadside_inspection_mode_left_nav_items_driver_info);

		// hidden items keep their out-of-range ids
		if (showDVIR)
		{
			navString = new StringBuilder(navString).append(this.getString(R.string.roadside_inspection_mode_left_nav_items_dvir)).toString();
			driverNavId = currentItem;
			currentItem++;
		}
		else
		{
			driverNavId = 96;
		}

		// Unboxing showUnidentifiedEvents throws when it is still null.
		if (showUnidentifiedEvents)
		{
			navString = new StringBuilder(navString).append(this.getString(R.string.roadside_inspection_mode_left_nav_items_unidentified_driver_info)).toString();
			unidentifiedNavId = currentItem;
			currentItem++;
		}
		else
		{
			unidentifiedNavId = 97;
		}

		if (showDOTReport)
		{
			navString = new StringBuilder(navString).append(this.getString(R.string.roadside_inspection_mode_left_nav_items_dot_authority_report)).toString();
			dotAuthorityNavId = currentItem;
			currentItem++;
		}
		else
		{
			dotAuthorityNavId = 98;
		}

		navString =
				new StringBuilder(navString).
						append(this.getString(R.string.roadside_inspection_mode_left_nav_items_exit)).
						toString();

		exitNavId = currentItem;

		return navString;

	}

	/**
	 * Compares against the static ids in the order 0, driver, unidentified, report, exit, and the
	 * first match wins. The view is always scrolled back to the top.
	 */
	@Override
	public final void onActionItemSelected(int navId)
	{
		// Id 0 shows the driver pane and rebuilds the driver date selector from
		// driverSelectorPosition.
		if (navId == 0)
		{
			currentIndex = 0;
			showDateSelector();
			inspectionListContainer.setVisibility(View.GONE);
			dotAuthorityContainer.setVisibility(View.GONE);
			driverWrapper.setVisibility(View.VISIBLE);
			dateNavContainer.setVisibility(View.VISIBLE);
			unidentifiedWrapper.setVisibility(View.GONE);
		}
		else if (navId == driverNavId)
		{
			// This id shows only the inspection list container and hides the date selector.
			currentIndex = driverNavId;

			inspectionListContainer.setVisibility(View.VISIBLE);
			dotAuthorityContainer.setVisibility(View.GONE);
			driverWrapper.setVisibility(View.GONE);
			dateNavContainer.setVisibility(View.GONE);
			unidentifiedWrapper.setVisibility(View.GONE);
		}
		else if (navId == unidentifiedNavId)
		{
			currentIndex = unidentifiedNavId;

			// The unidentified pane swaps in its own date selector, with its saved position and
			// bundleForUnidentifiedEvents set to true, in the same container the driver selector
			// uses.
			FrameLayout navContainer = findViewById(R.id.datenav_fragment);

			Bundle bundle = new Bundle();
			bundle.putInt("bundleSelectorPosition", unidentifiedSelectorPosition);
			bundle.putString("bundleSelectorTitle", "");
			bundle.putBoolean("bundleForUnidentifiedEvents", true);

			Fragment fragment = new DateSelectorFrag();

			fragment.setArguments(bundle);

			replaceFragment(fragment, R.id.datenav_fragment);

			if ( navContainer != null ) {
				navContainer.setVisibility(View.VISIBLE);
			}

			inspectionListContainer.setVisibility(View.GONE);
			dotAuthorityContainer.setVisibility(View.GONE);
			driverWrapper.setVisibility(View.GONE);
			dateNavContainer.setVisibility(View.VISIBLE);
			unidentifiedWrapper.setVisibility(View.VISIBLE);
		}
		else if (navId == dotAuthorityNavId)
		{
			currentIndex = dotAuthorityNavId;
			inspectionListContainer.setVisibility(View.GONE);
			dotAuthorityContainer.setVisibility(View.VISIBLE);
			driverWrapper.setVisibility(View.GONE);
			dateNavContainer.setVisibility(View.GONE);
			unidentifiedWrapper.setVisibility(View.GONE);
		}
		else if (navId == exitNavId)
		{
			// Exit starts RoadsideInspection for a result with request code 1 and leaves
			// currentIndex and visibility as they are; onActivityResult and onResume then show the
			// current pane again.
			this.startActivityForResult(new Intent(this, RoadsideInspection.class), Integer.valueOf(1));
		}
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Puts a fresh driver date selector into the date nav container at driverSelectorPosition,
	 * with an empty title.
	 */
	public final void showDateSelector()
	{
		FrameLayout navContainer = findViewById(R.id.datenav_fragment);
		Bundle bundle = new Bundle();
		bundle.putInt("bundleSelectorPosition", driverSelectorPosition);

		bundle.putString("bundleSelectorTitle", "");

		bundle.putBoolean("bundleForUnidentifiedEvents", false);

		Fragment fragment = new DateSelectorFrag();

		fragment.setArguments(bundle);

		replaceFragment(fragment, R.id.datenav_fragment);

		if (navContainer != null) {
			navContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forces the driver grid fragment to redraw. It then either restores the grid state from the
	 * given bundle, or saves the current log and loads the grid for driverDate.
	 */
	public final void initDriverGrid(Bundle savedInstanceState)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.driver_grid_image_fragment);

		// detach and re-attach the grid fragment so it redraws
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The detach and attach sit in one committed transaction, which the fragment manager runs
		// later, not during this call.
		androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.detach(fragment);
		transaction.attach(fragment);
		transaction.commit();

		if (savedInstanceState != null)
		{
			driverGridState.restore(savedInstanceState);
		}
		else
		{

			Bundle extras = this.getIntent().getExtras();

			boolean state_keepdate = false;

			if (extras != null)
			{
				// The keep-date extra is read once and then reset to false on the intent, so only
				// the first load after launch skips the save.
				state_keepdate = getIntent().getExtras().getBoolean(this.getString(R.string.state_keepdate), false);
				getIntent().putExtra(this.getString(R.string.state_keepdate), false);
			}

			// Save failures are only logged; the grid still loads.
			if (!state_keepdate && !SessionState.getInstance().suppressLogSave)
			{
				try
				{
					logService.saveLog(getCurrentLog());
				}
				catch (Exception e)
				{
					Logger.error("EmployeeLogs", "no log found for today's date: " + ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate().toString());
				}
			}

			// The grid is loaded with the user's ruleset, the log on driverDate and the home
			// terminal clock time.
			driverGridState.load(logService.getCurrentUser().ruleSet, logService.getLogOnDate(driverDate), logService.getCurrentClockHomeTerminalTime());
		}
	}

	/**
	 * Same steps as initDriverGrid, but the grid is loaded from unidentifiedLog; the save step
	 * still saves the driver's current log.
	 */
	public final void initUnidentifiedGrid(Bundle savedInstanceState)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.unidentified_grid_image_fragment);

		// detach and re-attach the grid fragment so it redraws
		FragmentManager fragmentManager = getSupportFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.detach(fragment);
		transaction.attach(fragment);
		transaction.commit();

		if (savedInstanceState != null)
		{
			unidentifiedGridState.restore(savedInstanceState);
		}
		else
		{
			Bundle bundle = this.getIntent().getExtras();

			boolean state_keepdate = false;

			if (bundle != null) {
				state_keepdate = this.getIntent().getExtras().getBoolean(this.getString(R.string.state_keepdate), false);
				this.getIntent().putExtra(this.getString(R.string.state_keepdate), false);
			}

			if (!state_keepdate && !SessionState.getInstance().suppressLogSave)
			{
				try {
					this.logService.saveLog(getCurrentLog());
				} catch (Exception ex) {
					Logger.error("EmployeeLogs", "no log found for today's date: " + ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate().toString());
				}
			}

			GridState state = this.unidentifiedGridState;

			TimeZoneHolder zoneHolder = this.logService.getCurrentUser().ruleSet;

			Date homeTerminalTime = this.logService.getCurrentClockHomeTerminalTime();

			state.load(zoneHolder, unidentifiedLog, homeTerminalTime);
		}
	}

	/**
	 * Today gives the session's current log. Any other day is read from the repository by
	 * driverDate and can be null, which loadInspectionData covers with an empty log.
	 */
	public final EmployeeLog getCurrentLog()
	{
		if (selectedDateIsToday)
		{
			return SessionState.getInstance().currentLog;
		}

		return logRepository.getLogOnDate(driverDate);
	}

	/**
	 * Returns -1 when no device is available or when readLog does not return 0. requestDisconnect
	 * runs before the read, and sendHeartbeat runs in the finally block even if the read throws.
	 */
	public final float readOdometerValue()
	{
		float odometerValue = -1.0f;
		if (settingsService.isEobrAvailable())
		{
			EobrReader eobrReader = settingsService.eobr;

			eobrReader.requestDisconnect();

			try {
				app.eventlog.HistoricalRecord dutyContext = new app.eventlog.HistoricalRecord();

				if (eobrReader.readLog(dutyContext, false) == 0) {
					odometerValue = dutyContext.odometer;
				}
			} finally {
				eobrReader.sendHeartbeat();
			}
		}

		return odometerValue;
	}

	public final GpsLocation resolveLocation(EmployeeLogEldEvent employeeLogEldEvent) {

		GpsLocation locationInformation;

		// the live position is only used for today's log
		if (selectedDateIsToday) {
			locationInformation = locationService.getLastGpsLocation();
		} else {
			locationInformation = null;
		}

		// Falls back to the event's coordinates (no live fix known) only when both are present and valid.
		// Returns null or an empty location when neither source gives a location.
		if (( locationInformation == null || locationInformation.isEmpty() ) && (employeeLogEldEvent != null) && (employeeLogEldEvent.getLatitude() != null) && (employeeLogEldEvent.getLongitude() != null) && GpsSource.isValidLatLon(
				employeeLogEldEvent.getLatitude().floatValue(), employeeLogEldEvent.getLongitude().floatValue())) {
			// The event's coordinates and location timestamp are turned into a location using the
			// user's ruleset.
			EmployeeLogEldMandateController logService = this.logService;

			locationInformation = logService.createGeoLocation(
					logService.getCurrentUser().getRuleset(),
					employeeLogEldEvent.getLatitude(),
					employeeLogEldEvent.getLongitude(),
					employeeLogEldEvent.getLocationTimestamp()
			);
		}

		return locationInformation;
	}

	// endregion Helpers

	// region Interface Implementations

	@Override
	public final InspectionData getInspectionData() {

		// Returns the driver snapshot even while the unidentified pane is shown, so any section
		// that reads through this method gets driver data.
		return driverInspectionData;

	}

	/**
	 * Stores the date for the pane on screen and reloads. The driver pane takes the date when its
	 * wrapper is visible, and the unidentified pane takes it otherwise; a date equal to the stored
	 * one returns without reloading. selectedDateIsToday is shared by both panes, so a date picked
	 * in one also steers getCurrentLog and resolveLocation for the other.
	 */
	@Override
	public final void onDateSelected(Date selectedDate, int position) {
		boolean isDriverInfoVisible = driverWrapper != null && driverWrapper.getVisibility() == View.VISIBLE;

		if ( isDriverInfoVisible ) {
			if ( driverDate == null || driverDate.compareTo(selectedDate) != 0 ) {
				driverDate = selectedDate;
				driverSelectorPosition = position;

				selectedDateIsToday = DateFormats.isCurrentDay(SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone(), selectedDate);
			} else {
				return;
			}
		} else {
			Date selectedDate2 = unidentifiedDate;

			if ( selectedDate2 == null || selectedDate2.compareTo(selectedDate) != 0 ) {
				unidentifiedDate = selectedDate;
				unidentifiedSelectorPosition = position;

				selectedDateIsToday = DateFormats.isCurrentDay(SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone(), selectedDate);
			} else {
				return;
			}
		}


		// The new task is kept in taskHolder, replacing the earlier one.
		taskHolder.loadDataTask = new LoadDataTask(this, null);
		taskHolder.loadDataTask.execute();
	}

	/**
	 * Hands out the mandate controller as the log service.
	 */
	@Override
	public final EmployeeLogService getEmployeeLogService() {
		return logService;
	}

	// endregion Interface Implementations

	// region Grids

	public final void refreshDriverGrid() {
		// Draws only once the grid state has data. Counters are passed in the order first, second,
		// fourth, third, fifth, followed by the short-haul flag and false.
		GridState gridState = this.driverGridState;

		if (gridState != null && gridState.data != null)
		{
			driverGridFrag.loadGrid(gridState);

			EmployeeLog currentLog = logService.getLogOnDate(driverDate);
			// A day without a log draws an empty grid with no totals.
			if (currentLog != null)
			{
				Counters counters = logService.getLogView(currentLog);

				driverGridFrag.setCounters(
						counters.first, counters.second, counters.fourth, counters.third, counters.fifth,
						currentLog.isShortHaulExceptionUsed(),
						false
				);
			}
		}

	}

	/**
	 * Same as refreshDriverGrid, with the counters and short-haul flag taken from unidentifiedLog.
	 */
	public final void refreshUnidentifiedGrid()
	{
		GridState gridState = this.unidentifiedGridState;

		if (gridState != null && gridState.data != null)
		{
			unidentifiedGridFrag.loadGrid(gridState);

			Counters counters = logService.getLogView(unidentifiedLog);

			unidentifiedGridFrag.setCounters(
					counters.first, counters.second, counters.fourth, counters.third, counters.fifth,
					unidentifiedLog.isShortHaulExceptionUsed(),
					false);
		}
	}

	/**
	 * Only raises the flag; the request and result codes are not checked, and onResume does the
	 * work.
	 */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		activityResultReceived = true;
	}

	/**
	 * Pushes both snapshots into their sections, rebuilds the cycle and comments tables, and then
	 * shows the recorded pane again.
	 */
	@Override
	public final void initContent(final Bundle savedInstance) {

		clearPendingViews();

		if ( mandateFrag != null ) {
			mandateFrag.updateViews(driverInspectionData);
		}

		// For the visible pane, the grid is first drawn from its current state and then reloaded
		// through the init method, which also re-attaches the grid fragment.
		boolean isDriverInfoVisible = driverWrapper != null && driverWrapper.getVisibility() == View.VISIBLE;

		if (isDriverInfoVisible)
		{
			if (driverGridFrag != null)
			{
				refreshDriverGrid();
			}

			this.initDriverGrid(savedInstance);
		}

		boolean isUnidentifiedInfoVisible = unidentifiedWrapper != null && unidentifiedWrapper.getVisibility() == View.VISIBLE;

		if (isUnidentifiedInfoVisible)
		{
			if ( unidentifiedGridFrag != null )
			{
				refreshUnidentifiedGrid();
			}

			this.initUnidentifiedGrid(savedInstance);
		}

		// The driver sections are filled whichever pane is visible.
		if (dutyStatusEventsFrag != null)
		{
			dutyStatusEventsFrag.populateDutyStatusRows(driverInspectionData);
		}

		if (loginLogoutEventsFrag != null)
		{
			loginLogoutEventsFrag.loadEvents(driverInspectionData);
		}

		if (engineEventsFrag != null)
		{
			engineEventsFrag.populateEngineRows(driverInspectionData);
		}

		// region Cycle Events

		RoadsideInspectionCanadianMandateCycleEventsFrag cycleEventsFrag = this.cycleEventsFrag;

		if (cycleEventsFrag != null)
		{
			// The table reads its data through the fragment's own controller, not through
			// driverInspectionData directly.
			InspectionData inspectionData = cycleEventsFrag._controller.getInspectionData();

			// keep only the header row
			ViewGroup table = cycleEventsFrag._table;
			// Everything after the header row is removed so that repeated calls do not stack rows;
			// a table with 5 children loses 4.
			if (table != null)
			{
				int numberOfRows = table.getChildCount();
				if (numberOfRows > 1)
				{
					table.removeViews(1, numberOfRows - 1);
				}
			}

			if (inspectionData != null)
			{
				ArrayList cycleChanges = inspectionData.cycleChanges;
				ArrayList operatingZones = inspectionData.operatingZones;
				ArrayList deferrals = inspectionData.deferrals;
				ArrayList eventRows = new ArrayList<>();

				if (cycleChanges != null)
				{
					for (EmployeeLogEldEventCycleChange change : (ArrayList<EmployeeLogEldEventCycleChange>) cycleChanges)
					{
						Date eventDate = change.getEventDateTime();
						int cycleDays = change.getCycle();
						// 7 and 14 get the two cycle labels; any other count gets an empty
						// description.
						String description = cycleDays == 7 ? SessionState.getString(R.string.cycle1_7Days)
								: cycleDays == 14 ? SessionState.getString(R.string.cycle2_14Days) : "";
						eventRows.add(new EventRow(eventDate, description, null, null, null, null, null, null,
								change.getEobrSerialNumber(), change.getEventType(), change.getEventRecordOrigin(),
								change.getEventRecordStatus(), change.getEventSequenceIDNumber()));
					}
				}

				if (operatingZones != null)
				{
					for (EmployeeLogEldEventOperatingZone zone : (ArrayList<EmployeeLogEldEventOperatingZone>) operatingZones)
					{
						Date eventDate = zone.getEventDateTime();
						int operatingZone = zone.getOperatingZone();
						// Zone 1 is Canada south of latitude 60, zone 2 is Canada north of it,
						// zone 3 is the US, and anything else gets an empty description.
						String description = operatingZone != 1
								? operatingZone != 2 ? operatingZone != 3 ? "" : "Operating Zone - US" : "Operating Zone - Canada North Lat. 60"
								: "Operating Zone - Canada South Lat. 60";
						eventRows.add(new EventRow(eventDate, description, zone.getGeoLocation(), zone.getDriversLocationDescription(),
								zone.getLatitude(), zone.getLongitude(), zone.getLatLonStatusCode(),
								zone.getDistanceSinceLastCoordinates(), zone.getEobrSerialNumber(),
								zone.getEventType(), zone.getEventRecordOrigin(), zone.getEventRecordStatus(), zone.getEventSequenceIDNumber()));
					}
				}

				if (deferrals != null)
				{
					for (EmployeeLogEldEventDeferral deferral : (ArrayList<EmployeeLogEldEventDeferral>) deferrals)
					{
						Date eventDate = deferral.getEventDateTime();
						String description;
						// Deferred minutes are split into hours and minutes: 150 minutes gives 2
						// and 30, shown as (0230). Status 0 means none, 1 means day 1, and every
						// other value means day 2.
						if (deferral.getDeferralStatusObject().value == 0)
						{
							description = "Off Duty Deferral None";
						}
						else
						{
							int hours = deferral.getOffDutyTimeDeferred() / 60;
							int minutes = deferral.getOffDutyTimeDeferred() % 60;
							description = deferral.getDeferralStatusObject().value == 1
									? String.format("Off Duty Deferral Day 1 (%02d%02d)", Integer.valueOf(hours), Integer.valueOf(minutes))
									: String.format("Off Duty Deferral Day 2 (%02d%02d)", Integer.valueOf(hours), Integer.valueOf(minutes));
						}
						eventRows.add(new EventRow(eventDate, description, null, null, null, null, null, null,
								deferral.getEobrSerialNumber(), deferral.getEventType(), deferral.getEventRecordOrigin(),
								deferral.getEventRecordStatus(), deferral.getEventSequenceIDNumber()));
					}
				}

				// The list is sorted after being handed to the view model; it is the same list
				// object, so the view model sees it sorted.
				cycleEventsFrag.viewModel.items = eventRows;
				Collections.sort(eventRows, new EventComparator(0));

				// alternate the row layouts
				int rowIndex = 0;
				for (EventRow eventRow : (ArrayList<EventRow>) cycleEventsFrag.viewModel.items)
				{
					View rowView;
					// Even rows use the plain layout and odd rows use the alternate one.
					if (rowIndex % 2 == 0)
					{
						rowView = (TableRow) LayoutInflater.from(cycleEventsFrag.getActivity())
								.inflate(R.layout.tablerow_canadianrsicycleevents, null);
					}
					else
					{
						rowView = (TableRow) LayoutInflater.from(cycleEventsFrag.getActivity())
								.inflate(R.layout.tablerow_canadianrsicycleevents_alt, null);
					}
					if (rowView != null)
					{
						((TextView) rowView.findViewById(R.id.tvEventDate)).setText(eventRow.dateText);
						((TextView) rowView.findViewById(R.id.tvEventTime)).setText(eventRow.timeText);
						((TextView) rowView.findViewById(R.id.tvEventDescription)).setText(eventRow.driverName);
						((TextView) rowView.findViewById(R.id.tvGeolocation)).setText(eventRow.location);
						((TextView) rowView.findViewById(R.id.tvLatitude)).setText(eventRow.odometer);
						((TextView) rowView.findViewById(R.id.tvLongitude)).setText(eventRow.engineHours);
						((TextView) rowView.findViewById(R.id.tvDistLastValCoord)).setText(eventRow.speed);
						((TextView) rowView.findViewById(R.id.tvCmv)).setText(eventRow.eobrSerial);
						((TextView) rowView.findViewById(R.id.tvRecordStatus)).setText(eventRow.eventType);
						((TextView) rowView.findViewById(R.id.tvRecordOrigin)).setText(eventRow.driverType);
						((TextView) rowView.findViewById(R.id.tvSeqNo)).setText(eventRow.comment);
						cycleEventsFrag._table.addView(rowView);
					}
					rowIndex++;
				}
				cycleEventsFrag._table.requestLayout();
			}
		}

		// endregion Cycle Events

		// region Comments

		RoadsideInspectionCanadianMandateCommentsFrag commentsFrag = this.commentsFrag;

		if (commentsFrag != null)
		{
			InspectionData inspectionData = commentsFrag._controller.getInspectionData();

			// keep only the header row
			ViewGroup table = commentsFrag._table;
			if (table != null)
			{
				int numberOfRows = table.getChildCount();
				if (numberOfRows > 1)
				{
					table.removeViews(1, numberOfRows - 1);
				}
			}

			if (inspectionData != null)
			{
				// Comments come from the duty status events, cycle changes, operating zones,
				// deferrals and additional hours of the controller's data; only entries with a
				// non-empty comment make a row.
				List<EmployeeLogEldEvent> dutyStatusEvents = inspectionData.dutyStatusEvents;
				ArrayList cycleChanges = inspectionData.cycleChanges;
				ArrayList operatingZones = inspectionData.operatingZones;
				ArrayList deferrals = inspectionData.deferrals;
				ArrayList additionalHours = inspectionData.additionalHours;
				ArrayList messageRows = new ArrayList<>();

				if (dutyStatusEvents != null)
				{
					for (EmployeeLogEldEvent event : dutyStatusEvents)
					{
						if (!TextUtils.isEmpty(event.getEventComment()))
						{
							messageRows.add(new MessageRow(event.getEventDateTime(), event.getAnnotationDateTime(), event.getEncompassOriginatorUserId(),
									event.getDriverOriginatorUserId(), event.getEventSequenceIDNumber(), event.getEventComment()));
						}
					}
				}

				if (cycleChanges != null)
				{
					for (EmployeeLogEldEventCycleChange change : (ArrayList<EmployeeLogEldEventCycleChange>) cycleChanges)
					{
						if (!TextUtils.isEmpty(change.getEventComment()))
						{
							messageRows.add(new MessageRow(change.getEventDateTime(), change.getAnnotationDateTime(), change.getEncompassOriginatorUserId(),
									change.getDriverOriginatorUserId(), change.getEventSequenceIDNumber(), change.getEventComment()));
						}
					}
				}

				if (operatingZones != null)
				{
					for (EmployeeLogEldEventOperatingZone zone : (ArrayList<EmployeeLogEldEventOperatingZone>) operatingZones)
					{
						if (!TextUtils.isEmpty(zone.getEventComment()))
						{
							messageRows.add(new MessageRow(zone.getEventDateTime(), zone.getAnnotationDateTime(), zone.getEncompassOriginatorUserId(),
									zone.getDriverOriginatorUserId(), zone.getEventSequenceIDNumber(), zone.getEventComment()));
						}
					}
				}

				if (deferrals != null)
				{
					for (EmployeeLogEldEventBase deferral : (ArrayList<EmployeeLogEldEventDeferral>) deferrals)
					{
						if (!TextUtils.isEmpty(deferral.getEventComment()))
						{
							// Deferral rows pass null for the first originator user id.
							messageRows.add(new MessageRow(deferral.getEventDateTime(), deferral.getAnnotationDateTime(), null,
									deferral.getDriverOriginatorUserId(), deferral.getEventSequenceIDNumber(), deferral.getEventComment()));
						}
					}
				}

				if (additionalHours != null)
				{
					for (EmployeeLogEldEventAdditionalHours hours : (ArrayList<EmployeeLogEldEventAdditionalHours>) additionalHours)
					{
						if (!TextUtils.isEmpty(hours.getEventComment()))
						{
							messageRows.add(new MessageRow(hours.getEventDateTime(), hours.getAnnotationDateTime(), hours.getEncompassOriginatorUserId(),
									hours.getDriverOriginatorUserId(), hours.getEventSequenceIDNumber(), hours.getEventComment()));
						}
					}
				}

				commentsFrag.viewModel.messages = messageRows;
				// Sorted in place after being handed to the view model, as in the cycle table.
				Collections.sort(messageRows, new MessageComparator(0));

				// alternate the row layouts
				int rowIndex = 0;
				for (MessageRow messageRow : (ArrayList<MessageRow>) commentsFrag.viewModel.messages)
				{
					View rowView;
					if (rowIndex % 2 == 0)
					{
						rowView = (TableRow) LayoutInflater.from(commentsFrag.getActivity())
								.inflate(R.layout.tablerow_canadianrsicomments, null);
					}
					else
					{
						rowView = (TableRow) LayoutInflater.from(commentsFrag.getActivity())
								.inflate(R.layout.tablerow_canadianrsicomments_alt, null);
					}
					if (rowView != null)
					{
						((TextView) rowView.findViewById(R.id.tvEventDate)).setText(messageRow.sentDateText);
						((TextView) rowView.findViewById(R.id.tvEventTime)).setText(messageRow.sentTimeText);
						((TextView) rowView.findViewById(R.id.tvRecordEditDate)).setText(messageRow.readDateText);
						((TextView) rowView.findViewById(R.id.tvRecordEditTime)).setText(messageRow.readTimeText);
						((TextView) rowView.findViewById(R.id.tvOriginatorUsername)).setText(messageRow.senderName);
						((TextView) rowView.findViewById(R.id.tvSeqNo)).setText(messageRow.eventTypeName);
						((TextView) rowView.findViewById(R.id.tvCommentAnnotation)).setText(messageRow.body);
						commentsFrag._table.addView(rowView);
					}
					rowIndex++;
				}
				commentsFrag._table.requestLayout();
			}
		}

		// endregion Comments

		// unidentified

		if (unidentifiedMandateFrag != null)
		{
			// The unidentified sections receive unidentifiedInspectionData as it is, which is null
			// until that pane has loaded.
			unidentifiedMandateFrag.updateViews(unidentifiedInspectionData);
		}

		if( unidentifiedDutyStatusFrag != null )
		{
			unidentifiedDutyStatusFrag.populateDutyStatusRows(unidentifiedInspectionData);
		}

		if( unidentifiedLoginLogoutFrag != null )
		{
			unidentifiedLoginLogoutFrag.loadEvents(unidentifiedInspectionData);
		}

		if( unidentifiedEngineEventsFrag != null )
		{
			unidentifiedEngineEventsFrag.populateEngineRows(unidentifiedInspectionData);
		}

		// finishRefresh shows currentIndex again, which rebuilds the date selector for the driver
		// or unidentified pane and scrolls to the top.
		pendingIndex = currentIndex;
		finishRefresh();
	}

	// endregion Grids

	// the latest active event that has a location text or valid coordinates
	public static EmployeeLogEldEvent findLocatedEvent(EmployeeLog currentLog) {

		// Walks the active duty status, intermediate, driver indication and engine power events
		// from the end of the filtered list. It returns the first one with a non-empty log remark
		// or valid coordinates, or null when none has either.
		ValueConsumer<LogSnapshot> cache = EmployeeLogEldUtils.eventCache;

		List<EventType> relevantEvents = Arrays.asList(EventType.DutyStatusChange, EventType.IntermediateLog, EventType.ChangeInDriversIndication, EventType.EnginePowerUpPowerDown);
		List<EventStatus> activeStatuses = Arrays.asList(EventStatus.Active);
		List<EmployeeLogEldEvent> logEvents = currentLog.getEventList();

		EmployeeLogEldEvent foundEvent = null;

		ArrayList eventsWithLocationInfo = EmployeeLogEldUtils.filterEvents(
				logEvents,
				relevantEvents,
				activeStatuses,
				null
		);

		for (int i = eventsWithLocationInfo.size() - 1; i > -1; i--) {
			EmployeeLogEldEvent event = (EmployeeLogEldEvent) eventsWithLocationInfo.get(i);

			if (!TextUtils.isEmpty(event.getLogRemark()) || (
					event.getLatitude() != null && event.getLongitude() != null && GpsSource.isValidLatLon(
							event.getLatitude().floatValue(), event.getLongitude().floatValue()))) {
				foundEvent = event;
				break;
			}
		}
		return foundEvent;

	}

	/**
	 * Plain holder that loadInspectionData fills and the section fragments read. The driver pane
	 * sets every field. The unidentified pane leaves these null: the clock and session contexts,
	 * the rules, the deferral, the annotations, the duty totals, the duty rows and the four record
	 * lists.
	 */
	public static final class InspectionData
	{
		public ArrayList operatingZones;

		public ArrayList deferrals;

		public ArrayList additionalHours;

		public CompanyConfigSettings companyConfig;

		public EmployeeLog employeeLog;

		public LogSession userContext;

		/**
		 * Same session as userContext in the driver pane; null in the unidentified pane.
		 */
		public LogSession clockContext;

		public LogSession sessionContext;

		public CddCycleRule cycleRule;

		public CddRegion dailyRuleSet;

		public boolean isExempt;

		public EmployeeLogEldEventDeferral deferral;

		public GpsLocation location;

		public EmployeeLogEldEvent locatedEvent;

		public float odometer;

		public ArrayList annotations;

		public ArrayList<app.device.filter.OdometerSegment> logRemarks;

		public Double hoursOffset;

		public boolean hasUnidentifiedRecords;

		/**
		 * Active malfunction codes; the unidentified pane lists one per uncleared detection.
		 */
		public AbstractCollection<app.rules.DataDiagnostic> malfunctionCodes;

		public Collection<ComplianceType> dataDiagnosticCodes;

		public LocalTime dayStartTime;

		public HoursOfServiceSummary dutyStatusDetail;

		public DutySummary dutySummary;

		public List<EmployeeLogEldEvent> dutyStatusEvents;

		/**
		 * Personal conveyance, yard move and automatic duty rows, with their paired events and
		 * accumulated values; null in the unidentified pane.
		 */
		public ArrayList<DutyRow> dutyRows;

		// login/logout, certification, malfunction and data diagnostic events
		public ArrayList loginLogoutEvents;

		public List<EmployeeLogEldEvent> enginePowerEvents;

		public ArrayList cycleChanges;
	}
}
