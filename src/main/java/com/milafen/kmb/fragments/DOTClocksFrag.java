/*
 * Shows hours-of-service clocks in one of two layouts, chosen once in onCreateView from the trip
 * cache's dutyClocksEnabled flag: a duty layout with DutyClock widgets, an optional ruleset
 * spinner and personal-conveyance hour and distance clocks, or a DOT layout with three DOTClock
 * widgets and text. The host pushes clock data through setClocks or setClocksWithExempt. When the
 * fragment is not resumed, or a required value is missing, the data is parked in fields and
 * replayed from onResume. Both update paths read the shared SessionState for the exempt log, the
 * rest-break rules and the special-driving banner. When hosted by DOTClocks with night mode
 * support, applyTheme and applyScreenBrightness recolor the views and dim the window.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import com.milafen.kmb.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.milafen.kmb.DOTClocks;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.ClockData;
import com.milafen.kmb.share.DOTClock;
import com.milafen.kmb.widget.DutyClock;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbui.R;

import app.eld.mandate.ClockDataHelper;
import callbacks.ClockViewHost;
import app.ui.listeners.DotClocksLayoutListener;
import app.ui.listeners.DotClocksSpinnerListener;
import app.rules.RulesetType;
import app.logs.LogSession;
import app.logs.CachedProviderFactory;
import app.state.SessionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*-------------------------------------------------------------------------------------------------*
 * Fragment for clocks
 *-------------------------------------------------------------------------------------------------*/
public class DOTClocksFrag extends BaseFragment {

    /**
     * Pending clock values saved by setClocks or setClocksWithExempt when they cannot be drawn
     * yet; onResume passes them back to setClocksWithExempt.
     */
    public ClockData drivingData;
    public ClockData restBreakData;
    public ClockData dailyDutyData;
    public ClockData weeklyDutyData;
    public ClockData pcHourData;
    public ClockData pcDistanceData;
    /**
     * Pending summary. It is only overwritten by a non-null value, so an earlier summary survives
     * a later call that passes null. restBreakData above follows the same rule.
     */
    public DutySummary dutySummary;
    /**
     * Exempt flag replayed with the pending clocks; setClocks always stores false here.
     */
    public boolean pendingExempt;
    public int pendingMode;
    public boolean unusedFlag;
    /**
     * Set in onAttach only when the activity's class implements ClockViewHost; otherwise it keeps
     * its previous value.
     */
    public ClockViewHost viewController;
    /**
     * True from onResume until onPause. Clock data is drawn immediately only while this is true.
     */
    public boolean isResumed = false;
    /**
     * Set whenever clock data is parked instead of drawn; onResume clears it before replaying, and
     * the replay sets it again if it cannot draw.
     */
    public boolean hasPendingClocks = false;
    /**
     * Read from the current user in onViewCreated, and false when there is no user. It selects the
     * distance clock mode and whether the allowed distance is converted to kilometers.
     */
    public boolean useMetric;
    /**
     * Both flags are computed only for the duty layout and decide whether the PC hour and distance
     * clock containers are shown.
     */
    public boolean pcHoursVisible;
    public boolean pcDistanceVisible;

    /**
     * Root of the clocks; applyTheme recolors its background, and in the duty layout it receives a
     * DotClocksLayoutListener.
     */
    public View clocksLayout;
    /**
     * Which of these views are looked up depends on the layout. The DOT-only text fields stay null
     * in the duty layout, and the subtitles, rest-break text and spinner stay null in the DOT
     * layout, which is why applyTheme null-checks each one.
     */
    public TextView driverNameText;
    public TextView drivingHoursText;
    public TextView dailyOnDutyText;
    public TextView weeklyOnDutyText;
    public TextView specialDrivingBanner;
    public TextView drivingSubtitle;
    public TextView dailyDutySubtitle;
    public TextView weeklyDutySubtitle;
    public TextView pcLimitHourSubtitle;
    public TextView pcLimitDistanceSubtitle;
    public TextView drivingRestBreakText;
    public Spinner rulesetSpinner;

