package com.milafen.kmb;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.eld.EobrReader;
import app.eventlog.DutyContext;
import app.eventlog.DutyEvent;
import app.eventlog.QueryResult;
import app.firmware2.DrivingWaitState;
import app.firmware2.FirmwareStep;
import app.logs.ProcessingException;

import bluetooth.DeviceSettings;

import com.milafen.kmbapi.eldCommunication.EobrServiceBase;

import eld.FirmwareUpgradeFactory;

import java.util.ArrayList;

import location.LocationTracker;
import logging.Logger;

/**
 * Keeps the ELD read in the background. Every second, while the ELD is connectable, it reads the
 * status and the event records the device stored since the last one seen (from the connection
 * on), and hands each event to
 * EobrReader's listeners and, unless the history read replayed it, the realtime malfunction processes, which then check their time. While offline it retries the last device once a minute. Clients bind
 * through LocalBinder and talk to serviceMessenger: 1 registers the reply messenger, 4 pauses
 * reading (a device is being replaced), 5 resumes it, 8 is a heartbeat answered with 8, 9 and 10
 * turn listener notifications on and off, 13 reads at once. While the ELD is online the loop also
 * steps the firmware upgrade (app/firmware2), from DrivingWaitState on, as its recorder.
 */
public class EobrService extends EobrServiceBase {
    private static final String TAG = "EobrService";
    private static final long INTERVAL_MS = 1000L;
    private static final long OFFLINE_RETRY_MS = 60000L;
    private static final int MAX_EVENTS_PER_READ = 20;

    private static volatile boolean readingHistory;

    public final LocalBinder binder = new LocalBinder();
    public Messenger serviceMessenger;
    public Messenger clientMessenger;
    /** Follows the phone's own location beside the ELD; started with the service. */
    public LocationTracker locationTracker;
    /** Set when the company configuration was sent to the ELD and the device has yet to apply it. */
    public volatile boolean pendingConfigUpdate;
    private HandlerThread thread;
    private Handler handler;
    private volatile boolean paused;
    /** The firmware upgrade's current step, from the first live read on. */
    public FirmwareStep firmwareStep;
    /** Set by the upgrade's steps: 15 leaves the link to the loop, 3 (download, history read, upload, restart) to the step. */
    private volatile int logMode = 15;
    private long lastEventTime;
    private long lastReconnect;

    public static boolean isReadingHistory() {
        return readingHistory;
    }

    public static void setReadingHistory(boolean value) {
        readingHistory = value;
    }

    public final class LocalBinder extends Binder {
        public final EobrService service = EobrService.this;
    }

