/*
 * Runnable that opens the next screen from a RodsEntryBase. Kind 0 starts the video communication
 * activity with an action naming either a team driver switch or a new-user startup. Any other kind
 * opens CertifyLogs.
 */
package com.milafen.kmb;

import android.content.Intent;

import app.rules.DutyType;
import app.state.SessionState;

import java.util.concurrent.atomic.AtomicReference;

public final class RodsEntryLaunchRunnable implements Runnable {
    public final int kind;
    public final RodsEntryBase base;

    public RodsEntryLaunchRunnable(RodsEntryBase rodsEntryBase, int kind) {
        this.kind = kind;
        this.base = rodsEntryBase;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                RodsEntryBase rodsEntryBase = this.base;
                AtomicReference<DutyType> reference = RodsEntryBase.pendingEvent;
                // The application context only names the target class; the activity itself starts
                // the intent.
                Intent send = new Intent(rodsEntryBase.getApplicationContext(), (Class<?>) EncompassVideoCommunicationActivity.class);
                // The session flag picks the action: true sends signalkmbteamdriverswitch and
                // false sends signalkmbstartupnewuser.
                if (SessionState.getInstance().isTeamDriverSwitch) {
                    send.setAction("signalkmbteamdriverswitch");
                } else {
                    send.setAction("signalkmbstartupnewuser");
                }
                rodsEntryBase.startActivity(send);
                return;
            }
            default: {
                RodsEntryBase rodsEntryBase2 = this.base;
                AtomicReference<DutyType> reference = RodsEntryBase.pendingEvent;
                rodsEntryBase2.launchActivity(CertifyLogs.class);
                return;
            }
        }
    }
}
