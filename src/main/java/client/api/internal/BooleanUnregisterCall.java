/*
 * Unregistration call that completes a Boolean task. It looks up the client's registration in the
 * ClientManager by listener key. If one is found, it removes it, hands the client instance and
 * completion source to the owner's unregister function, and clears the listener reference. If none
 * is found, it completes the task with false itself.
 */
package client.api.internal;

import com.google.android.gms.common.Feature;

import api.ApiDescriptor.ClientInstance;
import tasks.CompletableTask;
import tasks.CompletionSource;

public final class BooleanUnregisterCall extends RegisterCall<Boolean> {
    public final ListenerRef.Key<?> clientKey;

    @Override
    public final boolean isAvailable(ClientManager<?> clientManager) {
        // A key with no registration counts as unavailable.
        ClientRegistration clientRegistration = (ClientRegistration) clientManager.registrations.get(this.clientKey);
        if (clientRegistration == null) {
            return false;
        }
        return clientRegistration.registration.available;
    }

    @Override
    public final Feature[] getAvailableFeatures(ClientManager<?> clientManager) {
        // Null, not an empty array, signals that no registration exists for this key.
        ClientRegistration clientRegistration = (ClientRegistration) clientManager.registrations.get(this.clientKey);
        if (clientRegistration == null) {
            return null;
        }
        return clientRegistration.registration.features;
    }

    @Override
    public final void unregister(ClientManager<?> clientManager) {
        // The entry is removed before the unregister function runs, so a second call with the same
        // key finds nothing and completes its task with false.
        ClientRegistration clientRegistration = (ClientRegistration) clientManager.registrations.remove(this.clientKey);
        if (clientRegistration != null) {
            ListenerUnregistration unregistration = (ListenerUnregistration) clientRegistration.unregisterMethod;
            ClientInstance clientInstance = clientManager.clientInstance;
            CompletionSource<Boolean> completionSource = this.completionSource;
            unregistration.owner.unregisterFunction.accept(clientInstance, completionSource);
            ListenerRef listenerRef = clientRegistration.registration.listenerRef;
            // Clearing the listener and key drops the reference's hold on the listener after
            // unregistration.
            listenerRef.listener = null;
            listenerRef.key = null;
            return;
        }
        Boolean bool = Boolean.FALSE;
        CompletableTask<Boolean> task = this.completionSource.task;
        // The lock makes the completion check and the result write atomic; a task completed
        // already is left unchanged.
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.result = bool;
        }
        // Listeners are dispatched after the lock is released, so their callbacks never run while
        // the task lock is held.
        task.listeners.dispatch(task);
    }

    public BooleanUnregisterCall(ListenerRef.Key<?> clientKey, CompletionSource<Boolean> completionSource) {
        // Passes 4 and the completion source to the RegisterCall constructor.
        super(4, completionSource);
        this.clientKey = clientKey;
    }

    @Override
    public final void notifyListener(SslSocketHolder sslSocketSession, boolean z) {
    }
}
