/*
 * AsyncTask base that holds its lifecycle owner through a weak reference. It forwards the start
 * and result callbacks only while that owner is at least STARTED and the task is not cancelled.
 * Subclasses override onStart and implement onResult, while the final AsyncTask hooks do the
 * gating. If the owner has been collected or has stopped, the callback is dropped.
 */
package com.milafen.kmb.share;

import android.os.AsyncTask;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.lang.ref.WeakReference;

public abstract class LifecycleAsyncTask<LifecycleOwnerType extends LifecycleOwner, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public WeakReference<LifecycleOwnerType> ownerRef;

    public LifecycleAsyncTask(LifecycleOwnerType owner) {
        ownerRef = new WeakReference(owner);
    }

    public final LifecycleOwnerType getOwner() {
        return ownerRef.get();
    }

    public void onStart(LifecycleOwnerType owner) {
    }

    public abstract void onResult(LifecycleOwnerType owner, Result result);

    public final boolean isOwnerStarted() {
        LifecycleOwner owner = ownerRef.get();
        // Casts the owner's Lifecycle to LifecycleRegistry, so an owner backed by another
        // Lifecycle implementation throws ClassCastException here.
        return owner != null && ((LifecycleRegistry) owner.getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    @Override
    public final void onPreExecute() {
        if (isOwnerStarted() && !isCancelled()) {
            onStart(ownerRef.get());
        }
    }

    @Override
    public final void onPostExecute(Result result) {
        if (isOwnerStarted() && !isCancelled()) {
            onResult(getOwner(), result);
        }
    }

    @Override
    public final void onCancelled() {
        if (isOwnerStarted()) {
            LifecycleOwner owner = ownerRef.get();
        }
    }

    @Override
    @SafeVarargs
    public final void onProgressUpdate(Progress... values) {
        if (isOwnerStarted() && !isCancelled()) {
            LifecycleOwner owner = ownerRef.get();
        }
    }
}
