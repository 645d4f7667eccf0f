/*
 * Any click on the dialog starts a new StartTask from the held AsyncTasks with no parameters;
 * which button was pressed is not checked.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmbapi.controller.utility.AsyncTasks;

public final class StartTaskClickListener implements DialogInterface.OnClickListener {

    public final AsyncTasks asyncTasks;

    public StartTaskClickListener(AsyncTasks asyncTasks) {
        this.asyncTasks = asyncTasks;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.asyncTasks.new StartTask().execute(new Void[0]);
    }
}