    // DOT clocks
    public DOTClock drivingHoursClock;
    public DOTClock dailyOnDutyClock;
    public DOTClock weeklyOnDutyClock;

    // Duty Status clocks
    public DutyClock drivingClock;
    public DutyClock dailyDutyClock;
    public DutyClock weeklyDutyClock;
    public DutyClock pcLimitHourClock;
    public DutyClock pcLimitDistanceClock;

    public ConstraintLayout pcHoursLayout;
    public ConstraintLayout pcDistanceLayout;

    public TextView drivingTitle;
    public TextView dailyDutyTitle;
    public TextView weeklyDutyTitle;
    public TextView pcLimitHourTitle;
    public TextView pcLimitDistanceTitle;

    /**
     * Built only when more than one ruleset is allowed; holds the non-empty ruleset names sorted
     * alphabetically.
     */
    public ArrayAdapter<String> rulesetAdapter;
    /**
     * Once set to true in onCreateView, it is never reset. It chooses the widgets looked up in
     * onViewCreated and the update path used by setClocks.
     */
    public boolean isDutyLayout = false;
    /**
     * Ruleset to preselect in the spinner. It comes from the saved state and is then overridden by
     * the fragment arguments when they carry the same "ruleset" key.
     */
    public String rulesetName;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && ClockViewHost.class.isAssignableFrom(activity.getClass())) {
            try {
                viewController = (ClockViewHost) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement IViewLogClocks.ViewClocksFragControllerMethods");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (SessionState.getInstance().getTripCache().dutyClocksEnabled) {
            isDutyLayout = true;
        }
        return isDutyLayout ? inflater.inflate(R.layout.f_dutyclocks, container, false) : inflater.inflate(R.layout.f_dotclocks, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        isResumed = true;
        // If clocks were received before the fragment was resumed, apply them now.
        if (hasPendingClocks) {
            hasPendingClocks = false;
            this.setClocksWithExempt(drivingData, restBreakData, dailyDutyData, weeklyDutyData, dutySummary, pcHourData, pcDistanceData, pendingExempt);
        }

        // When shown in DOTClocks, re-apply the theme and brightness on resume.
        final FragmentActivity tAct = getActivity();
        // The exact class comparison excludes subclasses of DOTClocks. In that host, the ruleset
        // spinner is hidden on every resume even if onViewCreated made it visible.
        if (tAct != null && tAct.getClass() == DOTClocks.class && ((DOTClocks) tAct).supportsNightMode()) {
            applyTheme();
            applyScreenBrightness();

            if (rulesetSpinner != null) {
                rulesetSpinner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The current ruleset is saved to retain the value when the activity is destroyed
        if (rulesetSpinner != null
                && rulesetSpinner.getVisibility() == View.VISIBLE
                && rulesetSpinner.getSelectedItem() != null) {
            outState.putString("ruleset", rulesetSpinner.getSelectedItem().toString().trim());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the ruleset from the saved state; the fragment arguments take precedence
        if (savedInstanceState != null && savedInstanceState.containsKey("ruleset")) {
            rulesetName = savedInstanceState.getString("ruleset");
        }
        // Checked after the saved state so that the arguments win when both are present.
        if (getArguments() != null && getArguments().containsKey("ruleset")) {
            rulesetName = getArguments().getString("ruleset");
        }

        clocksLayout = view.findViewById(R.id.dotClocksLayout);

        // extra UI text fields
        this.driverNameText = (TextView) view.findViewById(R.id.driver_name);
        this.specialDrivingBanner = (TextView) view.findViewById(R.id.lbl_Special_Driving_Banner);

        // clocks
        if (isDutyLayout) {
            this.drivingClock = (DutyClock) view.findViewById(R.id.driving_clock);
            this.dailyDutyClock = (DutyClock) view.findViewById(R.id.daily_duty_clock);
            this.weeklyDutyClock = (DutyClock) view.findViewById(R.id.weekly_duty_clock);
            this.pcLimitHourClock = (DutyClock) view.findViewById(R.id.pc_limit_hour_clock);
            this.pcLimitDistanceClock = (DutyClock) view.findViewById(R.id.pc_limit_distance_clock);

            pcDistanceLayout = (ConstraintLayout) view.findViewById(R.id.layout_pc_distance_clock);
            pcHoursLayout = (ConstraintLayout) view.findViewById(R.id.layout_pc_hours_clock);

            this.drivingTitle = (TextView) view.findViewById(R.id.driving_title);
            this.dailyDutyTitle = (TextView) view.findViewById(R.id.daily_duty_title);
            this.weeklyDutyTitle = (TextView) view.findViewById(R.id.weekly_duty_title);
            this.pcLimitHourTitle = (TextView) view.findViewById(R.id.pc_limit_hour_title);
            this.pcLimitDistanceTitle = (TextView) view.findViewById(R.id.pc_limit_distance_title);

            this.drivingSubtitle = (TextView) view.findViewById(R.id.driving_subtitle);
            this.dailyDutySubtitle = (TextView) view.findViewById(R.id.daily_duty_subtitle);
            this.weeklyDutySubtitle = (TextView) view.findViewById(R.id.weekly_duty_subtitle);
            this.pcLimitHourSubtitle = (TextView) view.findViewById(R.id.pc_limit_hour_subtitle);
            this.pcLimitDistanceSubtitle = (TextView) view.findViewById(R.id.pc_limit_distance_subtitle);

            this.drivingRestBreakText = (TextView) view.findViewById(R.id.driving_rest_break_text);

            // rulesets
            this.rulesetSpinner = (Spinner) view.findViewById(R.id.cboRuleset);

        } else {
            this.drivingHoursClock = (DOTClock) view.findViewById(R.id.driving_hours_available);
            this.dailyOnDutyClock = (DOTClock) view.findViewById(R.id.daily_on_duty_available);
            this.weeklyOnDutyClock = (DOTClock) view.findViewById(R.id.weekly_on_duty_available);

            this.drivingTitle = (TextView) view.findViewById(R.id.drivingTitle);
            this.dailyDutyTitle = (TextView) view.findViewById(R.id.dailyTitle);
            this.weeklyDutyTitle = (TextView) view.findViewById(R.id.weeklyTitle);

            // text above each clock
            this.drivingHoursText = (TextView) view.findViewById(R.id.driving_hours_available_text);
            this.dailyOnDutyText = (TextView) view.findViewById(R.id.daily_on_duty_available_text);
            this.weeklyOnDutyText = (TextView) view.findViewById(R.id.weekly_on_duty_available_text);
        }

        // which units of measure to use
        LogSession log = SessionState.getInstance().getCurrentUser();
        // The same current user is fetched again below. The ruleset and PC clock steps dereference
        // it without a null check, so the duty layout expects a signed-in user.
        this.useMetric = (log == null) ? false : log.usesKilometers();

        // UI that needs to be set ONCE
        if (this.driverNameText != null && log != null)
            this.driverNameText.setText(log.driver.displayName);

        // The special driving banner applies to both duty and dot clock views
        updateSpecialDrivingBanner();

        // Create the view for Ruleset display for duty logs
        if (isDutyLayout) {
            // The log service provider is cast to CachedProviderFactory, and the allowed rulesets
            // depend on the current user's status.
            List<RulesetType> rulesetList = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().getAllowedRulesetChanges(SessionState.getInstance().getCurrentUser().getCurrentStatus());
            if (rulesetList.size() > 1) {
                // there is more than one ruleset to choose from.
                List<String> rulesetStrList = new ArrayList<>();
                for (RulesetType ruleset : rulesetList) {
                    // Empty names are dropped and the rest are sorted, so adapter positions do not
                    // match the order of rulesetList; selection is therefore done by name through
                    // getPosition.
                    if (ruleset.getName().length() > 0)
                        rulesetStrList.add(ruleset.getName());
                }
                Collections.sort(rulesetStrList);
                rulesetAdapter = new ArrayAdapter<>(getActivity(), R.layout.kmb_spinner_item, rulesetStrList);
                rulesetAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
                rulesetSpinner.setAdapter(rulesetAdapter);

                DotClocksSpinnerListener spLib = new DotClocksSpinnerListener(this);
                rulesetSpinner.setOnItemSelectedListener(spLib);

                // Use the saved or passed ruleset if there is one,
                // else use the current user's ruleset value
                int selectedIndex;
                // getPosition returns -1 for a name not in the adapter. Example: a saved "X" that
                // is no longer allowed gives -1, then the current status name is tried. If that is
                // also absent, no selection is made and the spinner keeps its default first item.
                if (this.rulesetName != null) {
                    selectedIndex = rulesetAdapter.getPosition(this.rulesetName);
                } else {
                    selectedIndex = rulesetAdapter.getPosition(SessionState.getInstance().getCurrentUser().getCurrentStatus().getName());
                }

                if (selectedIndex < 0) {
                    selectedIndex = rulesetAdapter.getPosition(SessionState.getInstance().getCurrentUser().getCurrentStatus().getName());
                }
                if (selectedIndex >= 0) {
                    rulesetSpinner.setSelection(selectedIndex);
                }
                rulesetSpinner.setVisibility(View.VISIBLE);
            } else {
                // there is no choice of ruleset so hide the spinner.
                rulesetSpinner.setVisibility(View.GONE);
            }
        }

        // The PC hours and PC distance clocks are only shown when enabled for the current user
        if (isDutyLayout) {
            // Decided once per view creation; later clock updates still write to the hidden clocks
            // and subtitles.
            this.pcHoursVisible = ClockDataHelper.isPcHoursClockVisible(SessionState.getInstance().getCurrentUser());
            this.pcDistanceVisible = ClockDataHelper.isPcDistanceClockVisible(SessionState.getInstance().getCurrentUser(), SessionState.getInstance().currentLog);

            if( this.pcHoursVisible){
                pcHoursLayout.setVisibility(View.VISIBLE);
            }
            else{
                pcHoursLayout.setVisibility(View.GONE);
            }
            if( this.pcDistanceVisible){
                pcDistanceLayout.setVisibility(View.VISIBLE);
            }
            else{
                pcDistanceLayout.setVisibility(View.GONE);
            }
        }

        // If we were called from DOTClocks, re-apply the theme and brightness
        FragmentActivity tAct = getActivity();
        // Same host condition as onResume, so a freshly created view gets the current theme and
        // brightness before the first resume.
        if (tAct != null && tAct.getClass() == DOTClocks.class) {
            if (((DOTClocks) tAct).supportsNightMode()) {
                applyTheme();
                applyScreenBrightness();
            }
        }

        if (isDutyLayout) {
            // The listener is given the fragment itself, so it can reach the public view and data
            // fields.
            clocksLayout.addOnLayoutChangeListener(new DotClocksLayoutListener(this));
        }
    }

    /*-------------------------------------------------------------------------------------------------*
     * API for the Activity to call to update the clocks
     *-------------------------------------------------------------------------------------------------*/
    public final void setClocks(ClockData pDrivingData, ClockData pRestBreakData,
                          ClockData pDailyData, ClockData pWeeklyData,
                          DutySummary pDutySummary, ClockData pHourData, ClockData pDistanceData) {
        // Draws only when driving, daily and weekly data are present and the fragment is resumed.
        // Otherwise every value is parked; for example, a null driving value while resumed is
        // stored and retried on the next onResume.
        if ((pDrivingData != null) && (pDailyData != null) && (pWeeklyData != null) && (isResumed)) {
            if (isDutyLayout) {
                updateDutyClocks(pDrivingData, pRestBreakData, pDailyData, pWeeklyData, pDutySummary, pHourData, pDistanceData, false);
            } else {
                updateDrivingClocks(pDrivingData, pRestBreakData, pDailyData, pWeeklyData, pDutySummary, false);
            }
        } else {
            // If we got clocks when the fragment isn't resumed yet, save the values for later.
            // When we call OnResume(), we'll pick back up where we left off.
            this.drivingData = pDrivingData;
            // A null rest break value keeps the previously parked one, while null hour or distance
            // data overwrite theirs.
            if (pRestBreakData != null) {
                this.restBreakData = pRestBreakData;
            }
            this.dailyDutyData = pDailyData;
            this.weeklyDutyData = pWeeklyData;
            this.pcHourData = pHourData;
            this.pcDistanceData = pDistanceData;
            if (pDutySummary != null) {
                this.dutySummary = pDutySummary;
            }
            this.pendingExempt = false;
            hasPendingClocks = true;
        }
    }

    /**
     * Used by onResume to replay parked data. It also lets the host mark the clocks exempt, which
     * turns the driving clock into "not applicable".
     */
    public final void setClocksWithExempt(ClockData pDrivingData, ClockData pRestBreakData,
                                    ClockData pDailyData, ClockData pWeeklyData,
                                    DutySummary pDutySummary, ClockData pHourData, ClockData pDistanceData, boolean pIsExempt) {
        if ((pDrivingData != null) && (pDailyData != null) && (pWeeklyData != null) && (isResumed)) {
            if (isDutyLayout) {
                updateDutyClocks(pDrivingData, pRestBreakData, pDailyData, pWeeklyData, pDutySummary, pHourData, pDistanceData, pIsExempt);
            } else {
                updateDrivingClocks(pDrivingData, pRestBreakData, pDailyData, pWeeklyData, pDutySummary, pIsExempt);
            }
        } else {
            // If we got clocks when the fragment isn't resumed yet, save the values for later.
            // When we call OnResume(), we'll pick back up where we left off.
            this.drivingData = pDrivingData;
            if (pRestBreakData != null) {
                this.restBreakData = pRestBreakData;
            }
            this.dailyDutyData = pDailyData;
            this.weeklyDutyData = pWeeklyData;
            this.pcHourData = pHourData;
            this.pcDistanceData = pDistanceData;
            if (pDutySummary != null) {
                this.dutySummary = pDutySummary;
            }
            this.pendingExempt = pIsExempt;
            hasPendingClocks = true;
        }
    }

    /*-------------------------------------------------------------------------------------------------*
     * Set the percentage of the element in the clock
     *-------------------------------------------------------------------------------------------------*/
    public final void setDrivingPercentage(double pPercentage, boolean pLimitEnabled, double pLimit) {
        // With the limit enabled, keep the driving clock's progress at 0% if the percentage or the limit is not positive
        if (((pPercentage <= 0) || (pLimit <= 0)) && pLimitEnabled) {
            drivingHoursClock.setPercentage(0, pLimitEnabled, 0);
        } else {
            drivingHoursClock.setPercentage(pPercentage, pLimitEnabled, pLimit);
        }
    }

    /*-------------------------------------------------------------------------------------------------*
     * Set the text for the driving clock based on the rest break time available and the driving time used
     *-------------------------------------------------------------------------------------------------*/
    public final void setDrivingText(String pDrivingTime, String pDrivingRestBreakTime) {
        // A null, empty or "0.0" rest-break string shows only the driving time. Otherwise both are
        // shown, e.g. "10:30" and "2:00" become "10:30 (2:00)".
        if (pDrivingRestBreakTime == null || pDrivingRestBreakTime.isEmpty() || pDrivingRestBreakTime.equals("0.0")) {
            drivingHoursText.setText(pDrivingTime);
        } else {
            drivingHoursText.setText(String.format("%s (%s)", pDrivingTime, pDrivingRestBreakTime));
        }
    }

    /*-------------------------------------------------------------------------------------------------*
     * Update the driving, daily and weekly clock and text
     *-------------------------------------------------------------------------------------------------*/
    public final void updateDrivingClocks(ClockData pDrivingData, ClockData pRestBreakData,
                                     ClockData pDailyData, ClockData pWeeklyData,
                                     DutySummary pDutySummary, boolean pIsExempt) {

        // Change the text
        dailyOnDutyText.setText(com.milafen.kmbapi.controller.utility.DateFormats.formatTime(pDailyData.getAvailableTime(), true));
        weeklyOnDutyText.setText(com.milafen.kmbapi.controller.utility.DateFormats.formatTime(pWeeklyData.getAvailableTime(), true));

        // Update clocks
        dailyOnDutyClock.setPercentage(pDailyData.getPercentage(), false, 0);
        weeklyOnDutyClock.setPercentage(pWeeklyData.getPercentage(), false, 0);

        // The driving rest-break limit is used only when rest break data exists and the summary's
        // allowed or remaining value is non-zero. A null summary leaves both at zero and so turns
        // the limit off.
        long tDutyCycleId = 0;
        long tRestartHours = 0;
        if (pDutySummary != null) {
            tDutyCycleId = pDutySummary.getAllowed();
            tRestartHours = pDutySummary.getRemaining();
        }

        // If the current log or the clocks are exempt, disable the driving clock
        if (!SessionState.getInstance().currentLog.isExemptLog() && !pIsExempt) {
            if (pRestBreakData != null && (tDutyCycleId != 0 || tRestartHours != 0)) {
                // Update driving clock with the rest break limit
                this.setDrivingPercentage(pDrivingData.getPercentage(), true, pRestBreakData.getPercentage());
                this.setDrivingText(com.milafen.kmbapi.controller.utility.DateFormats.formatTime(pDrivingData.getAvailableTime(), true),
                        com.milafen.kmbapi.controller.utility.DateFormats.formatTime(pRestBreakData.getAvailableTime(), true));
            } else {
                // No rest break data or undefined duty cycle: show the driving clock without the limit
                this.setDrivingPercentage(pDrivingData.getPercentage(), false, 0);
                this.setDrivingText(com.milafen.kmbapi.controller.utility.DateFormats.formatTime(pDrivingData.getAvailableTime(), true), "");
            }
        } else {
            // The DOT clock is grayed out and its text replaced; the rest-break time is not shown
            // in this state.
            drivingHoursClock.setNotApplicable(Color.GRAY);
            this.setDrivingText(getString(R.string.notApplicable), "");
        }
    }

    /*-------------------------------------------------------------------------------------------------*
     * Update the driving, daily, weekly clock, on the duty log
     *-------------------------------------------------------------------------------------------------*/
    public final void updateDutyClocks(ClockData pDrivingData, ClockData pRestBreakData,
                                  ClockData pDailyData, ClockData pWeeklyData,
                                  DutySummary pDutySummary,
                                  ClockData pHourData, ClockData pDistanceData,
                                  boolean pIsExempt) {
        // Duty layout path. It reads every argument except pRestBreakData and pDutySummary without
        // a null check, so hour and distance data must be present here.
        this.dailyDutyClock.update(pDailyData, 0);
        this.weeklyDutyClock.update(pWeeklyData, 0);
        this.pcLimitHourClock.update(pHourData, 4);

        // The distance clock uses a different mode for kilometers and miles
        int units = useMetric ? 3 : 2;
        this.pcLimitDistanceClock.update(pDistanceData, units);

        // Update sub-headers to remove seconds and milliseconds
        this.drivingSubtitle.setText(getString(R.string.of_hours_allowed, (int)(pDrivingData.getAllowedTime() / 3600000)));
        this.dailyDutySubtitle.setText(getString(R.string.of_hours_allowed, (int)(pDailyData.getAllowedTime() / 3600000)));
        this.weeklyDutySubtitle.setText(getString(R.string.of_hours_allowed, (int)(pWeeklyData.getAllowedTime() / 3600000)));

        // 60,000 ms per minute, so 1,800,000 ms shows as 30 minutes.
        this.pcLimitHourSubtitle.setText(getString(R.string.of_minutes_allowed, (int)(pHourData.getAllowedTime() / 60000)));

        if (this.useMetric) {
            // miles to kilometers
            this.pcLimitDistanceSubtitle.setText(getString(R.string.of_kilometers_allowed, pDistanceData.getAllowedDistance() * 1.609344F));
        }
        else {
            this.pcLimitDistanceSubtitle.setText(getString(R.string.of_miles_allowed, pDistanceData.getAllowedDistance()));
        }

        // If the current log or the clocks are exempt, disable the driving clock
        if (!SessionState.getInstance().currentLog.isExemptLog() && !pIsExempt) {
            // Update driving clock
            long tDutyCycleId = 0;
            long tRestartHours = 0;

            if (pDutySummary != null) {
                tDutyCycleId = pDutySummary.getAllowed();
                tRestartHours = pDutySummary.getRemaining();
            }

            // Same rest-break condition as the DOT path: rest break data must exist and the
            // summary must give a non-zero allowed or remaining value.
            if (pRestBreakData != null && (tDutyCycleId != 0 || tRestartHours != 0)) {
                // Show the rest break text
                String restBreakData = DateFormats.formatTimeShort(pRestBreakData.getAvailableTime());
                drivingRestBreakText.setText(getString(R.string.duty_clock_rest_break_text, restBreakData));
                drivingRestBreakText.setVisibility(View.VISIBLE);

                // No rest break time left, including a negative value, forces the driving clock
                // into its exceeded state and turns the rest-break text red.
                boolean zeroRestBreak = pRestBreakData.getAvailableTime() <= 0.0;
                if (zeroRestBreak){
                    drivingClock.setForceExceeded(true);
                    drivingRestBreakText.setTextColor(getResources().getColor(R.color.clock_red));
                }
                else {
                    // The non-exceeded text color follows the current night mode, matching the
                    // gray or black used by applyTheme.
                    boolean nightMode = BaseActivity.nightMode;
                    drivingClock.setForceExceeded(false);
                    drivingRestBreakText.setTextColor(nightMode ? Color.GRAY : Color.BLACK);
                }
            } else {
                // This branch and the exempt branch only hide the rest-break text. The branch
                // above sets its text and color and makes it visible again.
                this.drivingRestBreakText.setVisibility(View.GONE);
                drivingClock.setForceExceeded(false);
            }

            // Update Driving clock
            this.drivingClock.update(pDrivingData, 0);
        } else {
            // Not-applicable state for an exempt log or an exempt call; the rest-break text is
            // hidden as well.
            this.drivingClock.setNotApplicable(getString(R.string.notApplicable));
            this.drivingRestBreakText.setVisibility(View.GONE);
        }

        // The banner is refreshed on each duty update because hyrail, yard move and non-regulated
        // state can change between clock updates.
        updateSpecialDrivingBanner();
    }

    /*-------------------------------------------------------------------------------------------------*
     * Apply dark mode/night mode to all the applicable display UI elements
     *-------------------------------------------------------------------------------------------------*/
    public final void applyTheme() {
        boolean nightMode = BaseActivity.nightMode;

        // flip the colors around based on which theme is active
        if (nightMode) {
            if (clocksLayout != null)
                clocksLayout.setBackgroundColor(Color.DKGRAY);
            if (driverNameText != null)
                driverNameText.setTextColor(Color.GRAY);
            if (drivingHoursText != null)
                drivingHoursText.setTextColor(Color.GRAY);
            if (dailyOnDutyText != null)
                dailyOnDutyText.setTextColor(Color.GRAY);
            if (weeklyOnDutyText != null)
                weeklyOnDutyText.setTextColor(Color.GRAY);

            if (drivingTitle != null)
                drivingTitle.setTextColor(Color.GRAY);
            if (dailyDutyTitle != null)
                dailyDutyTitle.setTextColor(Color.GRAY);
            if (weeklyDutyTitle != null)
                weeklyDutyTitle.setTextColor(Color.GRAY);
            if (pcLimitHourTitle != null)
                pcLimitHourTitle.setTextColor(Color.GRAY);
            if (pcLimitDistanceTitle != null)
                pcLimitDistanceTitle.setTextColor(Color.GRAY);

            if (drivingSubtitle != null)
                drivingSubtitle.setTextColor(Color.GRAY);
            if (dailyDutySubtitle != null)
                dailyDutySubtitle.setTextColor(Color.GRAY);
            if (weeklyDutySubtitle != null)
                weeklyDutySubtitle.setTextColor(Color.GRAY);
            if (pcLimitHourSubtitle != null)
                pcLimitHourSubtitle.setTextColor(Color.GRAY);
            if (pcLimitDistanceSubtitle != null)
                pcLimitDistanceSubtitle.setTextColor(Color.GRAY);

            if (drivingRestBreakText != null)
                drivingRestBreakText.setTextColor(Color.GRAY);
        } else {
            if (clocksLayout != null)
                clocksLayout.setBackgroundColor(Color.WHITE);
            if (driverNameText != null)
                driverNameText.setTextColor(Color.BLACK);
            if (drivingHoursText != null)
                drivingHoursText.setTextColor(Color.BLACK);
            if (dailyOnDutyText != null)
                dailyOnDutyText.setTextColor(Color.BLACK);
            if (weeklyOnDutyText != null)
                weeklyOnDutyText.setTextColor(Color.BLACK);

            if (drivingTitle != null)
                drivingTitle.setTextColor(Color.BLACK);
            if (dailyDutyTitle != null)
                dailyDutyTitle.setTextColor(Color.BLACK);
            if (weeklyDutyTitle != null)
                weeklyDutyTitle.setTextColor(Color.BLACK);
            if (pcLimitHourTitle != null)
                pcLimitHourTitle.setTextColor(Color.BLACK);
            if (pcLimitDistanceTitle != null)
                pcLimitDistanceTitle.setTextColor(Color.BLACK);

            if (drivingSubtitle != null)
                drivingSubtitle.setTextColor(Color.BLACK);
            if (dailyDutySubtitle != null)
                dailyDutySubtitle.setTextColor(Color.BLACK);
            if (weeklyDutySubtitle != null)
                weeklyDutySubtitle.setTextColor(Color.BLACK);
            if (pcLimitHourSubtitle != null)
                pcLimitHourSubtitle.setTextColor(Color.BLACK);
            if (pcLimitDistanceSubtitle != null)
                pcLimitDistanceSubtitle.setTextColor(Color.BLACK);

            if (drivingRestBreakText != null)
                drivingRestBreakText.setTextColor(Color.BLACK);
        }

        // These clocks are only found in the duty layout and are not null-checked, so this must
        // stay guarded by isDutyLayout.
        if (isDutyLayout) {
            drivingClock.setTheme(nightMode);
            dailyDutyClock.setTheme(nightMode);
            weeklyDutyClock.setTheme(nightMode);
            pcLimitHourClock.setTheme(nightMode);
            pcLimitDistanceClock.setTheme(nightMode);
        }
    }

    /*-------------------------------------------------------------------------------------------------*
     * Apply night mode/ dimming of the screen
     *-------------------------------------------------------------------------------------------------*/
    public final void applyScreenBrightness() {
        Activity activity = getActivity();
        if (!(activity instanceof BaseActivity) || !((BaseActivity)activity).supportsNightMode()) {
            return;
        }

        boolean nightMode = BaseActivity.nightMode;
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        if (nightMode) {
            attr.screenBrightness = 0.1f;
        } else {
            attr.screenBrightness = -1.0f;
        }
        activity.getWindow().setAttributes(attr);
    }

    /**
     * Shows at most one banner, in priority order hyrail, yard move, then non-regulated. It is
     * hidden when none is active, when the session is not the same user, or when a clock date is
     * set.
     */
    public final void updateSpecialDrivingBanner() {
        // Check for an active special driving banner (hyrail, yard move or non-regulated)
        boolean tIsBannerVisible = false;
        boolean tIsSameUser = SessionState.getInstance().isSameUser();
        boolean tIsClockDateNull = SessionState.getInstance().getClockDate() == null;

        // A banner is only shown for the same user when no clock date is set
        if (tIsSameUser && tIsClockDateNull) {
            if (SessionState.getInstance().isHyrailEnabled()) {
                specialDrivingBanner.setText(R.string.operatingunderhyrail);
                tIsBannerVisible = true;
            }
            else if (SessionState.getInstance().isYardMoveEnabled()) {
                specialDrivingBanner.setText(R.string.operatingunderyardmove);
                tIsBannerVisible = true;
            }
            else if (SessionState.getInstance().isNonRegulatedEnabled()) {
                specialDrivingBanner.setText(R.string.operatingundernonreg);
                tIsBannerVisible = true;
            }
        }

        specialDrivingBanner.setVisibility(tIsBannerVisible ? View.VISIBLE : View.GONE);
    }
}
