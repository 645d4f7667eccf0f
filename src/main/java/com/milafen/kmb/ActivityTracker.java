/*
 * Counts started activities in SessionState and keeps a weak reference to whichever activity
 * resumed last. When the count drops back to zero on a stop, SessionState.initialized is cleared,
 * and the next resume sets it again. Only the start, stop and resume callbacks act; the others are
 * empty.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.state.SessionState;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // The count rises on start and falls on stop. Initialized goes false whenever it reaches
        // zero.
        Reference activityRef = SessionState.getInstance().activityRef;
        // The old reference is cleared before it is replaced, so anything still holding it gets
        // null instead of the previous activity.
        if (activityRef != null)
            activityRef.clear();//clear old activity reference
        SessionState.initialized = true;
        SessionState.getInstance().activityRef = new WeakReference<>(activity);//create new activity reference
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        SessionState.getInstance().activityCount++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        SessionState.getInstance().activityCount--;
        if (SessionState.getInstance().activityCount==0)
            SessionState.initialized = false;
    }

}
