/*
 * Routes a click to one of several behaviours, chosen by the action code given at construction,
 * and casts the target to the type that code expects. Codes 0 to 8 have their own case, and any
 * other code treats the target as a RodsEntryFrag. A target of the wrong type for its code fails
 * only when the view is clicked.
 */
package com.milafen.kmb;

import android.view.View;

import com.milafen.kmb.fragments.AdditionalHoursEditFrag;
import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.ConsoleDumpFrag;
import com.milafen.kmb.fragments.EmployeeRulesFrag;
import com.milafen.kmb.fragments.MalfunctionReportToFleetAdminFrag;
import com.milafen.kmb.fragments.RodsEntryFrag;
import com.milafen.kmbui.R;

public final class ViewClickHandler2 implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
	    // Codes and target types: 0 Logout, 1 RodsBorder, 2 RodsNewStatus, 3
	    // AdditionalHoursEditFrag, 4 AdminFrag, 5 AdminLogSubmissionFrag, 6 ConsoleDumpFrag, 7
	    // EmployeeRulesFrag, 8 MalfunctionReportToFleetAdminFrag.
	    switch(this.action) {
	        case 0: {
				Logout lLogout = (Logout) this.target;
				lLogout.logout(false);
	            break;
	        }
	        case 1: {
	            RodsBorder rbRodsBorder = (RodsBorder) this.target;
	            rbRodsBorder.showTimePicker(rbRodsBorder.binding.btnTime);
	            break;
	        }
	        case 2: {
	            RodsNewStatus rsRodsNewStatus = (RodsNewStatus) this.target;
	            // During another duty status change, the personal conveyance box is unchecked
	            // again and a not-allowed message is shown.
	            if (rsRodsNewStatus.isOtherDutyStatusChange) {
					rsRodsNewStatus.views.rnsChkauthorizepersonalconveyance.setChecked(false);
					rsRodsNewStatus.showMessageDialog(rsRodsNewStatus, 0, rsRodsNewStatus.getString(R.string.personalconveyanceyardmovenotallowed), null);
				} else {
					// Checking personal conveyance clears the three other checkboxes below and
					// requires an annotation. Unchecking it makes the annotation optional, then
					// hides the annotation layout; the hide comes last, so the layout ends hidden.
					if (rsRodsNewStatus.views.rnsChkauthorizepersonalconveyance.isChecked()) {
						rsRodsNewStatus.views.rnsChkauthorizeyardmove.setChecked(false);
						rsRodsNewStatus.views.rnsUtilizehyrailfunctionality.setChecked(false);
						rsRodsNewStatus.views.rnsChkUtilizeNonRegDriving.setChecked(false);
						rsRodsNewStatus.showRequiredAnnotation();
					} else {
						rsRodsNewStatus.showOptionalAnnotation();
						rsRodsNewStatus.views.rnsLinearLayoutAnnotation.setVisibility(View.GONE);
					}
				}
	            break;
	        }
	        case 3: {
	            AdditionalHoursEditFrag aheAdditionalHoursEditFrag = (AdditionalHoursEditFrag) this.target;
	            aheAdditionalHoursEditFrag.showTimePicker(aheAdditionalHoursEditFrag.endTimeButton);
	            break;
	        }
	        case 4: {
	            AdminFrag faFrag = (AdminFrag) this.target;
	            faFrag.adminActions.handleCancelClick();
	            break;
	        }
			case 5: {
				AdminLogSubmissionFrag ls = (AdminLogSubmissionFrag) this.target;
				ls.adminLogActions.handleCancelClick();
				break;
			}
			case 6: {
	            ConsoleDumpFrag cdConsoleDumpFrag = (ConsoleDumpFrag) this.target;
	            cdConsoleDumpFrag.showDatePicker(cdConsoleDumpFrag.dateButton);
	            break;
	        }
	        case 7: {
	            EmployeeRulesFrag etEmployeeRulesFrag = (EmployeeRulesFrag) this.target;
	            etEmployeeRulesFrag.rulesActions.goToRodsEntry();
	            break;
	        }
	        case 8: {
	            MalfunctionReportToFleetAdminFrag mrFleetAdminFrag = (MalfunctionReportToFleetAdminFrag) this.target;
	            mrFleetAdminFrag.showTimePicker(mrFleetAdminFrag.timeNoticedButton);
	            break;
	        }
	        default: {
	            RodsEntryFrag reRodsEntryFrag = (RodsEntryFrag) this.target;
	            reRodsEntryFrag.navigationListener.onRoadsideInspection();
	            break;
	        }
	    }
	}

	public final int action;
	public final Object target;

	public ViewClickHandler2(Object target, int action)
	{
		this.action = action;
		this.target = target;
	}

}
