/*
 * Opens a certify screen for the tapped inspection of the selected unit, passing only its
 * inspection id. It waits for the result under request code 2, which differs from the 1 used by
 * EdvirCreateDialogClickListener.
 */
package app.ui.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.state.SessionState;

import com.milafen.kmb.DVIRDeferredInspectionCertifyActivity;
import com.milafen.kmb.EDVIRInspectionCertifyActivity;
import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbui.R;

public final class EdvirInspectionItemClickListener implements AdapterView.OnItemClickListener
{
    public final EDVIRInspectionListFrag fragment;

    public EdvirInspectionItemClickListener(EDVIRInspectionListFrag fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final EDVIRInspectionListFrag frag = this.fragment;
        // position indexes the unit's inspection list directly, so the adapter must show that list
        // in the same order. An out-of-range position throws.
        UnitInspection inspectionHeader = frag.viewModel.selectedUnit.getUnitInspections().get(position);

        Bundle args = new Bundle();
        args.putString(frag.getString(R.string.edvir_extra_inspection_id), inspectionHeader.getInspectionId());

        Class<?> targetActivity;
        // The trip cache's deferredDvir flag chooses the deferred certify activity, and the
        // standard certify activity is used otherwise.
        if (SessionState.getInstance().getTripCache().deferredDvir)
        {
            targetActivity = DVIRDeferredInspectionCertifyActivity.class;
        }
        else
        {
            targetActivity = EDVIRInspectionCertifyActivity.class;
        }

        Intent intent = new Intent(frag.getActivity(), targetActivity);
        intent.putExtras(args);
        frag.startActivityForResult(intent, 2);
    }
}
