/*
 * Shows the current user's employee rule and wires the screen's three buttons. The host must
 * implement EmployeeRulesActions, which onAttach checks. onCreateView finds the views, and
 * onActivityCreated loads the rule through EmployeeRuleHelper for the session's current user,
 * writes it into the labels and sets the click listeners. Done and Sync go through
 * ViewClickHandler2 and ViewClickHandler3 with this fragment, while Change ruleset calls the
 * host's openChangeRuleset directly.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.eld.mandate.EmployeeRuleHelper;
import app.state.SessionState;
import callbacks.EmployeeRulesActions;

import com.milafen.kmb.ViewClickHandler2;
import com.milafen.kmb.ViewClickHandler3;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbui.R;

import text.HostErrorText;

/**
 * The driver's rules as the office set them (ruleset, home terminal zone, distance units, allowed
 * special statuses), with Done, Sync and Change ruleset buttons handled by the host.
 */
public class EmployeeRulesFrag extends BaseFragment {

    public static final class Views {
        public TextView rulesetText;
        public TextView timeZoneText;
        public TextView distanceUnitsText;
        public TextView allowancesText;
        public TextView statusText;
        public Button doneButton;
        public Button syncButton;
        public Button changeRuleButton;
    }

    /**
     * Null until onCreateView; onActivityCreated needs it to be set first.
     */
    public Views rulesBinding;
    public EmployeeRulesActions rulesActions;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            rulesActions = (EmployeeRulesActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement EmployeeRulesActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_employeerules, container, false);
        rulesBinding = new Views();
        rulesBinding.rulesetText = root.findViewById(R.id.lblRuleset);
        rulesBinding.timeZoneText = root.findViewById(R.id.lblHomeTerminalTimeZone);
        rulesBinding.distanceUnitsText = root.findViewById(R.id.lblDistanceUnits);
        rulesBinding.allowancesText = root.findViewById(R.id.lblAllowances);
        rulesBinding.statusText = root.findViewById(R.id.lblRulesStatus);
        rulesBinding.doneButton = root.findViewById(R.id.btnDone);
        rulesBinding.syncButton = root.findViewById(R.id.btnSyncRules);
        rulesBinding.changeRuleButton = root.findViewById(R.id.btnChangeRuleset);
        return root;
    }

    /** Also called by the host after a rules sync, to show the new rules. */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rule is read fresh on every call, so calling again after a sync picks up the stored
        // rule.
        EmployeeRule rule = EmployeeRuleHelper.loadEmployeeRule(SessionState.getInstance().getCurrentUser());
        // With no rule the labels keep whatever they already held, but the buttons below are still
        // wired.
        if (rule != null) {
            // A missing ruleset or time zone shows as empty text instead of failing.
            rulesBinding.rulesetText.setText(rule.getRulesetType() == null ? "" : rule.getRulesetType().getDescription());
            rulesBinding.timeZoneText.setText(rule.getHomeTerminalTimeZone() == null ? "" : rule.getHomeTerminalTimeZone().getName());
            rulesBinding.distanceUnitsText.setText(rule.getDistanceUnits());
            StringBuilder allowed = new StringBuilder();
            // Each allowed item ends with a newline, and trim removes the last one. Example: with
            // personal conveyance and hyrail allowed, the text is those two labels on two lines;
            // with none allowed, it is empty.
            if (rule.getIsPersonalConveyanceAllowed()) allowed.append(getString(R.string.lblpersonalconveyanceallowed)).append('\n');
            if (rule.getIsHyrailAllowed()) allowed.append(getString(R.string.lblhyrailallowed)).append('\n');
            if (rule.getIsNonRegDrivingAllowed()) allowed.append(getString(R.string.lblnonregdrivingallowed)).append('\n');
            if (rule.getIsShortHaulException()) allowed.append(getString(R.string.lblshorthaulexception)).append('\n');
            rulesBinding.allowancesText.setText(allowed.toString().trim());
        }
        // Enabled again on every call that shows the rules.
        rulesBinding.changeRuleButton.setEnabled(true);
        // setOnClickListener replaces any earlier listener, so repeated calls do not stack
        // handlers.
        rulesBinding.doneButton.setOnClickListener(new ViewClickHandler2(this, 7));
        rulesBinding.syncButton.setOnClickListener(new ViewClickHandler3(this, 7));
        rulesBinding.changeRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rulesActions.openChangeRuleset();
            }
        });
    }
}
