/*
 * Dispatches a navigation or cancel click to one of ten actions, chosen by a kind fixed at
 * construction. Each case casts the target to the type its kind expects. Kinds 0 to 8 have their
 * own cases, and any other value runs the updater cancel action.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.view.View;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.ChangeRulesetFrag;
import com.milafen.kmb.fragments.FuelPurchaseReceiptFrag;
import com.milafen.kmb.fragments.MessagesFrag;
import com.milafen.kmb.fragments.RoadsideInspectionFrag;
import com.milafen.kmb.fragments.TeamDriverAddDriverFrag;
import com.milafen.kmb.fragments.UpdaterFrag;
import com.milafen.kmb.share.ActualLocationHelper;

public final class NavigationClickListener2 implements View.OnClickListener {
	public final int kind;
	public final Object target;
	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				Login login = (Login)target;
	            Intent intent = new Intent(login, Eula.class);
	            // The EULA activity is started with startedFromLogin set to true.
	            intent.putExtra("startedFromLogin", true);
	            login.startActivity(intent);
			break;
			case 1:
				MissingLogs missingLogs = (MissingLogs)target;
	            missingLogs.onContinue();
			break;
			case 2:
				SelectDutyStatus selectDutyStatus = (SelectDutyStatus)target;
		        // When the helper reference yields null, no location is requested and the click
		        // does nothing.
		        ActualLocationHelper helper = selectDutyStatus.viewRef.get();
		        if (helper != null) {
		            helper.requestLocation(new DutyStatusLocationCallback(selectDutyStatus));
		        }
		        break;
			case 3:
				((AdminFrag)target).actions.handleLogSubmissionClick();
			break;
			case 4:
				((ChangeRulesetFrag)target).actions.handleRulesetCancelClick();
			break;
			case 5:
				((FuelPurchaseReceiptFrag)target).listener.onCancel();
			break;
			case 6:
				((MessagesFrag)target).host.onMessagesEmpty();
			break;
			case 7:
				((listeners.RoadsideInspectionNavigationListener) ((RoadsideInspectionFrag)target).getActivity()).handleBack();
			break;
			case 8:
				((TeamDriverAddDriverFrag)target).listener.onFinishClicked();
			break;
			default:
				((UpdaterFrag)target).updateListener.handleCancelClick();
		}

	}

	public NavigationClickListener2(Object target,int kind) {
		this.kind = kind;
		this.target = target;
	}
}
