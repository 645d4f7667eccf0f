/*
 * Routes a click to one of several behaviours, chosen by the action code given at construction. It
 * acts on the target object, cast to the type that code expects. Codes 0 to 11 each have their own
 * case, and any other code, negative ones included, falls to the USB-tethered branch. A target of
 * the wrong type for its code throws ClassCastException only when the view is clicked.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.DateSelectorFrag;
import com.milafen.kmb.fragments.FeatureToggleFrag;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferMethodFrag;
import com.milafen.kmb.fragments.USBTetheredConfigFrag;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService;
import com.milafen.kmbui.R;
import app.logs.LogSession;
import app.logs.ValueHolder;
import app.peltevia.UnidentifiedEventReview;
import app.state.SessionState;

import java.util.Iterator;
import java.util.List;

public final class ClickDispatcher implements View.OnClickListener {

	@Override
	public final void onClick(View v) {

		// Codes and target types: 0 AdditionalHours, 1 CertifyLogs, 2
		// EDVIRInspectionPicturesActivity, 3 ExemptLogType, 4 RodsNewStatus, 5
		// UnidentifiedELDEvents, 6 AdminFrag, 7 AdminLogSubmissionFrag, 8 DateSelectorFrag, 9
		// FeatureToggleFrag, 10 MessageDetailsFrag, 11 RoadsideInspectionDataTransferMethodFrag,
		// anything else USBTetheredConfigFrag.
		switch(this.action) {
			case 0: {
				AdditionalHours adAdditionalHours = (AdditionalHours) this.target;
				// A click that arrives while busy is true is ignored. The index moves forward
				// before the refresh so loadCurrentEvent shows the next event; for example, index
				// 2 becomes 3.
				if(!adAdditionalHours.busy) {
					adAdditionalHours.busy = true;
					adAdditionalHours.viewModel.currentIndex++;
					adAdditionalHours.hideKeyboard();
					adAdditionalHours.updateNavButtons();
					adAdditionalHours.hideMessages();
					adAdditionalHours.loadCurrentEvent();
					adAdditionalHours.busy = false;
				}
				break;
			}
			case 1: {
				CertifyLogs csCertifyLogs = (CertifyLogs) this.target;
				csCertifyLogs.returnToWorkflow();
				break;
			}
			case 2: {
				EDVIRInspectionPicturesActivity addEDVIRInspectionPicturesActivity = (EDVIRInspectionPicturesActivity) this.target;
				AlertDialog.Builder adAlertDialogBuilder = new AlertDialog.Builder(addEDVIRInspectionPicturesActivity);
				// The picture options come from the array resource, and the picked row goes to
				// CaptureDialogClickListener with code 0.
				adAlertDialogBuilder.setItems(R.array.edvir_add_picture_options, new CaptureDialogClickListener(addEDVIRInspectionPicturesActivity, 0)).setCancelable(true);
				AlertDialog adAlertDialog = adAlertDialogBuilder.create();
				adAlertDialog.show();
				break;
			}
			case 3: {
				ExemptLogType edExemptLogType = (ExemptLogType) this.target;
				// The intent is stored on the activity and is fully filled in before
				// returnToPrevious is called.
				edExemptLogType.pendingIntent = new Intent(edExemptLogType, SelectDutyStatus.class);
				// The same resource string serves as both key and value.
				edExemptLogType.pendingIntent.putExtra(edExemptLogType.getString(R.string.extra_tripinfomsg), edExemptLogType.getString(R.string.extra_tripinfomsg));
				edExemptLogType.pendingIntent.putExtra(edExemptLogType.getString(R.string.extra_isloginprocess), edExemptLogType.viewModel.isLoginProcess);
				// Selection 1 passes the current user's cycle rule value as the exempt log type
				// and needs a current user. Any other selection passes 0.
				if(edExemptLogType.viewModel.selectedIndex == 1)
				{
					LogSession lsCurrentUser = SessionState.getInstance().getCurrentUser();
					edExemptLogType.pendingIntent.putExtra(edExemptLogType.getResources().getString(R.string.extra_exemptlogtype), lsCurrentUser.cycleRule.value);
				}
				else
				{
					edExemptLogType.pendingIntent.putExtra(edExemptLogType.getString(R.string.extra_exemptlogtype), 0);
				}
				edExemptLogType.returnToPrevious();
				break;
			}
			case 4: {
				RodsNewStatus rsRodsNewStatus = (RodsNewStatus) this.target;
				RodsNewStatus rnsRODSINSTANCE = RodsNewStatus.instance;
				// Request code 103 tags the password result. Without authentication the status
				// change starts at once.
				if (rsRodsNewStatus.needsAuthentication()) {
					rsRodsNewStatus.requestPasswordForResult(103);
				} else {
					rsRodsNewStatus.beginStatusChange();
				}
				break;
			}
			case 5: {
				UnidentifiedELDEvents ueUnidentifiedELDEvents = (UnidentifiedELDEvents) this.target;
				List<ValueHolder<UnidentifiedEventReview>> lUnidentifiedELDEvents = ueUnidentifiedELDEvents.reviewState.eventHolders;
				Iterator<ValueHolder<UnidentifiedEventReview>> itValuesHolder;
				if(lUnidentifiedELDEvents != null) {
					// Every holder's resolved flag is set to false before the save task starts. A
					// null list skips this, but the save still runs.
					for(itValuesHolder = lUnidentifiedELDEvents.iterator(); itValuesHolder.hasNext(); ) {
						ValueHolder<UnidentifiedEventReview> vhEvent = itValuesHolder.next();
						vhEvent.resolved = false;
					}
				}
				// The task is kept in taskHolder, and its message is the mark-as-reviewed string.
				ueUnidentifiedELDEvents.taskHolder.saveTask = new SaveTask(ueUnidentifiedELDEvents, ueUnidentifiedELDEvents.getString(R.string.uee_mark_as_reviewed));
				ueUnidentifiedELDEvents.taskHolder.saveTask.execute(new Void[0]);
				break;
			}
			case 6: {
				AdminFrag fAdminFrag = (AdminFrag) this.target;
				fAdminFrag.adminActions.handleOkClick();
				break;
			}
			case 7: {
				AdminLogSubmissionFrag ls = (AdminLogSubmissionFrag) this.target;
				ls.adminLogActions.resetEmployeeLogRevisionSubmissions();
				break;
			}
			case 8: {
				DateSelectorFrag dsDateSelectorFrag = (DateSelectorFrag) this.target;
				int iCurrentSelection = dsDateSelectorFrag.binding.dateSpinner.getSelectedItemPosition();
				// Moves one entry forward and never past the last. With 5 entries, position 2
				// becomes 3 and is reported, while position 4 does nothing.
				if (iCurrentSelection < dsDateSelectorFrag.binding.dateSpinner.getCount() -1) {
					dsDateSelectorFrag.binding.dateSpinner.setSelection(iCurrentSelection + 1);
					dsDateSelectorFrag.report(iCurrentSelection + 1);
				}
				break;
			}
			case 9: {
				FeatureToggleFrag ftFeatureToggleFrag = (FeatureToggleFrag) this.target;
				ftFeatureToggleFrag.listener.onSaveRequested();
				break;
			}
			case 10: {
				MessageDetailsFrag mdMessageDetailsFrag = (MessageDetailsFrag) this.target;
				// With reply text the user must confirm: Yes hands the fragment to
				// MultiActionDialogListener with code 2, and No only closes the dialog. A null
				// context means nothing happens. Without reply text the reply is reset at once.
				if(mdMessageDetailsFrag.hasReplyText()) {
					Context context = mdMessageDetailsFrag.getContext();
					if(context != null) {
						androidx.appcompat.app.AlertDialog.Builder cancelABRString = new androidx.appcompat.app.AlertDialog.Builder(context);
						cancelABRString.setMessage(R.string.msg_confirm_reply_cancel);
						cancelABRString.setPositiveButton(R.string.btnyes, new MultiActionDialogListener(mdMessageDetailsFrag, 2));
						cancelABRString.setNegativeButton(R.string.btnno, null);
						cancelABRString.create().show();
					}
				} else {
					mdMessageDetailsFrag.resetReply();
				}
				break;
			}
			case 11: {
				RoadsideInspectionDataTransferMethodFrag agRoadsideInspectionDataTransferMethodFrag = (RoadsideInspectionDataTransferMethodFrag) this.target;
				agRoadsideInspectionDataTransferMethodFrag.actions4.onTransferCancelled();
				break;
			}
			default: {
				USBTetheredConfigFrag cFrag = (USBTetheredConfigFrag) this.target;
				// The hosting activity must be a USBTetheredConfig.
				Activity acUSBTetheredConfigFrag = cFrag.getActivity();
				USBTetheredConfig cConfig = (USBTetheredConfig) acUSBTetheredConfigFrag;
				PackageManager pmUSBTetheredConfig = cConfig.getPackageManager();
				// Without USB accessory support the device details are logged and no connection is
				// tried. With support, connectDevice runs only while the service reports itself
				// running.
				boolean bAccSupported = pmUSBTetheredConfig.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);
				if (!bAccSupported) {
					String sMessage = String.format("USB accessories not supported on this device, unable to interface with Selralin device. Device info: \nOS Version: %s\nSDK Version: %d\nBrand: %s\nModel: %s\n",
							Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.BRAND, Build.MODEL);
					ErrorLogger.logMessage(sMessage, false);
				}
				if (bAccSupported)
				{
					USBTetheredService utsService = cConfig.usbService;
					if (utsService.serviceRunning) {
						utsService.connectDevice();
					}
				}
				break;
			}
		}
	}

    public final int action;
    public final Object target;

    public ClickDispatcher(Object target, int action)
    {
        this.action = action;
        this.target = target;
    }
}
