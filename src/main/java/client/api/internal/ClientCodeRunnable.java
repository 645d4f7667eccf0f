/*
 * Runnable that forwards its stored integer code to the client manager's dispatchCode when run, so
 * the dispatch can be queued.
 */
package client.api.internal;

public final class ClientCodeRunnable implements Runnable {
    public final ClientManager client;
    public final int code;

    public ClientCodeRunnable(ClientManager clientManager, int i) {
        this.client = clientManager;
        this.code = i;
    }

    @Override
    public final void run() {
        this.client.dispatchCode(this.code);
    }
}
