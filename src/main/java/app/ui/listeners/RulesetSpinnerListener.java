/*
 * Rebuilds the ruleset spinner whenever the ruleset-type spinner changes. It filters the current
 * user's statuses by the chosen type, sorts their display names, installs them in a new adapter
 * and selects the user's current ruleset. A position kept in savedState, when present, wins over
 * that.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.logcontroller.EldEventProvider;
import app.rules.RulesetType;
import com.milafen.kmb.fragments.ChangeRulesetFrag;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Collections;

public final class RulesetSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ChangeRulesetFrag frag;

    public RulesetSpinnerListener(ChangeRulesetFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Index 0 lists all rulesets, index 1 cycle-based ones only, index 2 the rest; the array
        // needs at least three entries.
        String[] AllStateCodes = frag.getResources().getStringArray(R.array.cr_RulesetType_Array);
        // The selected type is matched with contains against the array entries in the order 1, 2,
        // 0, so a status that fits none of them is left out.
        String StateCode = (String) frag.getRulesetTypeSpinner().getSelectedItem();
        ArrayList<String> pickerValues = new ArrayList<>();
        ArrayList<RulesetType> rulesetTypes = ((EldEventProvider) frag.controllerProvider.get()).getCurrentUser().statuses;
        for (RulesetType rulesetType : rulesetTypes) {
            // Statuses with an empty display name never reach the picker.
            if (rulesetType.getDisplayName().length() > 0) {
                if (StateCode.contains(AllStateCodes[1]) && rulesetType.isCycleBased())
                    pickerValues.add(rulesetType.getDisplayName());
                else if (StateCode.contains(AllStateCodes[2]) && !rulesetType.isCycleBased())
                    pickerValues.add(rulesetType.getDisplayName());
                else if (StateCode.contains(AllStateCodes[0]))
                    pickerValues.add(rulesetType.getDisplayName());
            }
        }
        // Alphabetical order, so spinner positions follow name order, not the order of the user's
        // statuses.
        Collections.sort(pickerValues);
        ArrayAdapter<String> array_spinner = new ArrayAdapter<String>(frag.getActivity(), R.layout.kmb_spinner_item, pickerValues);
        array_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frag.getRulesetSpinner().setAdapter(array_spinner);
        // getPosition gives -1 when the current status is not among the filtered names.
        frag.getRulesetSpinner().setSelection(array_spinner.getPosition(((EldEventProvider) frag.controllerProvider.get()).getCurrentUser().getCurrentStatus().getDisplayName()));
        // The saved int is an index into the newly built, sorted list.
        if (frag.savedState != null && frag.savedState.containsKey(frag.getResources().getString(R.string.state_ruleset)))
            frag.getRulesetSpinner().setSelection(frag.savedState.getInt(frag.getResources().getString(R.string.state_ruleset)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do Nothing
    }
}
