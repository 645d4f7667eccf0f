/*
 * Runnable that, when run, takes the client instance from the holder's client manager and tells it
 * to disconnect, with a message naming its class.
 */
package client.api.internal;

import api.ApiDescriptor.ClientInstance;

public final class SignOutNotifier implements Runnable {
    public final ClientHolder holder;

    @Override
    public final void run() {
        ClientHolder clientHolder = this.holder;
        ClientInstance clientInstance = clientHolder.client.clientInstance;
        // For an instance of class a.B the message reads "a.B disconnecting because it was signed
        // out."
        clientInstance.disconnect(clientInstance.getClass().getName().concat(" disconnecting because it was signed out."));
    }

    public SignOutNotifier(ClientHolder clientHolder) {
        this.holder = clientHolder;
    }
}
