/*
 * Shows a report screen listing one day's ELD events for a driver, with a date selector fragment
 * for picking the day. onCreate picks a default date, installs the selector and calls loadData.
 * The selector later reports picks through onDateSelected, which stores the date and position and
 * calls loadData again. loadData fetches the log for that date and merges its active events with
 * additional-hours, deferral, cycle-change and operating-zone records. It sorts them by date,
 * pairs each with a driver provision and, under some rulesets, trims grouped events, then feeds
 * the list to EventAdapter, whose rows open a detail screen.
 */
package com.milafen.kmb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.datastore.EmployeeLogService;
import events.DriverProvision;
import events.EventStatus;
import events.EventType;
import app.device.filter.EventStatusText;
import app.eld.mandate.LogEntryController;
import app.logs.CachedProviderFactory;
import selector.EventsHost;
import app.state.SessionState;

import com.milafen.kmb.fragments.DateSelectorFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.compare.EmployeeLogEldEventDateComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RptEldEvents extends BaseActivity implements EventsHost {

  /**
   * Selector position used when the saved bundle holds no stored position.
   */
  public static final int DEFAULT_POSITION = 0;

  public String selectorTitle = "";

  public ListView listView;

  /**
   * Index of the visible date in the selector; it is saved and restored across recreation and
   * handed to the selector fragment.
   */
  public int selectorPosition;
  /**
   * Date whose log is shown; it is not written to the saved bundle, so it starts null in each new
   * activity.
   */
  public Date selectedDate;
  /**
   * Set by loadData from the log's isExemptFromELDUse and passed to EventAdapter as its
   * showDuration flag; false when no log exists.
   */
  public boolean hasOpenLog;
  /**
   * Set by loadData from the log's isExemptLogEligible and passed to EventAdapter as its showTimes
   * flag; false when no log exists.
   */
  public boolean hasPendingEdits;
  /**
   * Rows of the list; an entry may be null, and the adapter leaves such a row unbound.
   */
  public ArrayList<Pair<EmployeeLogEldEvent, DriverProvision>> events;

  @Override
  public final void initController(){
    // The cast throws ClassCastException if the log service provider is not a
    // CachedProviderFactory.
    controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // restore saved state
    if (savedInstanceState != null) {
      // restore tab and date position from app data
      selectorPosition = savedInstanceState.getInt("bundleSelectorPosition", DEFAULT_POSITION);
      selectorTitle = savedInstanceState.getString("bundleSelectorTitle", "");
    }

    // set default date if necessary
    Date currentDate = new LogEntryController().
        getCurrentClockHomeTerminalTime();
    // selectedDate is null for a new activity and is never restored, so the screen always opens on
    // the current home-terminal time.
    if (selectedDate == null) {
      selectedDate = currentDate;
    }

    // set screen
    setContentView(com.milafen.kmbui.R.layout.rpteldevents);

    listView = (ListView) findViewById(com.milafen.kmbui.R.id.listItems);

    // prepare date selector frag; add to page
    FrameLayout dateNavFragmentLayout = (FrameLayout) findViewById(com.milafen.kmbui.R.id.datenav_fragment);
    // The title is set from the resource every time, replacing any restored title before it
    // reaches the fragment.
    selectorTitle = getString(com.milafen.kmbui.R.string.mnu_reportsmenu_eldevents);
    // These bundle keys match the ones written in onSaveInstanceState, so the fragment gets the
    // same position after recreation.
    Bundle bundle = new Bundle();
    bundle.putInt("bundleSelectorPosition", selectorPosition);
    bundle.putString("bundleSelectorTitle", selectorTitle);
    Fragment dsFragment = new DateSelectorFrag();
    dsFragment.setArguments(bundle);
    replaceFragment(dsFragment, com.milafen.kmbui.R.id.datenav_fragment);

    // refresh date selection
    loadData();
    initializeControls();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Base menu handling runs first for every item; item id 0 then also closes this screen and
    // returns to RodsEntry, with CLEAR_TOP removing activities stacked above it.
    handleMenuItemSelected(item, getBaseController());

    // if going home, go back to the home screen
    if (item.getItemId() == 0) {
      finish();
      launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    super.onOptionsItemSelected(item);

    // Always reports the item as handled, whatever the superclass returned.
    return true;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    outState.putInt("bundleSelectorPosition", selectorPosition);
    outState.putString("bundleSelectorTitle", selectorTitle);
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onActionItemSelected(int optionItemId) {
    // if going home, go back to the home screen
    if (optionItemId == 0) {
      // Same home handling as onOptionsItemSelected, applied to action items.
      finish();
      launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
  }

  @Override
  public final void onDateSelected(Date selectedDate, int visiblePosition) {

    // The position is kept so onSaveInstanceState can return the selector to the same date.
    this.selectedDate = selectedDate;
    this.selectorPosition = visiblePosition;

    // reload summary data
    loadData();
  }

  @Override
  public final void loadData() {
    // Nothing is loaded or bound until a date is set.
    if (selectedDate != null) {
      LogEntryController logEntryController;

      EmployeeLog selectedLog = getController().getLogOnDate(selectedDate);
      // No log is stored for the date, so this asks LogEntryController for the current user's log
      // on that date and queries again; if it is still null, the list is empty.
      if (selectedLog == null) {
        // the user selected a log which currently does not exist.
        logEntryController = new LogEntryController();
        logEntryController.getLogForDate(
            SessionState.getInstance().getCurrentUser(),
            selectedDate);
        selectedLog = getController().getLogOnDate(selectedDate);
      }

      if (selectedLog != null) {
        // Only events of these seven types with Active status are fetched for the log's key, which
        // is narrowed to int.
        List<EmployeeLogEldEvent> mergedEvents = getController().mergeEvents(
                (int) selectedLog.getPrimaryKey(),
                Arrays.asList(
                        EventType.DutyStatusChange.value,
                        EventType.IntermediateLog.value,
                        EventType.ChangeInDriversIndication.value,
                        EventType.Certification.value,
                        EventType.LoginLogout.value,
                        EventType.EnginePowerUpPowerDown.value,
                        EventType.Malfunction_DataDiagnosticDetection.value
                ),
                Arrays.asList(
                        EventStatus.Active.value
                )
        );

        hasPendingEdits = selectedLog.isExemptLogEligible();

        hasOpenLog = selectedLog.isExemptFromELDUse();

        selectedLog.isFirstEventPending();

        // The additional-hours record is listed only when the trip cache enables Canadian
        // additional hours; its key, time, type and code are copied into a plain event so it sorts
        // and displays like the others.
        if(SessionState.getInstance().getTripCache().canadianAdditionalHours && selectedLog.getAdditionalHours() != null){
          EmployeeLogEldEvent additionalHoursEvent = new EmployeeLogEldEvent();
          additionalHoursEvent.setPrimaryKey(selectedLog.getAdditionalHours().getPrimaryKey());
          additionalHoursEvent.setEventDateTime(selectedLog.getAdditionalHours().getEventDateTime());
          additionalHoursEvent.setEventType(selectedLog.getAdditionalHours().getEventType());
          additionalHoursEvent.setEventCode(selectedLog.getAdditionalHours().getEventCode());
          mergedEvents.add(additionalHoursEvent);
        }

        // A deferral record is copied the same way, with no flag check.
        if(selectedLog.getDeferral() != null){
          EmployeeLogEldEvent deferralEvent = new EmployeeLogEldEvent();
          deferralEvent.setPrimaryKey(selectedLog.getDeferral().getPrimaryKey());
          deferralEvent.setEventDateTime(selectedLog.getDeferral().getEventDateTime());
          deferralEvent.setEventType(selectedLog.getDeferral().getEventType());
          deferralEvent.setEventCode(selectedLog.getDeferral().getEventCode());

          mergedEvents.add(deferralEvent);
        }

        //Loading Cycle Change
        List<EmployeeLogEldEventCycleChange> eventByLogSheetIndexes = getController().getEventsByIndex((int)selectedLog.getPrimaryKey());
        // A null or empty list adds nothing; each cycle-change record becomes a plain event with
        // the same four fields.
        if(eventByLogSheetIndexes != null && eventByLogSheetIndexes.size() > 0){
          for(EmployeeLogEldEventCycleChange employeeLogEldEventCycleChange: eventByLogSheetIndexes){
            EmployeeLogEldEvent eventCycleChange = new EmployeeLogEldEvent();
            eventCycleChange.setPrimaryKey(employeeLogEldEventCycleChange.getPrimaryKey());
            eventCycleChange.setEventDateTime(employeeLogEldEventCycleChange.getEventDateTime());
            eventCycleChange.setEventType(employeeLogEldEventCycleChange.getEventType());
            eventCycleChange.setEventCode(employeeLogEldEventCycleChange.getEventCode());
            mergedEvents.add(eventCycleChange);
          }
        }

        //Loading Operating Zone
        List<EmployeeLogEldEventOperatingZone> eventByOperatingZoneLimits = getController().getEventsLimit((int)selectedLog.getPrimaryKey());
        // Operating-zone records are converted the same way as cycle changes.
        if(eventByOperatingZoneLimits != null && eventByOperatingZoneLimits.size() > 0){
          for(EmployeeLogEldEventOperatingZone employeeLogEldEventOperatingZone: eventByOperatingZoneLimits){
            EmployeeLogEldEvent eventOperatingZone = new EmployeeLogEldEvent();
            eventOperatingZone.setPrimaryKey(employeeLogEldEventOperatingZone.getPrimaryKey());
            eventOperatingZone.setEventDateTime(employeeLogEldEventOperatingZone.getEventDateTime());
            eventOperatingZone.setEventType(employeeLogEldEventOperatingZone.getEventType());
            eventOperatingZone.setEventCode(employeeLogEldEventOperatingZone.getEventCode());
            mergedEvents.add(eventOperatingZone);
          }
        }

        // Sort events by date
        Collections.sort(mergedEvents, new EmployeeLogEldEventDateComparator());

        // Both branches pair events the same way and rely on the date order set by the sort. The
        // list is trimmed only when provisions are enabled and the ruleset groups provision
        // events.
        if (SessionState.getInstance().getTripCache().provisionsEnabled) {
          events = EmployeeLogEldUtils.getEventProvisionPairs(selectedLog, mergedEvents);
          if (selectedLog.getEffectiveRuleset().groupsProvisionEvents()) {
            ArrayList<Pair<EmployeeLogEldEvent, DriverProvision>> updatedEventsList = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
              Pair<EmployeeLogEldEvent, DriverProvision> event = events.get(i);
              // Events outside groups, including null entries, are kept unchanged.
              updatedEventsList.add(event);
              if (event != null) {
                // Example: A starts a group, then B is shown in the group, C is neither shown nor
                // a provision event, D ends the group, and E follows. A, B and D are added, C is
                // skipped, and the break leaves i at D, so the outer loop resumes at E. Result: A,
                // B, D, E.
                if (event.first.startsEventGroup()) {
                  // within a group keep only the listed events, up to the event that ends it
                  for (int j = i + 1; j < events.size(); j++) {
                    Pair<EmployeeLogEldEvent, DriverProvision> innerEvent = events.get(j);
                    // Moving i to j makes the outer loop resume after the last event examined, so
                    // no event inside a group is added twice; a null found here is dropped.
                    i = j;
                    if (innerEvent == null) {
                      break;
                    }
                    // A provision event whose provision is None also closes the group and is kept.
                    if (innerEvent.first.endsEventGroup() ||
                            (innerEvent.first.isProvisionEvent() && innerEvent.second == DriverProvision.None)) {
                      updatedEventsList.add(innerEvent);
                      break;
                    }
                    if (innerEvent.first.isShownInGroup() || innerEvent.first.isProvisionEvent()) {
                      updatedEventsList.add(innerEvent);
                    }
                  }
                }
              }
            }
            events = updatedEventsList;
          }
        } else {
          events = EmployeeLogEldUtils.getEventProvisionPairs(selectedLog, mergedEvents);
        }

      } else {
        // no log during this time period, create an empty array list
        events = new ArrayList<>();
          // Both flags are reset so the empty list is shown without them.
          hasPendingEdits = false;
          hasOpenLog = false;
      }

      // Each load replaces the previous adapter with a new one over the current events list.
      EventAdapter eventAdapter =
          new EventAdapter(this, events, hasOpenLog, hasPendingEdits);
      listView.setAdapter(eventAdapter);
    }
  }

  /**
   * Returns the screen's controller as the employee log service.
   * @return the employee log service.
   */
  public final EmployeeLogService getController() {
    // The cast throws ClassCastException if the base controller is not an EmployeeLogService.
    return (EmployeeLogService)getBaseController();
  }

  /**
   * Caches a row's views in its tag so recycled rows skip findViewById.
   */
  public static final class ViewHolder {
    public TextView logTypeView;
    public TextView logTimeView;
    public Button detailsButton;
  }

  /**
   * Binds each event and provision pair to a row showing the time, the status text and a details
   * button.
   */
  public final class EventAdapter extends ArrayAdapter<Pair<EmployeeLogEldEvent, DriverProvision>> {

    public final List<Pair<EmployeeLogEldEvent, DriverProvision>> items;
    public final boolean showDuration;
    public final boolean showTimes;

    public EventAdapter(Context context,
                         List<Pair<EmployeeLogEldEvent, DriverProvision>> eventItems,
                         boolean prevTimesFlag,
                         boolean nextTimesFlag) {
      super(context, com.milafen.kmbui.R.layout.grdrpteldevents, eventItems);
      this.items = eventItems;
      // showDuration takes the third argument (hasOpenLog from loadData), and showTimes takes the
      // fourth (hasPendingEdits).
      this.showDuration = prevTimesFlag;
      this.showTimes = nextTimesFlag;
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
      Pair<EmployeeLogEldEvent, DriverProvision> eventItem = items.get(pos);
      View child;
      ViewHolder holder;


      // A row is inflated only when there is no recycled view to reuse.
      if (convertView == null) {
        // create the view/row
        LayoutInflater inflater = LayoutInflater.from(getContext());
        child = inflater.inflate(com.milafen.kmbui.R.layout.grdrpteldevents, parent, false);

        // init holder for use later
        holder = new ViewHolder();

        // get references to ui elements within each view (row) for later access
        holder.logTimeView = (TextView) child.findViewById(com.milafen.kmbui.R.id.tvLogTime);
        holder.logTypeView = (TextView) child.findViewById(com.milafen.kmbui.R.id.tvLogType);
        holder.detailsButton = (Button)child.findViewById(com.milafen.kmbui.R.id.btnLogDetails);

        // store holder with view
        child.setTag(holder);
      } else {
        // get holder back
        child = convertView;
        // A recycled row carries the holder stored in its tag when it was inflated.
        holder = (ViewHolder) child.getTag();
      }

      // Bind the data used to fill in this row
      if (eventItem != null) {
        // event time
        holder.logTimeView.setText(DateFormats.formatTime(eventItem.first.getStartTime()));
        // Passes showTimes before showDuration, in the argument order describe takes.
        String eventStatusText = EventStatusText.describe(eventItem.first, eventItem.second, showTimes, showDuration);
        holder.logTypeView.setText(eventStatusText);
        // A new listener is set on each bind, so a recycled row opens the event it now shows.
        holder.detailsButton.setOnClickListener(new EventDetailsClickListener(this, eventItem));
      }

      return child;
    }
  }

  @Override public final void onDataChanged()
  {
  }
  @Override
  public final String getActionItems()
  {
    return getString(com.milafen.kmbui.R.string.rptdailyhours_actionitems);
  }

  @Override
  public final EmployeeLogService getDataController() {
    return getController();
  }

  /** Opens the detail screen of a listed event (its key and event type go in the intent). */
  public static final class EventDetailsClickListener implements View.OnClickListener {
    public final EventAdapter adapter;
    public final Pair<EmployeeLogEldEvent, DriverProvision> item;

    public EventDetailsClickListener(EventAdapter adapter, Pair<EmployeeLogEldEvent, DriverProvision> item) {
      this.adapter = adapter;
      this.item = item;
    }

    @Override
    public void onClick(View view) {
      // The adapter's context is this activity, which was passed in when loadData built the
      // adapter.
      android.content.Intent intent = new android.content.Intent(adapter.getContext(), RptEldEventDetail.class);
      // The key is narrowed to int, matching the casts in loadData, and the event type is passed
      // as its code.
      intent.putExtra("primaryKey", (int) item.first.getPrimaryKey());
      intent.putExtra("eventType", item.first.getEventType().code);
      adapter.getContext().startActivity(intent);
    }
  }
}
