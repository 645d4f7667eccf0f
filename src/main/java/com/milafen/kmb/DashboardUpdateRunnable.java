/*
 * Pushes one vehicle data sample into the dashboard fragment. It sets the dashboard's engine flag
 * from the rpm, stores the speed, and writes speed, odometer text, rpm and an engine state word to
 * their TextViews. Each label is looked up by id on first use and cached in a fragment field, so
 * later runs skip findViewById. The fragment's view must not be null when a label is first looked
 * up, and as it touches views it belongs on the UI thread.
 */
package com.milafen.kmb;

import android.widget.TextView;

import com.milafen.kmbui.R;

import app.eventlog.DutyContext;

public final class DashboardUpdateRunnable implements Runnable {
    public final Dashboard dashboard;
    public final DutyContext data;
    /**
     * Arrives already formatted and is shown as is, unlike speed and rpm, which are formatted
     * here.
     */
    public final String odometer;

    public DashboardUpdateRunnable(Dashboard dashboard, DutyContext data, String str) {
        this.dashboard = dashboard;
        this.data = data;
        this.odometer = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // the engine counts as running while the tachometer reads above zero
        this.dashboard.engineRunning = this.data.rpm > 0.0f;
        this.dashboard.dashboardFrag.currentSpeed = this.data.speedMph;
        if (this.dashboard.dashboardFrag.lblCurrentSpeed == null) {
            this.dashboard.dashboardFrag.lblCurrentSpeed = (TextView) this.dashboard.dashboardFrag.getView().findViewById(R.id.lblCurrentSpeedVal);
        }
        // Float.toString gives, for example, "55.0" for 55 mph, with no rounding or unit.
        this.dashboard.dashboardFrag.lblCurrentSpeed.setText(Float.toString(this.data.speedMph));
        if (this.dashboard.dashboardFrag.lblOdometer == null) {
            this.dashboard.dashboardFrag.lblOdometer = (TextView) this.dashboard.dashboardFrag.getView().findViewById(R.id.lblOdometerVal);
        }
        this.dashboard.dashboardFrag.lblOdometer.setText(this.odometer);
        if (this.dashboard.dashboardFrag.lblTachometer == null) {
            this.dashboard.dashboardFrag.lblTachometer = (TextView) this.dashboard.dashboardFrag.getView().findViewById(R.id.lblTachometerVal);
        }
        this.dashboard.dashboardFrag.lblTachometer.setText(Float.toString(this.data.rpm));
        if (this.dashboard.engineRunning) {
            if (this.dashboard.dashboardFrag.lblEngine == null) {
                this.dashboard.dashboardFrag.lblEngine = (TextView) this.dashboard.dashboardFrag.getView().findViewById(R.id.lblEngineVal);
            }
            this.dashboard.dashboardFrag.lblEngine.setText("running");
            return;
        }
        if (this.dashboard.dashboardFrag.lblEngine == null) {
            this.dashboard.dashboardFrag.lblEngine = (TextView) this.dashboard.dashboardFrag.getView().findViewById(R.id.lblEngineVal);
        }
        this.dashboard.dashboardFrag.lblEngine.setText("off");
    }
}
