/*
 * Runnable that, when run, posts the stored notification under the stored id through the service's
 * t0 field.
 */
package work.foreground;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ForegroundNotifier implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;
    /**
     * Passed unchanged to notify together with the id.
     */
    public final Notification notification;

    public ForegroundNotifier(SystemForegroundService service, int i, Notification notification) {
        this.service = service;
        this.notificationId = i;
        this.notification = notification;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.service.t0.notify(this.notificationId, this.notification);
    }
}
