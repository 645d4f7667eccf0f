/*
 * Starts the inspection creation activity for the unit selected in the list fragment's view model,
 * passing the unit id, template type id and code as extras. The dialog button index picks the
 * inspection type extra, and the result returns to the fragment under request code 1.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.milafen.kmb.EDVIRInspectionCreateActivity;
import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmbui.R;

public final class EdvirCreateDialogClickListener implements DialogInterface.OnClickListener
{
    public final EDVIRInspectionListFrag fragment;

    public EdvirCreateDialogClickListener(EDVIRInspectionListFrag frag)
    {
        fragment = frag;
    }

    @Override
    public void onClick(DialogInterface di, int i)
    {
        final EDVIRInspectionListFrag frag = this.fragment;

        Bundle args = new Bundle();
        // The unit id key is read from a string resource, while the other two keys are literal
        // strings.
        args.putString(frag.getString(R.string.edvir_extra_unit_id), frag.viewModel.selectedUnit.getUnitId());
        args.putString("templateTypeId", frag.viewModel.selectedUnit.getTypeId());
        args.putString("code", frag.viewModel.selectedUnit.getCode());

        // Index 0 maps to type 1 and index 1 to type 2, and any other index leaves the type extra
        // out of the bundle.
        if (i == 0)
        {
            args.putInt(frag.getString(R.string.edvir_extra_inspection_type), 1);
        }
        else if (i == 1)
        {
            args.putInt(frag.getString(R.string.edvir_extra_inspection_type), 2);
        }

        Intent intent = new Intent(frag.getActivity(), EDVIRInspectionCreateActivity.class);
        intent.putExtras(args);
        frag.startActivityForResult(intent, 1);
    }
}
