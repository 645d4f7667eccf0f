/*
 * Runnable that shows a driver name on the reassign fragment. When that name is empty, it also
 * clears the activity's in-progress flag and calls its reassign-finished handler.
 */
package com.milafen.kmb;

public final class TeamDriverReassignRunnable implements Runnable {
    public final EldEventTeamDriverReassign activity;
    public final String driverName;

    public TeamDriverReassignRunnable(EldEventTeamDriverReassign eldEventTeamDriverReassign, String str) {
        this.activity = eldEventTeamDriverReassign;
        this.driverName = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.reassignFrag.setDriverName(this.driverName);
        if (this.driverName.isEmpty()) {
            this.activity.inProgress = false;
            this.activity.onReassignFinished();
        }
    }
}
