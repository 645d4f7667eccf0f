/*
 * Single View.OnClickListener shared by many screens, where actionId picks the handler and target
 * is cast to the class that case expects. Ids 0–8 each name a class, and any other id falls
 * through to the USB config fragment. Most cases only forward the click to a listener, presenter
 * or actions object held by the fragment. Case 0 validates a driving status save, and the default
 * case writes a framed command over USB and shows the reply.
 */
package com.milafen.kmb;

import android.view.View;

import com.milafen.kmb.fragments.AdminDataTransferStatusFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.AdminMalfunctionAndDataDiagnosticFrag;
import com.milafen.kmb.fragments.DailyPasswordFrag;
import com.milafen.kmb.fragments.FeatureToggleFrag;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferFrag;
import com.milafen.kmb.fragments.SwitchUserFrag;
import com.milafen.kmb.fragments.USBTetheredConfigFrag;

import java.io.UnsupportedEncodingException;

import app.rules.ComplianceType;
import app.state.SessionState;

public final class DispatchClickListener implements View.OnClickListener {
    public final int actionId;
    public final Object target;

    public DispatchClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(actionId) {
            case 0: {
                RodsNewStatus activity = (RodsNewStatus) target;
                // The checks run in order: a visible but invalid location shows the location error
                // first, a required authentication then asks for the password with request code
                // 101, and driving is saved only when both checks pass.
                if (activity.views.tvActualLocation.getVisibility() == View.VISIBLE && !activity.isLocationValid()) {
                    activity.showMinLocationError();
                } else if (activity.needsAuthentication()) {
                    activity.requestPasswordForResult(101);
                } else {
                    activity.saveDriving();
                }
                break;
            }
            case 1: {
                AdminDataTransferStatusFrag fragment = (AdminDataTransferStatusFrag) target;
                fragment.listener.runInBackground();
                break;
            }
            case 2: {
                AdminLogSubmissionFrag activity = (AdminLogSubmissionFrag) target;
                activity.adminLogActions.onRefreshClick();
                break;
            }
            case 3: {
                AdminMalfunctionAndDataDiagnosticFrag fragment = (AdminMalfunctionAndDataDiagnosticFrag) target;
                // Without a spinner, the presenter gets null instead of a selected ComplianceType.
                fragment.presenter.showDiagnostic(fragment.diagnosticSpinner != null ? (ComplianceType)fragment.diagnosticSpinner.getSelectedItem() : null);
                break;
            }
            case 4: {
                DailyPasswordFrag fragment = (DailyPasswordFrag) target;
                fragment.listener.openRodsEntry();
                break;
            }
            case 5: {
                FeatureToggleFrag fragment = (FeatureToggleFrag) target;
                fragment.listener.onCancelRequested();
                break;
            }
            case 6: {
                MessageDetailsFrag fragment = (MessageDetailsFrag) target;
                // Swaps the reply button group for the send group and focuses the reply field so
                // the user can type at once.
                fragment.replyGroup.setVisibility(View.GONE);
                fragment.sendGroup.setVisibility(View.VISIBLE);
                fragment.replyBodyEdit.setVisibility(View.VISIBLE);
                fragment.replyBodyEdit.requestFocus();
                break;
            }
            case 7: {
                RoadsideInspectionDataTransferFrag fragment = (RoadsideInspectionDataTransferFrag) target;
                fragment.actions3.goToInspection();
                break;
            }
            case 8: {
                SwitchUserFrag fragment = (SwitchUserFrag) target;
                // The pending switch flag is cleared before the switch is applied.
                SessionState.getInstance().userSwitchPending = false;
                fragment.listener.applyDriverSwitch();
                break;
            }
            default: {
                /*
                 * Send the command over USB and show the reply
                 */
                USBTetheredConfigFrag fragment = (USBTetheredConfigFrag) target;
                // Nothing is sent when the host activity has no usbService; getActivity() must
                // return a USBTetheredConfig, or the cast fails.
                if (((USBTetheredConfig) fragment.getActivity()).usbService != null) {
                    // The fixed command string's bytes are framed by StringHelpers.frameCommand
                    // before being written.
                    byte[] buffer = StringHelpers.frameCommand("0cffff00".getBytes());

                    ((USBTetheredConfig) fragment.getActivity()).usbService.writeBytes(buffer);

                    try {
                        // The reply is read right after the write on the same thread. A null reply
                        // appends nothing; otherwise the bytes are decoded as UTF-8 and appended
                        // to the fragment's output.
                        byte[] response = ((USBTetheredConfig) fragment.getActivity()).usbService.readBytes();
                        if (response != null) {
                            String s = new String(response, "UTF-8");
                            fragment.appendResponse(s);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }
    }
}
