/*
 * Runnable that, when run, calls cancel on the service's t0 field with the stored notification id.
 */
package work.foreground;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ForegroundCanceller implements Runnable {
    public final SystemForegroundService service;
    /**
     * Passed unchanged to cancel.
     */
    public final int notificationId;

    public ForegroundCanceller(SystemForegroundService service, int i) {
        this.service = service;
        this.notificationId = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.service.t0.cancel(this.notificationId);
    }
}
