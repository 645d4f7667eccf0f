/*
 * Confirms a roadside data transfer, then opens the submission list, first routing the driver
 * through log certification when uncertified log dates exist. The workflow type is fixed for each
 * instance at construction from SessionState.isCopilotEnabled, and startSubmissionList passes its
 * code on to SubmissionListActivity. confirmTransfer shows a dialog whose confirm listener runs
 * the certification check.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.milafen.kmb.fragments.RoadsideInspectionDataTransferFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.CertifyLogsRunnable;
import com.milafen.kmbui.R;

import controllers.TransferHelper;
import interfaces.RoadsideTransferSelectionHost;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.state.SessionState;
import app.submission.SubmissionTaskFactory;

public class RoadsideInspectionDataTransferSelection extends BaseActivity implements
        RoadsideTransferSelectionHost {

    public final TransferHelper sessionHolder = new TransferHelper();
    public static final int WORKFLOW_DEFAULT = 0;

    /**
     * Final and set in the constructor, so a change to the copilot setting only affects new
     * instances: enabled gives the Canadian transfer type, and otherwise the US type is used.
     */
    public final SubmissionTaskFactory.DataTransferType workflowType;

    public RoadsideInspectionDataTransferSelection() {
        if (SessionState.isCopilotEnabled()){
            workflowType = SubmissionTaskFactory.DataTransferType.CanadianDataTransfer;
        }
        else{
            workflowType = SubmissionTaskFactory.DataTransferType.UsDataTransfer;
        }
    }

    @Override
    public final void initController() {
        // The TransferHelper serves as this screen's controller.
        this.controller = this.sessionHolder;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // define the content for this activity
        setContentView(R.layout.baselayout);

        loadContentFragment(new RoadsideInspectionDataTransferFrag(), false);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();

        loadContentFragment(new RoadsideInspectionDataTransferFrag(), false);
    }

    /* event handling */

    @Override
    public final void confirmTransfer() {
        // requires confirmation via dialog
        SelectionConfirmListener selectionConfirmListener = new SelectionConfirmListener();
        // The cancel button uses the base listener and adds no action of its own.
        BaseActivity.BaseDialogClickListener cancelListener = new BaseActivity.BaseDialogClickListener();

        String popupMessage = getString(R.string.roadside_data_transfer_confirmation_message);
        showConfirmDialog(this, popupMessage, selectionConfirmListener, cancelListener);
    }

    /**
     * Handles the confirm button. If the current user has no uncertified log dates, it opens the
     * submission list at once. Otherwise it posts a CertifyLogsRunnable to the UI thread with
     * transfer and cancel listeners bound to this activity.
     */
    public final class SelectionConfirmListener extends BaseActivity.BaseDialogClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            super.onClick(dialog, which);

            RoadsideInspectionDataTransferSelection owner = RoadsideInspectionDataTransferSelection.this;
            LogSession session = SessionState.getInstance().getCurrentUser();

            // uncertified logs have to be handled before the submission list is shown
            if (app.data.compliance.EmployeeLogFacade.getInstance(session)
                    .getUncertifiedLogDates()
                    .isEmpty()) {
                owner.startSubmissionList();
            } else {
                DataTransferSelectionDialogListener transferListener = new DataTransferSelectionDialogListener(owner);
                DataTransferCancelListener cancelListener = new DataTransferCancelListener(owner);
                owner.runOnUiThread(new CertifyLogsRunnable(owner, transferListener, cancelListener));
            }
        }
    }

    @Override
    public final void goToInspection() {
        launchActivity(RoadsideInspection.class);
    }

    /**
     * The workflow code goes into the extras under a key taken from a string resource, so the
     * receiving screen must read that same key; FLAG_ACTIVITY_CLEAR_TOP is passed as well.
     */
    public final void startSubmissionList() {
        Bundle extras = new Bundle();
        extras.putInt(getString(R.string.data_transfer_workflow), workflowType.code);
        launchActivity(SubmissionListActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, extras);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final String getActionItems() {
        return getString(R.string.roadside_data_transfer_actionitems);
    }

    /**
     * Only result code 0 returns to RodsEntry; other codes keep this screen.
     */
    @Override
    public final void onDialogResult(int dialogResultCode) {
        if (dialogResultCode == 0) {
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }
}
