/*
 * Dispatches a click to one admin, configuration or trip action picked by the action code given at
 * construction. Codes 0 to 5 each name a fragment class and a method on its listener or
 * controller, and every other code falls through to ViewTripInfoFrag. The fragment has to be the
 * class its code expects, or the cast throws ClassCastException.
 */
package app.ui.listeners;

import android.view.View;

import com.milafen.kmb.fragments.AdminDataTransferStatusFrag;
import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.ConsoleDumpFrag;
import com.milafen.kmb.fragments.EobrConfigFrag;
import com.milafen.kmb.fragments.TripInfoFrag;
import com.milafen.kmb.fragments.ViewTripInfoFrag;
import com.milafen.kmb.share.BaseFragment;

public final class FragmentClickListener implements View.OnClickListener {

    public final int action;
    public final BaseFragment fragment;

    public FragmentClickListener(BaseFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int currentAction = this.action;
        BaseFragment currentFragment = this.fragment;
        // 0 clears data-transfer status, 1 shows the next admin screen, 2 submits the log, 3
        // confirms the console dump, 4 calls saveConfig and 5 validates trip info; e.g. 7 or -1
        // shows trip info.
        switch (currentAction) {
            case 0:
                ((AdminDataTransferStatusFrag) currentFragment).listener.clearDataTransferStatus();
                break;
            case 1:
                ((AdminFrag) currentFragment).controller.showNextScreen();
                break;
            case 2:
                ((AdminLogSubmissionFrag) currentFragment).adminLogActions.submitLog();
                break;
            case 3:
                ((ConsoleDumpFrag) currentFragment).listener.onConfirm();
                break;
            case 4:
                ((EobrConfigFrag) currentFragment).controller.saveConfig();
                break;
            case 5:
                ((TripInfoFrag) currentFragment).controller.validateTripInfo();
                break;
            default:
                ((ViewTripInfoFrag) currentFragment).controller.showTripInfo();
                break;
        }
    }
}
