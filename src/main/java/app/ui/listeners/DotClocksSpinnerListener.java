/*
 * Handles a new ruleset choice on the DOT clocks screen. It passes the chosen RulesetType to the
 * view controller, then titles the weekly clock as a cycle clock or a weekly clock.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.rules.RulesetType;
import com.milafen.kmb.fragments.DOTClocksFrag;
import com.milafen.kmbui.R;

public final class DotClocksSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final DOTClocksFrag frag;

    public DotClocksSpinnerListener(DOTClocksFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection is read back from the spinner rather than from position, so every item
        // must be a display name that fromDisplayName accepts.
        RulesetType rulesetType = RulesetType.fromDisplayName((String) frag.rulesetSpinner.getSelectedItem());
        frag.viewController.onRulesetChanged(rulesetType);
        // Only the title changes here; which limits apply comes from the view controller.
        if (rulesetType.isCycleBased()) {
            frag.weeklyDutyTitle.setText(R.string.duty_clock_cycle_onduty);
        } else {
            frag.weeklyDutyTitle.setText(R.string.duty_clock_weekly_onduty);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do Nothing
    }
}
