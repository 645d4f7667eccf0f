/*
 * Connectivity callbacks for the logout screen. Both connected and retry start a new LogoutTask,
 * with true when connected and false on retry. Exit only validates the form again, and getActivity
 * returns the logout screen itself.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.ConnectivityCheckTask;

public final class LogoutCallbacks implements ConnectivityCheckTask.ConnectivityCallback {
    public final Logout logout;

    public LogoutCallbacks(Logout logout) {
        this.logout = logout;
    }

    @Override
    public void onConnected() {
        new Logout.LogoutTask(this.logout, true).execute(new Void[0]);
    }

    @Override
    public void onExit() {
        this.logout.validateForm();
    }

    @Override
    public void onRetry() {
        Logout logout = this.logout;
        new Logout.LogoutTask(logout, false).execute(new Void[0]);
    }

    @Override
    public BaseActivity getActivity() {
        return this.logout;
    }
}
