/*
 * Builds the ruleset change screen from two spinners. The type spinner is filled from the
 * cr_RulesetType_Array strings. Its selection listener, RulesetSpinnerListener, receives this
 * fragment so it can refill rulesetSpinner. The saved bundle is kept in savedState and the host's
 * controller is reached through controllerProvider; both are set before that listener is attached.
 * The OK and Cancel click handlers also receive this fragment and act through actions.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.milafen.kmb.ActionClickListener2;
import com.milafen.kmb.NavigationClickListener2;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import java.util.Arrays;
import java.util.function.Supplier;

import app.ui.listeners.RulesetSpinnerListener;
import callbacks.RulesetChangeCallbacks;

/**
 * Picks a rule type (both countries, Canada or US) and one of the driver's rulesets of that type;
 * the ruleset list follows the type (RulesetSpinnerListener). OK and Cancel go to the host.
 */
public class ChangeRulesetFrag extends BaseFragment {
    public RulesetChangeCallbacks actions;
    /** The host's controller (the log service), read when the ruleset list is rebuilt. */
    public Supplier<Object> controllerProvider;
    public Spinner typeSpinner;
    public Spinner rulesetSpinner;
    /** False once the host rejected the selected combination. */
    public boolean rulesetValid = true;
    public Bundle savedState;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // There is no catch here, so a host that is not a RulesetChangeCallbacks, or not a
        // BaseActivity, throws a plain ClassCastException on attach.
        actions = (RulesetChangeCallbacks) activity;
        final BaseActivity host = (BaseActivity) activity;
        // This is a method reference, so each get() asks the host again and returns whatever
        // controller it holds at that moment, not the one it held at attach time.
        controllerProvider = host::getController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept after this call returns so later code can read it; null on a first start.
        savedState = savedInstanceState;
        View root = inflater.inflate(R.layout.f_changeruleset, container, false);
        typeSpinner = root.findViewById(R.id.cboRulesetType);
        rulesetSpinner = root.findViewById(R.id.cboRuleset);
        ArrayAdapter<String> types = new ArrayAdapter<>(getActivity(), R.layout.kmb_spinner_item,
                Arrays.asList(getResources().getStringArray(R.array.cr_RulesetType_Array)));
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(types);
        // The saved type index is applied only when its key, read from a string resource, is
        // present; otherwise the spinner starts at its first entry.
        if (savedInstanceState != null && savedInstanceState.containsKey(getString(R.string.state_ruletype))) {
            typeSpinner.setSelection(savedInstanceState.getInt(getString(R.string.state_ruletype)));
        }
        // Attached only after the adapter and any restored selection are in place, so the listener
        // reads the final type.
        typeSpinner.setOnItemSelectedListener(new RulesetSpinnerListener(this));
        ((Button) root.findViewById(R.id.btnRulesetOk)).setOnClickListener(new ActionClickListener2(this, 5));
        ((Button) root.findViewById(R.id.btnRulesetCancel)).setOnClickListener(new NavigationClickListener2(this, 4));
        return root;
    }

    public Spinner getTypeSpinner() {
        return typeSpinner;
    }

    /**
     * Returns the same spinner as getTypeSpinner; both names give the type spinner, not the
     * ruleset spinner.
     */
    public Spinner getRulesetTypeSpinner() {
        return typeSpinner;
    }

    public Spinner getRulesetSpinner() {
        return rulesetSpinner;
    }
}
