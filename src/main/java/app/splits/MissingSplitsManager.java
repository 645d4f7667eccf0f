/*
 * Holds the context, runtime, component helper and a shared splits flag, and lists this app's
 * tasks through the activity manager.
 */
package app.splits;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import logging.Logger;

public final class MissingSplitsManager {

    public static final Logger LOG = new Logger("MissingSplitsManagerImpl");

    public final Context context;

    public final AppComponents componentsHelper;
    public final Runtime runtime;
    /**
     * Shared by reference, so a value stored through any holder of the same AtomicReference is
     * seen by all of them.
     */
    public final AtomicReference<Boolean> splitsState;

    public MissingSplitsManager(Context context, Runtime runtime,
                                         AppComponents componentsHelper,
                                         AtomicReference<Boolean> splitsState) {
        this.context = context;
        this.runtime = runtime;
        this.componentsHelper = componentsHelper;
        this.splitsState = splitsState;
    }

    /**
     * ActivityManager.getAppTasks exists from API 21, which is why this targets that level.
     */
    @TargetApi(21)
    public final List<ActivityManager.AppTask> getAppTasks2() {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask>
                tasks = activityManager.getAppTasks();
        // A null task list becomes an immutable empty list, so callers can iterate without a null
        // check.
        return (tasks != null) ? tasks : Collections.emptyList();
    }

}