    private final class IncomingHandler extends Handler {
        IncomingHandler(HandlerThread thread) {
            super(thread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    clientMessenger = msg.replyTo;
                    break;
                case 4:
                    paused = true;
                    break;
                case 5:
                    paused = false;
                    schedule(0L);
                    break;
                case 8:
                    reply(msg.replyTo != null ? msg.replyTo : clientMessenger, 8);
                    break;
                case 9:
                case 10:
                    EobrReader.getInstance().notificationsEnabled = msg.what == 9;
                    break;
                case 13:
                    schedule(0L);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private final Runnable readTask = this::readOnce;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new IncomingHandler(thread);
        serviceMessenger = new Messenger(handler);
        locationTracker = new LocationTracker(this);
        // the tracker follows the ELD's link and the phone's power (charging starts its updates)
        locationTracker.connection = EobrReader.getInstance();
        locationTracker.powerStatusReceiver = new location.PowerStatusReceiver(locationTracker);
        android.content.IntentFilter power = new android.content.IntentFilter(Intent.ACTION_POWER_CONNECTED);
        power.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(locationTracker.powerStatusReceiver, power);
        locationTracker.startLocationUpdates2();
        schedule(INTERVAL_MS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    /**
     * Stops reading and shuts the ELD link down.
     */
    public void shutdown() {
        if (locationTracker != null) {
            locationTracker.stopLocationUpdates2();
            if (locationTracker.powerStatusReceiver != null) { // the duty screen's logout shuts down before onDestroy does
                unregisterReceiver(locationTracker.powerStatusReceiver);
                locationTracker.powerStatusReceiver = null;
            }
        }
        if (handler != null) {
            handler.removeCallbacks(readTask);
        }
        if (thread != null) {
            thread.quitSafely();
        }
        try {
            EobrReader.getInstance().shutdownDeviceOrThrow();
        } catch (ProcessingException e) {
            Logger.error(TAG, e, "shutdown");
        }
    }

    private void schedule(long delay) {
        handler.removeCallbacks(readTask);
        handler.postDelayed(readTask, delay);
    }

    private void reply(Messenger target, int what) {
        if (target == null) {
            return;
        }
        try {
            target.send(Message.obtain(null, what));
        } catch (RemoteException e) {
            Logger.error(TAG, e, "reply");
        }
    }

    /**
     * One pass: the firmware upgrade's step (a blocking step, or one in log mode 3, holds the
     * reads), the status (a failed read moves EobrReader offline), then the stored events after the
     * newest one already handed on.
     */
    final void readOnce() {
        try {
            EobrReader reader = EobrReader.getInstance();
            if (paused || readingHistory) {
                return;
            }
            boolean online = EobrReader.isConnectable();
            if (firmwareStep != null && (online || (logMode & 4) == 0)) {
                firmwareStep = firmwareStep.next();
                if (firmwareStep.isBlocking() || (logMode & 4) == 0) {
                    return;
                }
            }
            if (!online) {
                long now = System.currentTimeMillis();
                if (DeviceSettings.current != null && now - lastReconnect >= OFFLINE_RETRY_MS) {
                    lastReconnect = now;
                    if (reader.connectTo(DeviceSettings.current)) {
                        java.util.Date connectedAt = EobrReader.getStatusTimecode();
                        lastEventTime = connectedAt != null ? connectedAt.getTime() : 0L;
                        startHistoryRead(reader);
                    }
                }
                return;
            }
            com.milafen.kmbapi.kmbeobr.StatusBuffer status = reader.getStatusBuffer();
            if (status == null) {
                return;
            }
            // the live read starts where the device's clock stood when it was first seen: older
            // records are the history read's (HistoryReadThread, unidentified driving)
            if (lastEventTime == 0L) {
                lastEventTime = status.getTimecode();
                startHistoryRead(reader);
                return;
            }
            if (firmwareStep == null) {
                firmwareStep = new DrivingWaitState(FirmwareUpgradeFactory.create(EobrReader.getInstance(), this), this);
            }
            for (int i = 0; i < MAX_EVENTS_PER_READ; i++) {
                QueryResult<DutyEvent> result = EobrReader.readRecords(lastEventTime + 1L);
                DutyEvent event = result.payload;
                if (result.code != 0 || event == null || event.eventType < 0 || event.timestamp <= lastEventTime) {
                    break;
                }
                lastEventTime = event.timestamp;
                reader.notifyListeners(0, event, false);
                app.history.EventHistoryAccumulator.handOn(event);
            }
            realtime.RealtimeManager.getInstance().processRunner.run();
        } catch (Throwable e) {
            Logger.error(TAG, e, "read");
        } finally {
            if (thread != null && thread.isAlive()) {
                schedule(INTERVAL_MS);
            }
        }
    }

    /**
     * Once per connection, with a driver logged in: the device history from its event reference
     * time on (driving recorded with no driver becomes unidentified driving) is read on its own
     * thread, which ends by going back online and clearing readingHistory; live reads wait for it.
     */
    private void startHistoryRead(EobrReader reader) {
        if (app.state.SessionState.getInstance().getCurrentUser() == null) {
            return;
        }
        readingHistory = true;
        reader.transitionState(EobrReader.ConnectionState.READINGHISTORICAL, "EobrService: reading history");
        Thread history = new app.history.EobrHistoryReadThread(reader, this);
        history.setUncaughtExceptionHandler((t, e) -> {
            Logger.error(TAG, e, "history read");
            readingHistory = false;
        });
        history.start();
    }

    /** Reference timestamps an error-history load moves forward (ErrorHistoryLoader). */
    public final class RefTimestampAccumulator {
        public long lastTimestamp;
    }

    /** The error records of one error-history load (ErrorHistoryLoader). */
    public static final class ErrorHistory {
        public final java.util.List<DutyEvent> records = new java.util.ArrayList<>();
    }

    /** Error time accumulated from a reference timestamp (ErrorHistoryLoader: the start of the log's day). */
    public static final class ErrorHistoryAccumulator {
        public final org.joda.time.DateTime refTimestamp;

        public ErrorHistoryAccumulator(org.joda.time.DateTime refTimestamp) {
            this.refTimestamp = refTimestamp;
        }
    }

    /** The special driving states last handed to the service by the driver's screens. */
    public boolean yardMoveActive;
    public boolean personalConveyanceActive;

    public app.datastore.EobrDataSource getDataSource() {
        return (EldDataSender) (yardMove, personalConveyance) -> {
            yardMoveActive = yardMove;
            personalConveyanceActive = personalConveyance;
        };
    }

    private final SenderService sender = new SenderService();

    /** The ELD's status now, read as one segment (none when the read fails). */
    @Override
    public ArrayList<DutyContext> getSegments() {
        ArrayList<DutyContext> segments = new ArrayList<>();
        DutyContext status = new DutyContext();
        if (EobrReader.getInstance().readCurrentStatus(status, false) == 0) {
            segments.add(status);
        }
        return segments;
    }

    @Override
    public boolean isRunning() {
        return !paused;
    }

    /** Turns the hand-over of read events to EobrReader's listeners on and off (as messages 9 and 10). */
    @Override
    public void setEnabled(boolean enabled) {
        EobrReader.getInstance().notificationsEnabled = enabled;
    }

    @Override
    public void setLogMode(int mode) {
        logMode = mode;
    }

    /** Resumes reading (as message 5). */
    @Override
    public void start() {
        paused = false;
    }

    /** Pauses reading (as message 4). */
    @Override
    public void stop() {
        paused = true;
    }

    public SenderService getSender() {
        return sender;
    }
}
