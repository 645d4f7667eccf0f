/*
 * Click listener that holds a target and a kind, so one class serves seven fragment and activity
 * buttons; each case casts target to the type it expects and calls one action on it or on a
 * listener it holds.
 */
package com.milafen.kmb;

import android.view.View;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.ChangePasswordFrag;
import com.milafen.kmb.fragments.DateSelectorFrag;
import com.milafen.kmb.fragments.FuelPurchaseEditFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferMethodFrag;
import com.milafen.kmb.fragments.TeamDriverAddDriverFrag;
import com.milafen.kmb.share.BaseFragment;

// Runs one of several click actions, chosen by kind.
public final class FragmentButtonClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 5 each have a case, and default takes every other value, so any unlisted
        // kind, negative ones included, casts target to TeamDriverAddDriverFrag.
        switch (this.kind) {
            case 0:
                ((EDVIRInspectionPicturesActivity) this.target).handleBackRequest();
                return;
            case 1:
                ((AdminFrag) this.target).adminActions.onSettingSelected();
                return;
            case 2:
                ((ChangePasswordFrag) this.target).listener.validateAndChange();
                return;
            case 3:
                ((DateSelectorFrag) this.target).onDateButtonClick();
                return;
            case 4:
                ((FuelPurchaseEditFrag) this.target).listener.submitFuelPurchase();
                return;
            case 5:
                BaseFragment fragment = (RoadsideInspectionDataTransferMethodFrag) this.target;
                // Opens RoadsideInspectionHelp through the fragment's navigateTo, with null as the
                // second argument.
                fragment.navigateTo(RoadsideInspectionHelp.class, null);
                return;
            default:
                ((TeamDriverAddDriverFrag) this.target).listener.updateExactTimeButton();
                return;
        }
    }

    /**
     * The constructor takes target then kind, the reverse of the field order.
     */
    public FragmentButtonClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
