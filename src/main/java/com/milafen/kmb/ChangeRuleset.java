/*
 * Activity that lets the user pick a rule type and rule set, decides whether the change may be
 * made, and applies it through a save task. onCreate starts a load task and shows a warning, and
 * handleRulesetOkClick leads into onSaveClicked. onSaveClicked either refuses, asks for an
 * exemption or cycle confirmation, or saves straight away. saveData applies the selection, and
 * onTaskFinished and onConfirm both feed into onDialogResult. The cycleChange flag, set to true by
 * CycleConfirmListener and kept across recreation, decides whether a successful save shows a
 * limits dialog or returns to RodsEntry.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;

import callbacks.ConfirmCallbacks;
import callbacks.RulesetChangeCallbacks;
import com.milafen.kmb.fragments.ChangeRulesetFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;
import app.datastore.EmployeeLogService;
import solretix.RulesetScope;
import app.eld.mandate.ExemptLogConverter;
import app.rules.RulesetType;
import app.logs.CachedProviderFactory;
import app.state.SessionState;

public class ChangeRuleset extends BaseActivity implements RulesetChangeCallbacks, ConfirmCallbacks {

	public final static int DEFAULT_VALUE = 0;
	/**
	 * Assigned in findContentFragment; onSaveInstanceState, onSaveClicked, onDialogResult and
	 * applyRulesetSelection all read its spinners or flag, so the fragment must already be found.
	 */
	public ChangeRulesetFrag contentFragment;
    /**
     * Written under the literal key isCycleChange in onSaveInstanceState and read back under the
     * same key in onCreate, so the two keys must stay identical.
     */
    public boolean cycleChange = false;

	@Override
	public final void findContentFragment() {
		super.findContentFragment();
		
		contentFragment = (ChangeRulesetFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
	}
	
	@Override
	public final void initController(){
		// The controller is the current session from the cached provider factory; getController
		// casts it to EmployeeLogService, so the session must be of that type.
		controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
	}
	
	@Override
	public final void initContent(Bundle savedInstanceState) {
		prepareContentView();
		loadContentFragment(new ChangeRulesetFrag(), false);
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baselayout);
        
        // A null bundle means a fresh start, so cycleChange keeps its false default.
        if (savedInstanceState != null) {
        	cycleChange = savedInstanceState.getBoolean("isCycleChange");
        }
        
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute(); 
        
        // The warning is not guarded by savedInstanceState, so it appears on every creation,
        // including after rotation.
        showMessageDialog(this, getString(R.string.change_ruleset_warning));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
    	// Each spinner is saved only if the fragment has created it, and its long item id is
    	// narrowed to int.
    	if(this.contentFragment.getTypeSpinner()!=null){
    		outState.putInt(getResources().getString(R.string.state_ruletype), (int)this.contentFragment.getTypeSpinner().getSelectedItemId());
    	}
    	if(this.contentFragment.getRulesetSpinner()!=null){
    		outState.putInt(getResources().getString(R.string.state_ruleset), (int)this.contentFragment.getRulesetSpinner().getSelectedItemId());
    	}
        outState.putBoolean("isCycleChange", cycleChange);
        super.onSaveInstanceState(outState);
    }
 
    @Override
    public final EmployeeLogService getController(){
    	// Casts the controller set in initController.
    	return (EmployeeLogService)this.controller;
    }
      
    @Override
    public final void onSaveClicked() {
    	// Checks for open logs, if one exists and the ruleset isn't allowed, 
    	// display a message that the ruleset can't be changed.
        RulesetType rulesetType = RulesetType.fromName((String) this.contentFragment.getRulesetSpinner().getSelectedItem());
        // An open log blocks the change unless the chosen rule set is unrestricted; on that branch
        // only the message is shown.
        if(getController().hasOpenLog() && !rulesetType.isUnrestricted()){
            showMessageDialog(this, getResources().getString(R.string.msg_ruleset_cannotbechanged));
        } else {
        	
        	// Exempt users.
        	EmployeeLog log = SessionState.getInstance().currentLog;
        	ExemptLogConverter exemptConverter = new ExemptLogConverter();

        	// currentLog is dereferenced here, so a session log must exist. A log that can be
        	// exempt but is not yet exempt gets a confirmation first, and ExemptConfirmListener
        	// then goes on to the cycle confirmation or a direct save.
        	if(log.isExemptLogEligible() && !ExemptLogConverter.isExemptLog(log)) {
        		
                showConfirmDialog(this,
                		R.string.lblexemptchangerulesettitle,
                		this.getString(R.string.lblexemptchangerulesetmessage),
                		R.string.oklabel,
                		new ExemptConfirmListener(this, rulesetType),
                		R.string.cancellabel,
                		new BaseDialogClickListener());
        		
        	} else if(getController().isLocked(rulesetType)) {
                // A locked log goes through the cycle confirmation instead of saving directly.
                confirmRulesetChange(rulesetType);
            } else { 
                // Saves without confirmation, and cycleChange is left as it is, so a successful
                // save returns to RodsEntry unless the flag was set earlier.
                this.taskHolder.saveTask = new SaveTask(this);
                this.taskHolder.saveTask.execute();
            }
        }
    }

    /**
     * Only when the controller is enabled does it show a confirmation whose OK sets cycleChange
     * and saves; otherwise it shows a notice containing the last sync time and nothing is saved.
     */
    public final void confirmRulesetChange(RulesetType rulesetType) {
        // Displays a confirmation if the log is locked and the
        // ruleset is allowed to change.
        if(getController().isEnabled()){
            String message;
            // Rule-set value 39 fills the shared message with "70" and 51 fills it with "80"; any
            // other value uses a different message that takes no argument.
            if(rulesetType.value == 39) {
                message = String.format(getString(R.string.msgConfirmCycle2ToCycle1), "70");
            } else if(rulesetType.value == 51) {
                message = String.format(getString(R.string.msgConfirmCycle2ToCycle1), "80");
            } else {
                message = getString(R.string.msgConfirmCycle1ToCycle2);
            }
            showConfirmDialog(this, message, new CycleConfirmListener(this), new BaseDialogClickListener());
        } 
        else{
            // The sync time goes in as the raw long from Long.toString, so a value of 1500 shows
            // as "1500", not as a formatted date.
            String adjustedReason = String.format(this.getString(R.string.msg_ruleset_cannotchangecycles), Long.toString(getController().getLastSyncTime()));
            BaseDialogClickListener listener = new BaseDialogClickListener();
            showConfirmDialog(this, null, adjustedReason, listener);
        }
    }


    @Override
    public final void onDialogResult(boolean result) {
        // True comes from a successful save or from onConfirm; false comes from a failed save.
        if (result) {
            // After a cycle change a limits dialog is shown before leaving, and
            // ChangeRulesetDialogListener handles what follows. It uses the same 39 to "70" and 51
            // to "80" mapping as confirmRulesetChange.
            if (cycleChange) {
            	RulesetType rt = RulesetType.fromName((String) contentFragment.getRulesetSpinner().getSelectedItem());
            	String title;
            	if(rt.value == 39) {
            		title = String.format(getString(R.string.msgCycle1Limits), "70");
            	} else if(rt.value == 51) {
            		title = String.format(getString(R.string.msgCycle1Limits), "80");
            	} else {
            		title = getString(R.string.msgCycle2Limits);
            	}
                showConfirmDialog(this, null, title, new ChangeRulesetDialogListener(this));
            } else {
                // Finishes this screen and reopens RodsEntry with CLEAR_TOP so it ends up on top.
                this.finish();
                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            // A failed result is reported only when applyRulesetSelection marked the fragment
            // invalid; other failures show nothing here.
            if (!contentFragment.rulesetValid) {
                showMessageDialog(this, getString(R.string.msg_ruleset_invalidrulesetcombination));
            }
        }
    }

    @Override
    public final boolean applyRulesetSelection() {
        // Applies the selected rule type and ruleset; returns false if the
        // combination is not valid for a single-country rule type.

        boolean result = true;
    	EmployeeLogService presenter = getController();
    	EmployeeLog log = SessionState.getInstance().currentLog;

    	// Type spinner item id 1 maps to CDOnly, 2 to USOnly, and any other id (for example 0) to
    	// Both.
    	int selectedID = (int)this.contentFragment.getTypeSpinner().getSelectedItemId();
        RulesetScope whatToProcess;
        if(selectedID == 1)
        	whatToProcess = RulesetScope.CDOnly;
        else if(selectedID == 2)
        	whatToProcess = RulesetScope.USOnly;
        else
        	whatToProcess = RulesetScope.Both;
        
        RulesetType rulesetType = RulesetType.fromName((String) this.contentFragment.getRulesetSpinner().getSelectedItem());

        // For a single-country scope, listeners are notified only if the event is closed for the
        // rule set. Otherwise the fragment is flagged invalid so onDialogResult can report it.
        // Both always notifies.
        if(whatToProcess != RulesetScope.Both)
        {
            if (presenter.isEventClosed(rulesetType))
            {
            	presenter.notifyListeners(whatToProcess, rulesetType);
            } else {
            	contentFragment.rulesetValid = false;
                result = false;
            }
        } else {
        	presenter.notifyListeners(whatToProcess,rulesetType);
        }
    
        // The log conversion runs whether or not the selection was accepted.
        ExemptLogConverter exemptConverter = new ExemptLogConverter();
        exemptConverter.convertToExemptLog(log);
            
        return result;
    }
    
	/** Runs in SaveTask: the selection is applied. */
	@Override
	public final boolean saveData() {
		return applyRulesetSelection();
	}

	@Override
	public final void onTaskFinished(boolean success) {
		// Routes a task result into the same handling as dialog confirmations.
		onDialogResult(success);
	}

	@Override
	public final void handleRulesetOkClick() {
		// The fragment's OK takes the same path as a save click.
		onSaveClicked();
	}

	@Override
	public final void handleRulesetCancelClick() {
		finish();
	}

	@Override
	public final void onConfirm() {
		// A confirmation counts as a positive result.
		onDialogResult(true);
	}
}
