/*
 * Applies a follow-up step to an activity, chosen by kind. It either refreshes the ELD reset
 * screen, shows a team-driver reassignment failure message, or marks the ELD reader online and
 * starts a save task. Each case casts the activity, so it must be the type its kind expects.
 */
package com.milafen.kmb;

import app.eld.EobrReader;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

public final class ActivityTaskRunnable implements Runnable {


	public final BaseActivity activity;
	public final int kind;
	public ActivityTaskRunnable(BaseActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch(kind) {
			case 0:
				AdminResetEld adminResetEld = ((AdminResetEld)activity);
	            adminResetEld.binding.label.setText(adminResetEld.resetErrorMessage);
	            // While a reset is flagged in progress, the button is re-enabled and rewired to
	            // ButtonClickListener kind 0, which starts the reset. Otherwise the button stays
	            // disabled.
	            if (adminResetEld.resetInProgress) {
	            	adminResetEld.binding.button.setEnabled(true);
	            	adminResetEld.binding.button.setOnClickListener(new ButtonClickListener(adminResetEld, 0));
	            }
	            else {
	            	adminResetEld.binding.button.setEnabled(false);
	            }
            break;
			case 1:
				EldEventTeamDriverReassign reassign = (EldEventTeamDriverReassign)activity;
				reassign.showMessageDialog(reassign,
						reassign.getResources().getString(R.string.msg_reassignmentfailureconsecutivedriving));
			break;
			default:
				EobrConfig eobrConfig = (EobrConfig)activity;
				// The reader is set online with an empty detail string before a new save task is
				// stored in the task holder and started.
				EobrReader.getInstance().setConnectionState(EobrReader.ConnectionState.ONLINE, "");
				eobrConfig.taskHolder.saveTask = new SaveTask(eobrConfig);
				eobrConfig.taskHolder.saveTask.execute();
		}
	}

}
