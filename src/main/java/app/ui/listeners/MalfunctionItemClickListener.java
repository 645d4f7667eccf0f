/*
 * Opens a detail view for a tapped diagnostics row through the fragment's controller, choosing by
 * the item's runtime class. MalfunctionItem rows show their malfunction, and MalfunctionEntry rows
 * show their diagnostic.
 */
package app.ui.listeners;

import android.view.View;

import com.milafen.kmb.fragments.AdminMalfunctionAndDataDiagnosticFrag;

public final class MalfunctionItemClickListener implements View.OnClickListener
{
    public final AdminMalfunctionAndDataDiagnosticFrag.DiagnosticHolder holder;
    public final AdminMalfunctionAndDataDiagnosticFrag.DiagnosticItem item;

    public MalfunctionItemClickListener(AdminMalfunctionAndDataDiagnosticFrag.DiagnosticHolder holder, AdminMalfunctionAndDataDiagnosticFrag.DiagnosticItem item)
    {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v)
    {
        AdminMalfunctionAndDataDiagnosticFrag.DiagnosticHolder adapter = this.holder;
        AdminMalfunctionAndDataDiagnosticFrag frag = adapter.outer;

        // The item is widened to Object so that the instanceof checks below can pick the subtype.
        Object item = this.item;

        // An item of neither class falls through both branches, and the click does nothing.
        if (item instanceof AdminMalfunctionAndDataDiagnosticFrag.MalfunctionItem)
        {
            AdminMalfunctionAndDataDiagnosticFrag.MalfunctionItem castedItem = ((AdminMalfunctionAndDataDiagnosticFrag.MalfunctionItem) item);
            frag.controller.showMalfunction(castedItem.malfunction);
        }
        else if (item instanceof AdminMalfunctionAndDataDiagnosticFrag.MalfunctionEntry)
        {
            AdminMalfunctionAndDataDiagnosticFrag.MalfunctionEntry castedItem = ((AdminMalfunctionAndDataDiagnosticFrag.MalfunctionEntry) item);
            frag.controller.showDiagnostic(castedItem.diagnostic);
        }
    }
}
