/*
 * Holds one client manager reference, which SignOutNotifier reads when it runs.
 */
package client.api.internal;

public final class ClientHolder {
    public final ClientManager client;

    public ClientHolder(ClientManager clientManager) {
        this.client = clientManager;
    }
}
