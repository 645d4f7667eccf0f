/*
 * Dispatches a button click to one of ten actions, chosen by a kind fixed at construction. Each
 * case casts the target to the type its kind requires. Kinds 0 to 8 have their own cases, and any
 * other value runs trip info validation.
 */
package com.milafen.kmb;

import android.view.View;
import android.widget.Toast;

import app.state.SessionState;

import com.milafen.kmb.fragments.AdditionalHoursFrag;
import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.ConsoleDumpFrag;
import com.milafen.kmb.fragments.EobrConfigFrag;
import com.milafen.kmb.fragments.TripInfoFrag;
import com.milafen.kmbui.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ButtonClickListener implements View.OnClickListener {
	public final int kind;
	public final Object target;
	@Override
	public final void onClick(View v) {
		switch(kind) {
			case 0:
				AdminResetEld resetEld = (AdminResetEld)target;
                // can't fire two of these at the same time
                resetEld.binding.button.setEnabled(false);
                Toast.makeText(resetEld.getApplicationContext(), resetEld.getString(R.string.attempting_factory_reset), Toast.LENGTH_LONG).show();
                // The reset runs on its own single-thread executor, off the UI thread. Calling
                // shutdown right after execute lets the queued task finish and then lets the
                // thread end.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new ActionRunnable(resetEld, 0));
                executor.shutdown();
                break;
			case 1:
				Logout logout = (Logout)target;
                logout.validateForm();
				break;
			case 2:
				RodsBorder rodsBorder = (RodsBorder)target;
                rodsBorder.finish();
				break;
			case 3:
				RodsNewStatus rodsNewStatus = (RodsNewStatus)target;
				if (rodsNewStatus.views.rnsChkUtilizeNonRegDriving.isChecked()) {
					// Annotation changes apply only when non-regulated driving is checked and
					// annotations are not suppressed. In that case the optional annotation is
					// shown, the annotation layout is hidden, and the yard move, hi-rail and
					// personal conveyance boxes are cleared.
					if(SessionState.getInstance().isAnnotationSuppressed()==false)
					{
			            rodsNewStatus.showOptionalAnnotation();
						rodsNewStatus.views.rnsLinearLayoutAnnotation.setVisibility(View.GONE);
		                rodsNewStatus.views.rnsChkauthorizeyardmove.setChecked(false);
		                rodsNewStatus.views.rnsUtilizehyrailfunctionality.setChecked(false); 
		                rodsNewStatus.views.rnsChkauthorizepersonalconveyance.setChecked(false);
					}
                    
                }
				break;
			case 4:
				((AdditionalHoursFrag)target).handleButtonClick(((AdditionalHoursFrag)target).endOfShiftButton);
			break;
			case 5:
				((AdminFrag)target).actions.handleConsoleDumpClick();
			break;
			case 6:
				((AdminLogSubmissionFrag)target).adminLogActions.resetEventDataSubmissions();
			break;
			case 7:
				((ConsoleDumpFrag)target).listener.validateAndDump();
			break;
			case 8:
				((EobrConfigFrag)target).configActions.startSaveTask();
			break;
			default:
				((TripInfoFrag)target).controller.validateTripInfo();
			
		}
	}
	public ButtonClickListener(Object target,int kind) {
		this.kind = kind;
		this.target = target;
	}
}
