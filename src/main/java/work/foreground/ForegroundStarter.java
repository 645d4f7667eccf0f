/*
 * Runnable that promotes the service to the foreground with the stored notification when run,
 * supplying the foreground service type only where the platform supports it.
 */
package work.foreground;

import android.app.Notification;
import android.os.Build;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ForegroundStarter implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;
    public final Notification notification;
    public final int foregroundServiceType;

    @Override // java.lang.Runnable
    public final void run() {
        // API level 29 added the startForeground overload that takes a service type; older levels
        // use the two-argument form and ignore foregroundServiceType.
        if (Build.VERSION.SDK_INT >= 29) {
            this.service.startForeground(this.notificationId, this.notification, this.foregroundServiceType);
        } else {
            this.service.startForeground(this.notificationId, this.notification);
        }
    }

    /**
     * The notification id and the foreground service type are passed unchanged to
     * startForeground.
     */
    public ForegroundStarter(SystemForegroundService service, int notificationId, Notification notification, int foregroundServiceType) {
        this.service = service;
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }
}
