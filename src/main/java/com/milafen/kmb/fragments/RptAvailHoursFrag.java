/*
 * Shows the current driver's used and remaining weekly, duty and drive hours, plus an optional
 * rest-break row, in a scrolling layout. onCreateView inflates the layout, checks that every
 * required child view exists and stores the ones it needs in bindings. It sets viewCreated only
 * after all of those views are found. onAttach and onDestroyView reset that flag, and
 * populateHours does nothing while it is false. Each call to populateHours makes the duty
 * calculation engine recalculate, then copies the four summaries and the username into the bound
 * views.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import solretix.HoursTracker;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbui.R;

import viewholders.AvailHoursBindings;

import app.eld.mandate.DutyCalcEngine;
import app.eld.mandate.EmployeeRuleHelper;
import app.state.SessionState;

public class RptAvailHoursFrag extends BaseFragment {

    /**
     * True only between a successful onCreateView and the next onAttach or onDestroyView; it is
     * what keeps populateHours from touching views that are not bound.
     */
    public boolean viewCreated = false;
    /**
     * Holds the bound views; it is null before onCreateView completes and after onDestroyView.
     */
    public AvailHoursBindings bindings;

    /**
     * Fills every row from a fresh recalculation; callers may invoke it before the view exists, in
     * which case the call is ignored.
     */
    public final void populateHours(DutyCalcEngine calcEngine) {
        if (!viewCreated) {
            return;
        }
        // Any ruleset value other than 0 puts the drive row into its not-applicable form and hides
        // the rest-break row.
        boolean isHOSDisabled = SessionState.getInstance().currentLog.getRuleset().value != 0;
        // The tracker held in the session is preferred, and the engine's own tracker is used only
        // when the session has none; only its cycle-elapsing-soon license flag is read here.
        HoursTracker hoursTracker = (HoursTracker) SessionState.getInstance().hoursTracker;
        if (hoursTracker == null) {
            hoursTracker = (HoursTracker) calcEngine.getCalcEngine();
        }

        boolean isCycleElapsingSoonLicenseEnabled = hoursTracker.settings.cycleElapsingSoonLicenseEnabled;
        String username = new EmployeeRuleHelper().getCurrentUser().driver.username;

        // Must run before the summary getters below, so that they return totals from this
        // recalculation rather than from an earlier one.
        calcEngine.recalculateDuty(null);

        DutySummary weeklySummary = calcEngine.getWeeklyDutySummary();
        DutySummary exemptSummary = calcEngine.getExemptSummary();
        DutySummary cycleSummary = calcEngine.getCycleSummary();
        DutySummary restBreakSummary = calcEngine.getRestBreakSummary();

        // Available Weekly Hours
        bindings.tvHoursWeekly.setText(String.valueOf(weeklySummary.getUsed()));
        // Used durations are formatted with false and remaining durations with true, the same
        // pattern used in every row below.
        bindings.tvHoursUsedWeekly.setText(DateFormats.formatDuration(weeklySummary.getUsed(), false));
        bindings.tvHoursAvailWeekly.setText(DateFormats.formatDuration(weeklySummary.getRemaining(), true));
        bindings.tvRegWeekly.setText(username);

        // Available Duty Hours
        bindings.tvHoursDuty.setText(String.valueOf(exemptSummary.getUsed()));
        bindings.tvHoursUsedDuty.setText(DateFormats.formatDuration(exemptSummary.getUsed(), false));
        bindings.tvHoursAvailDuty.setText(DateFormats.formatDuration(exemptSummary.getRemaining(), true));
        bindings.tvRegDuty.setText(username);

        // Available Drive Hours
        if (!isHOSDisabled) {
            // The drive row takes its figures from the cycle summary.
            bindings.tvHoursDrive.setText(String.valueOf(cycleSummary.getUsed()));
            bindings.tvHoursUsedDrive.setText(DateFormats.formatDuration(cycleSummary.getUsed(), false));
            bindings.tvHoursAvailDrive.setText(DateFormats.formatDuration(cycleSummary.getRemaining(), true));
        } else {
            bindings.tvHoursDrive.setText(R.string.notApplicable);
            bindings.tvHoursUsedDrive.setText(R.string.notApplicable);
            bindings.tvHoursAvailDrive.setText(R.string.notApplicable);
        }
        bindings.tvRegDrive.setText(username);

        // The rest-break row appears only when all three hold: a rest-break summary exists, the
        // ruleset value is 0, and the license flag is set. For example, a null summary hides the
        // row even when the flag is on.
        if (restBreakSummary != null && !isHOSDisabled && isCycleElapsingSoonLicenseEnabled) {
            setAvailabilityVisible(true);
            long restUsed = restBreakSummary.getUsed();
            long restAvail = restBreakSummary.getRemaining();
            // Available restbreak Hours
            bindings.tvHoursRestBreak.setText(String.valueOf(restBreakSummary.getUsed()));
            // When both used and remaining are 0, both columns show the literal "N/A" instead of a
            // formatted zero duration; if either value is non-zero, both are formatted, so used 0
            // with remaining 30 still shows two durations.
            bindings.tvHoursUsedRestBreak.setText((restUsed != 0 || restAvail != 0) ? DateFormats.formatDuration(restBreakSummary.getUsed(), false) : "N/A");
            bindings.tvHoursAvailRestBreak.setText((restUsed != 0 || restAvail != 0) ? DateFormats.formatDuration(restBreakSummary.getRemaining(), true) : "N/A");
            bindings.tvRegRestBreak.setText(username);
        } else {
            setAvailabilityVisible(false);
        }
    }

    /**
     * Switches the whole rest-break row as one unit: its title, its four value views, its four
     * column labels and its divider. GONE removes the views from layout, so the row takes no space
     * while hidden.
     */
    public final void setAvailabilityVisible(boolean isVisible) {
        if (isVisible) {
            bindings.lblRestBreak.setVisibility(View.VISIBLE);
            bindings.tvHoursRestBreak.setVisibility(View.VISIBLE);
            bindings.tvHoursAvailRestBreak.setVisibility(View.VISIBLE);
            bindings.tvHoursUsedRestBreak.setVisibility(View.VISIBLE);
            bindings.tvRegRestBreak.setVisibility(View.VISIBLE);

            bindings.lblHoursRestBreak.setVisibility(View.VISIBLE);
            bindings.lblUsedRestBreak.setVisibility(View.VISIBLE);
            bindings.lblAvailRestBreak.setVisibility(View.VISIBLE);
            bindings.lblRegRestBreak.setVisibility(View.VISIBLE);

            // The divider is optional here, so a bindings object without it only toggles the other
            // views.
            if (bindings.dividerRestBreak != null) {
                bindings.dividerRestBreak.setVisibility(View.VISIBLE);
            }
        } else {
            bindings.lblRestBreak.setVisibility(View.GONE);
            bindings.tvHoursRestBreak.setVisibility(View.GONE);
            bindings.tvHoursAvailRestBreak.setVisibility(View.GONE);
            bindings.tvHoursUsedRestBreak.setVisibility(View.GONE);
            bindings.tvRegRestBreak.setVisibility(View.GONE);

            bindings.lblHoursRestBreak.setVisibility(View.GONE);
            bindings.lblUsedRestBreak.setVisibility(View.GONE);
            bindings.lblAvailRestBreak.setVisibility(View.GONE);
            bindings.lblRegRestBreak.setVisibility(View.GONE);

            if (bindings.dividerRestBreak != null) {
                bindings.dividerRestBreak.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the flag when the fragment is attached, so populateHours stays idle until a new view
     * has been bound.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        viewCreated = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of this layout must be a ScrollView, because the cast below passes it to
        // AvailHoursBindings.
        View view = inflater.inflate(R.layout.f_rptavailhours,container,false);
        ViewUtils.findChildViewById(R.id.divider, view);
        ViewUtils.findChildViewById(R.id.dividerDrive, view);

        // Look up every required view in turn; the first one missing is reported by its ID
        int id = R.id.dividerDuty;
        // Any break leaves the labeled block and reaches the throw below; only the path where
        // every lookup succeeds returns normally.
        bind: {
            if (ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.dividerRestBreak;
            View dividerRestBreak = ViewUtils.findChildViewById(id, view);
            if (dividerRestBreak == null) {
                break bind;
            }
            id = R.id.lblAvailDrive;
            // Several labels are only checked for presence and are not kept, because the bindings
            // object does not take them.
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblAvailDuty;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblAvailRestBreak;
            TextView lblAvailRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (lblAvailRestBreak == null) {
                break bind;
            }
            id = R.id.lblAvailWeekly;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblDrive;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblDuty;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblHoursDrive;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblHoursDuty;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblHoursRestBreak;
            TextView lblHoursRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (lblHoursRestBreak == null) {
                break bind;
            }
            id = R.id.lblHoursWeekly;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblRegDrive;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblRegDuty;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblRegRestBreak;
            TextView lblRegRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (lblRegRestBreak == null) {
                break bind;
            }
            id = R.id.lblRegWeekly;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblRestBreak;
            TextView lblRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (lblRestBreak == null) {
                break bind;
            }
            id = R.id.lblUsedDrive;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblUsedDuty;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblUsedRestBreak;
            TextView lblUsedRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (lblUsedRestBreak == null) {
                break bind;
            }
            id = R.id.lblUsedWeekly;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.lblWeekly;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.textView1;
            if ((TextView) ViewUtils.findChildViewById(id, view) == null) {
                break bind;
            }
            id = R.id.tvHoursAvailDrive;
            TextView tvHoursAvailDrive = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursAvailDrive == null) {
                break bind;
            }
            id = R.id.tvHoursAvailDuty;
            TextView tvHoursAvailDuty = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursAvailDuty == null) {
                break bind;
            }
            id = R.id.tvHoursAvailRestBreak;
            TextView tvHoursAvailRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursAvailRestBreak == null) {
                break bind;
            }
            id = R.id.tvHoursAvailWeekly;
            TextView tvHoursAvailWeekly = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursAvailWeekly == null) {
                break bind;
            }
            id = R.id.tvHoursDrive;
            TextView tvHoursDrive = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursDrive == null) {
                break bind;
            }
            id = R.id.tvHoursDuty;
            TextView tvHoursDuty = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursDuty == null) {
                break bind;
            }
            id = R.id.tvHoursRestBreak;
            TextView tvHoursRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursRestBreak == null) {
                break bind;
            }
            id = R.id.tvHoursUsedDrive;
            TextView tvHoursUsedDrive = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursUsedDrive == null) {
                break bind;
            }
            id = R.id.tvHoursUsedDuty;
            TextView tvHoursUsedDuty = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursUsedDuty == null) {
                break bind;
            }
            id = R.id.tvHoursUsedRestBreak;
            TextView tvHoursUsedRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursUsedRestBreak == null) {
                break bind;
            }
            id = R.id.tvHoursUsedWeekly;
            TextView tvHoursUsedWeekly = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursUsedWeekly == null) {
                break bind;
            }
            id = R.id.tvHoursWeekly;
            TextView tvHoursWeekly = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvHoursWeekly == null) {
                break bind;
            }
            id = R.id.tvRegDrive;
            TextView tvRegDrive = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvRegDrive == null) {
                break bind;
            }
            id = R.id.tvRegDuty;
            TextView tvRegDuty = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvRegDuty == null) {
                break bind;
            }
            id = R.id.tvRegRestBreak;
            TextView tvRegRestBreak = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvRegRestBreak == null) {
                break bind;
            }
            id = R.id.tvRegWeekly;
            TextView tvRegWeekly = (TextView) ViewUtils.findChildViewById(id, view);
            if (tvRegWeekly == null) {
                break bind;
            }

            // Only the rest-break views and the value text views are passed in, which are the ones
            // populateHours and setAvailabilityVisible use.
            bindings = new AvailHoursBindings((ScrollView) view, dividerRestBreak, lblAvailRestBreak,
                    lblHoursRestBreak, lblRegRestBreak, lblRestBreak, lblUsedRestBreak,
                    tvHoursAvailDrive, tvHoursAvailDuty, tvHoursAvailRestBreak, tvHoursAvailWeekly,
                    tvHoursDrive, tvHoursDuty, tvHoursRestBreak, tvHoursUsedDrive, tvHoursUsedDuty,
                    tvHoursUsedRestBreak, tvHoursUsedWeekly, tvHoursWeekly, tvRegDrive, tvRegDuty,
                    tvRegRestBreak, tvRegWeekly);
            // Set only after bindings is assigned, so populateHours never sees the flag true while
            // bindings is null.
            viewCreated = true;
            return view;
        }
        // Fails fast with the resource name of the first view that was not found, such as the duty
        // divider when it is absent from the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Drops the view references when the view is torn down; later populateHours calls return early
     * until a new view is created.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        bindings = null;
    }
}
