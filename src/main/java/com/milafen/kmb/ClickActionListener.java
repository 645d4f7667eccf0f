/*
 * Routes one view click by a mode set at construction. Mode 0 shows the stored argument as a
 * message dialog on a RodsNewStatus screen, and any other mode passes the argument as an event to
 * the malfunction report fragment's actions listener.
 */
package com.milafen.kmb;

import android.view.View;

import com.milafen.kmb.fragments.RptMalfunctionAndDataDiagnosticFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

public final class ClickActionListener implements View.OnClickListener {
    public final int NO_INSPECTION_REQUIRED;
    public final Object source;
    public final Object OFF_DUTY;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The source and argument must match the mode; a mismatched pair throws ClassCastException
        // only when the view is clicked.
        switch (this.NO_INSPECTION_REQUIRED) {
            case 0:
                BaseActivity activity = (RodsNewStatus) this.source;
                activity.showMessageDialog((String) this.OFF_DUTY);
                break;
            default:
                ((RptMalfunctionAndDataDiagnosticFrag) this.source).actionsListener.onEventSelected((EmployeeLogEldEvent) this.OFF_DUTY);
                break;
        }
    }

    public ClickActionListener(int mode, Object source, Object argument) {
        this.NO_INSPECTION_REQUIRED = mode;
        this.source = source;
        this.OFF_DUTY = argument;
    }
}
