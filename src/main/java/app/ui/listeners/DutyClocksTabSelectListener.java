/*
 * Resolves the ruleset name selected in the fragment's spinner with RulesetType.fromName and
 * passes the result to the fragment's controller.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmb.fragments.DutyClocksTabbedFrag;
import app.rules.RulesetType;

public final class DutyClocksTabSelectListener implements AdapterView.OnItemSelectedListener {

    public final DutyClocksTabbedFrag fragment;

    public DutyClocksTabSelectListener(DutyClocksTabbedFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        final DutyClocksTabbedFrag frag = this.fragment;
        // The name is taken from the spinner's current selection, not from the position or id
        // passed in.
        String ruleset = (String) frag.rulesetSpinner.getSelectedItem();
        RulesetType type = RulesetType.fromName(ruleset);
        if (frag.controller != null) // a host that is no ClockViewHost (DOTClocks) leaves it null, see onAttach
        frag.controller.onRulesetChanged(type);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
