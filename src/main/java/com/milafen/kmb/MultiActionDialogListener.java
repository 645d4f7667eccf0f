/*
 * Uses one DialogInterface.OnClickListener class for several dialog buttons: the stored action
 * number picks a branch and the stored target is cast to the type that branch needs. From logout
 * it opens the unidentified ELD events screen with flags that bring the user back to logout. On
 * that events screen it sends data with the session's yard move and personal conveyance settings
 * and then refreshes the view. It also resets a message reply, and by default handles an alert's
 * positive button by posting an event and toggling a DVIR defect's status.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.os.Bundle;

import app.datastore.EobrDataSource;
import org.greenrobot.eventbus.EventBus;
import app.rules.DefectStatus;
import app.state.SessionState;

import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.share.AlertDialogEvent;
import com.milafen.kmb.share.AlertDialogFrag;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import com.milafen.kmbui.R;

import java.util.Iterator;

public final class MultiActionDialogListener implements DialogInterface.OnClickListener {
    /**
     * Any value other than 0, 1 or 2 falls to the default alert branch.
     */
    public final int actionId;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.actionId) {
            case 0:
                Logout logout = (Logout) this.target;
                logout.getClass();
                Bundle bundle = new Bundle();
                // These three flags make the events screen list all unsubmitted events and return
                // to logout afterwards.
                bundle.putBoolean(logout.getString(R.string.parm_unidentifiedeldeventsshowallunsubmitted), true);
                bundle.putBoolean(logout.getString(R.string.parm_returntologout), true);
                bundle.putBoolean("comeFromLogout", true);
                logout.launchActivity(UnidentifiedELDEvents.class, bundle);
                return;
            case 1:
                UnidentifiedELDEvents unidentifiedELDEvents = (UnidentifiedELDEvents) this.target;
                unidentifiedELDEvents.getClass();
                EobrDataSource dataSource = ((EobrService) SessionState.getInstance().eobrService).getDataSource();
                boolean isFlagB = SessionState.getInstance().isYardMoveEnabled();
                boolean isFlagA = SessionState.getInstance().isPersonalConveyanceEnabled();
                ((EldDataSender) dataSource).sendData(isFlagB, isFlagA);
                unidentifiedELDEvents.refreshView();
                return;
            case 2:
                MessageDetailsFrag messageDetailsFrag = (MessageDetailsFrag) this.target;
                messageDetailsFrag.resetReply();
                return;
            default:
                AlertDialogFrag alertDialogFrag = (AlertDialogFrag) this.target;
                alertDialogFrag.getClass();
                // The positive-button event is posted on every click, even when no callback is
                // set.
                EventBus.getDefault().post(AlertDialogEvent.PositiveButtonClicked);
                AlertDialogFrag.AlertDialogCallback alertDialogCallback = alertDialogFrag.callback;
                if (alertDialogCallback != null) {
                    String str = alertDialogFrag.dataId;
                    EDVIRInspectionCertifyActivity eDVIRInspectionCertifyActivity = ((EDVIRInspectionCertifyActivity.DefectDialogListener) alertDialogCallback).activity;
                    // Searches the inspection's defects in order for the one whose id matches the
                    // alert's dataId. If none matches, the loop ends with null and nothing
                    // changes.
                    Iterator<UnitInspectionDefect> it = eDVIRInspectionCertifyActivity.viewModel.inspection.getDefectArrayList().iterator();
                    UnitInspectionDefect unitInspectionDefect;
                    do {
                        if (!it.hasNext()) {
                            unitInspectionDefect = null;
                            break;
                        }
                        unitInspectionDefect = it.next();
                    } while (!unitInspectionDefect.getDvirDefectId().equals(str));
                    if (unitInspectionDefect != null) {
                        // Toggles the defect's status: a NOTRESOLVED defect becomes PENDING, and
                        // any other status goes back to NOTRESOLVED.
                        if (unitInspectionDefect.getResolvedStatus() != DefectStatus.NOTRESOLVED) {
                            unitInspectionDefect.setResolvedStatus(DefectStatus.NOTRESOLVED);
                        } else {
                            unitInspectionDefect.setResolvedStatus(DefectStatus.PENDING);
                        }
                        // The certify button, list and review progress are refreshed only after
                        // the status change, so they show the new state.
                        eDVIRInspectionCertifyActivity.updateCertifyButton();
                        eDVIRInspectionCertifyActivity.defectAdapter.notifyDataSetChanged();
                        eDVIRInspectionCertifyActivity.updateReviewProgress();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public MultiActionDialogListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }
}
