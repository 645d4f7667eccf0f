/*
 * Checks whether a pending batch of cycle-change edits can be accepted, and if so asks the driver
 * to confirm. run first hides the fragment's progress and status views, then refuses when the log
 * service returns recent events for the request's log key. Otherwise it tests each change's
 * related event with isEventOnDate; the first failing change ends the loop, and its ruleset's
 * restart hours go into an error dialog. If every change passes, a confirm dialog wires Accept to
 * AcceptEditClickListener and Cancel to CancelEditClickListener, both built on this runnable so
 * they reach the same request.
 */
package com.milafen.kmb;

import android.view.View;
import com.milafen.kmb.fragments.EditCycleChangeRequestFrag;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;

import java.util.List;

import app.datastore.EmployeeLogService;
import app.rules.RulesetType;

public final class AcceptCycleChangesRunnable implements Runnable {
    /**
     * The request activity supplies the fragment, log key, log service, change list and dialogs
     * used by run and by both click listeners.
     */
    public final EditCycleChangeRequest request;

    @Override
    public void run() {
        EditCycleChangeRequest editCycleChangeRequest = this.request;
        EditCycleChangeRequestFrag editCycleChangeRequestFrag = editCycleChangeRequest.fragment;
        // Clearing the HUD and both status texts first keeps a success or error from an earlier
        // attempt from staying visible behind the new dialog.
        editCycleChangeRequestFrag.hudLayout.setVisibility(View.GONE);
        editCycleChangeRequestFrag.errorText.setVisibility(View.GONE);
        editCycleChangeRequestFrag.successText.setVisibility(View.GONE);
        int i = this.request.logKey;
        EmployeeLogService logService = this.request.logController;
        List list = logService.getRecentEvents(i);
        // A null or empty list lets acceptance go ahead; any recent event for this log ends in the
        // error dialog at the bottom instead.
        if (list == null || list.size() <= 0) {
            boolean allAllowed = true;
            RulesetType failedRuleset = null;
            for (EmployeeLogEldEventCycleChange change : this.request.changes) {
                if (!logService.isEventOnDate(change.getRelatedEvent().getRuleSet(), change.getRelatedEvent().getEventDateTime())) {
                    allAllowed = false;
                    failedRuleset = change.getRelatedEvent().getRuleSet();
                    // Breaking keeps the ruleset of the first failing change, so only one message
                    // is shown even when several changes fail.
                    break;
                }
            }
            if (!allAllowed) {
                // The failing change's ruleset is always set when a check fails. An
                // empty list leaves allAllowed true and goes straight to the confirm dialog.
                RulesetType ruleset = failedRuleset;
                EditCycleChangeRequest editCycleChangeRequest2 = this.request;
                // The message shows the off-duty hours the failing change's ruleset needs before its
                // cycle can change.
                editCycleChangeRequest2.showMessageDialog(editCycleChangeRequest2, String.format(editCycleChangeRequest2.getString(com.milafen.kmbui.R.string.msg_ruleset_cannotchangecycles), Long.toString(ruleset.getHoursLimits().restartHours)));
                return;
            }
            EditCycleChangeRequest editCycleChangeRequest3 = this.request;
            editCycleChangeRequest3.showConfirmDialog(editCycleChangeRequest3, com.milafen.kmbui.R.string.lblreviewcyclechangeedits, editCycleChangeRequest3.getString(com.milafen.kmbui.R.string.lblConfirmEditAccepts), com.milafen.kmbui.R.string.accept, new AcceptEditClickListener(this), com.milafen.kmbui.R.string.btncancel, new CancelEditClickListener(this));
            return;
        }
        EditCycleChangeRequest editCycleChangeRequest4 = this.request;
        // Reached only when the recent-events list has at least one entry; no change is checked or
        // saved on this path.
        editCycleChangeRequest4.showMessageDialog(editCycleChangeRequest4, editCycleChangeRequest4.getResources().getString(com.milafen.kmbui.R.string.operatingZoneEditAcceptError));
    }

    public AcceptCycleChangesRunnable(EditCycleChangeRequest editCycleChangeRequest) {
        this.request = editCycleChangeRequest;
    }
}
