/*
 * Shows the outcome of an ELD factory reset request on the AdminResetEld screen and is meant to
 * run on the UI thread.
 */
package com.milafen.kmb;

import android.widget.Toast;

import com.milafen.kmbui.R;

public final class FactoryResetResultRunnable implements Runnable {
    public final AdminResetEld activity;
    public final boolean success;

    public FactoryResetResultRunnable(AdminResetEld adminResetEld, boolean z) {
        this.activity = adminResetEld;
        this.success = z;
    }

    @Override
    public final void run() {
        AdminResetEld adminResetEld = this.activity;
        if (this.success) {
            adminResetEld.binding.label.setText(adminResetEld.getString(R.string.factory_reset_initiated));
        } else {
            // Toast duration 1 is Toast.LENGTH_LONG. A failure is reported only as a toast, and
            // the label keeps its text.
            Toast.makeText(adminResetEld.getApplicationContext(), adminResetEld.getString(R.string.factory_reset_failed), 1).show();
        }
    }
}
