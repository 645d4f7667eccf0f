/*
 * Dispatches a click to one of eleven screen actions, chosen by an integer kind that is fixed at
 * construction along with the target object. Each case casts the target to the type that its kind
 * expects, so the caller must pair each kind with a matching target or the cast throws
 * ClassCastException. Kinds 0 to 9 have their own cases, and any other value falls to the updater
 * action.
 */
package com.milafen.kmb;

import android.view.View;
import android.widget.CheckBox;

import core.CheckableItem;
import events.UnidentifiedEventRow;
import app.state.SessionState;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.ChangeRulesetFrag;
import com.milafen.kmb.fragments.DeferralEditFrag;
import com.milafen.kmb.fragments.FuelPurchaseReceiptFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferMethodFrag;
import com.milafen.kmb.fragments.TeamDriverAddDriverFrag;
import com.milafen.kmb.fragments.UpdaterFrag;

public final class ActionClickListener2 implements View.OnClickListener {
	/**
	 * Selects the branch in onClick; values outside 0 to 9 run the default UpdaterFrag action.
	 */
	public final int kind;
	public final Object target;
	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				Login login = (Login)target;
                // Shared-device mode is recorded in the session before the mode dialog closes and
                // login continues.
                SessionState.getInstance().deviceMode = SessionState.DeviceMode.SHAREDDEVICE;
                login.deviceModeDialog.dismiss();
                login.continueLogin();
			break;
			case 1:
				MissingLogs missingLogs = (MissingLogs)target;
                missingLogs.navigateNext();
			break;
			case 2:
				RptGridImage rptGridImage = (RptGridImage)target;
                // Moves the grid selector back one position and redraws it, so position 3 becomes
                // 2. At position 0 the click does nothing.
                int iGridImage = rptGridImage.gridSelector.getSelectedItemPosition();
                if (iGridImage > 0) {
                	rptGridImage.gridSelector.setSelection(iGridImage - 1);
                    rptGridImage.showSelectedGrid();
                }
			break;
			case 3:
				UnidentifiedELDEvents.EventListAdapter adapter = (UnidentifiedELDEvents.EventListAdapter)target;
				CheckBox box = (CheckBox)v;
				// The CheckableItem tag on the checkbox links it to its event row, and its checked
				// flag is kept in step with the box.
				CheckableItem tag = (CheckableItem)box.getTag();
				UnidentifiedEventRow row = (UnidentifiedEventRow)tag.item;
				tag.checked = box.isChecked();
				// Selected events are tracked by their primary key
				if (box.isChecked()) {
					adapter.selectedKeys.add(String.valueOf(row.eldEvent.getPrimaryKey()));
				} else {
					adapter.selectedKeys.remove(String.valueOf(row.eldEvent.getPrimaryKey()));
				}
				// The action button is enabled only while at least one key is selected, so
				// unchecking the last event disables it.
				adapter.actionButton.setEnabled(adapter.selectedKeys.size() > 0);
			break;
			case 4:
				((AdminFrag)target).actions.handleResetEldClick();
			break;
			case 5:
				((ChangeRulesetFrag)target).actions.handleRulesetOkClick();
			break;
			case 6:
				((DeferralEditFrag)target).cancelActions.handleCancelClick();
			break;
			case 7:
				((FuelPurchaseReceiptFrag)target).listener.submitReceipt();
			break;
			case 8:
				RoadsideInspectionDataTransferMethodFrag frag = (RoadsideInspectionDataTransferMethodFrag)target;
		        // Hands the fragment's transfer helper and the investigation code text, read at
		        // click time, to the transfer action.
		        frag.actions4.onTransferRequested(frag.transferHelper, frag.investigationCodeText.getText().toString());
			break;
			case 9:
				((TeamDriverAddDriverFrag)target).listener.validateAndStart();
			break;
			default:
				((UpdaterFrag)target).updateListener.handleUpdateClick();
		}
	}
	/**
	 * Arguments come in the order target then kind.
	 */
	public ActionClickListener2(Object target,int kind) {
		
		this.kind = kind;
		this.target = target;
	}
}
