/*
 * Runnable that calls disconnect on the held client manager when run, so a disconnect can be
 * queued.
 */
package client.api.internal;

public final class ClientDisconnectTask implements Runnable {
    public final ClientManager client;

    public ClientDisconnectTask(ClientManager clientManager) {
        this.client = clientManager;
    }

    @Override
    public final void run() {
        this.client.disconnect();
    }
}
