/*
 * Shuts the running app down from an Activity in a fixed order: it logs the shutdown, attempts a
 * last ELD sync, releases the session singleton, clears notifications, tells the EOBR reader over
 * its Messenger, stops the USB service, pauses briefly, shuts down the sync executor, and then
 * finishes the task and kills its own process. Each failing step is logged and the sequence
 * carries on, so the process kill at the end is always reached.
 */
package app.device.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.NotificationHelper;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;
import com.milafen.kmbui.R;

import app.sync.SyncScheduler;
import app.eld.EobrReader;
import app.eld.mandate.EldSyncHelper;
import app.state.SessionState;
import androidx.core.app.NotificationManagerCompat;
import app.logs.ProcessingException;
import logging.Logger;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class AppShutdown {

    public static void shutdownApp(Activity activity) {
        // The logged text is the app name followed by the shutdown label, joined by a single
        // space.
        String applicationShutDownText = String.format(Locale.getDefault(), "%s %s", activity.getString(R.string.app_name), activity.getString(R.string.mainappshutdownlabel));
        ErrorLogger.logMessage(applicationShutDownText, false);
        try {
            EldSyncHelper syncHelper = new EldSyncHelper();
            // A ProcessingException from the sync is only logged. It does not stop the shutdown.
            syncHelper.syncEldIfReady();
        } catch (ProcessingException processingException) {
            ErrorLogger.logException(null, processingException);
        }
        // The session singleton is released before the services are torn down.
        SessionState.getInstance().releaseInstance();
        NotificationManagerCompat notificationPoster = NotificationManagerCompat.from(activity);
        // cancelAll is called only when notifications are enabled for the app.
        if (notificationPoster.areNotificationsEnabled()) {
            notificationPoster.cancelAll();
        }
        EobrReader instance = EobrReader.getInstance();
        try {
            Messenger messenger = instance.messenger;
            // The messenger is null when no EOBR connection has been set up, and then no message
            // is sent.
            if (messenger != null) {
                messenger.send(Message.obtain(null, 6));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage());
            sb.append(": ");
            sb.append(Log.getStackTraceString(e));
            Logger.log("UnhandledCatch", sb.toString());
        }
        // The messenger is cleared even when the send failed, so nothing later reuses a dead
        // channel.
        EobrReader.getInstance().messenger = null;

        Intent intent = new Intent(activity, SelralinUsbService.class);
        activity.stopService(intent);

        try {
            // A fixed 500 ms pause follows the service stop. An interruption is only logged.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage());
            sb.append(": ");
            sb.append(Log.getStackTraceString(e));
            Logger.log("ThreadSleep", sb.toString());
        }
        ExecutorService executorService = SyncScheduler.getInstance().executorService;
        if (executorService != null) {
            // shutdown() only stops new tasks from being accepted. Nothing waits for running
            // tasks, so the process kill below cuts them off.
            executorService.shutdown();
        }

        activity.finishAffinity();
        // finishAffinity closes this task's activities, and then the app's own process is killed.
        Process.killProcess(Process.myPid());
    }
}
