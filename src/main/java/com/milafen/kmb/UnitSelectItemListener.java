/*
 * List click listener for the unit-selection screen. It returns the tapped Unit's id and code as
 * the unitId and unitCode extras and closes the activity.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmbapi.proxydata.Unit;

public final class UnitSelectItemListener implements AdapterView.OnItemClickListener {
    public final EDVIRInspectionSelectUnitActivity activity;

    public UnitSelectItemListener(EDVIRInspectionSelectUnitActivity eDVIRInspectionSelectUnitActivity) {
        this.activity = eDVIRInspectionSelectUnitActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the list view's adapter, whose items must all be Unit objects.
        Unit item = (Unit) this.activity.listView.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("unitId", item.getUnitId());
        intent.putExtra("unitCode", item.getCode());
        // -1 is Activity.RESULT_OK.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
