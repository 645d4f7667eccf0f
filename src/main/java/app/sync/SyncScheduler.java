package app.sync;

import app.firmware.DelayedAction;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmb.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The synchronization manager: holds the registered synchronizers (one per class) and, every
 * TICK_SECONDS on its own thread, runs those that are due, then tells the listeners. A synchronizer asked for by class runs at once on the same thread.
 */
public final class SyncScheduler {

    public static final int TICK_SECONDS = 10;

    private static SyncScheduler instance;

    public final List<Synchronizer> tasks = new CopyOnWriteArrayList<>();
    public final ArrayList<SyncListener> listeners = new ArrayList<>();
    public ExecutorService executorService;
    private ScheduledExecutorService timer;

    public static synchronized SyncScheduler getInstance() {
        if (instance == null) {
            instance = new SyncScheduler();
        }
        return instance;
    }

    /** A second synchronizer of a class already held is ignored, so its schedule goes on. */
    public synchronized void register(Synchronizer synchronizer) {
        if (getSynchronizer(synchronizer.getClass()) == null) {
            tasks.add(synchronizer);
        }
        start();
    }

    public Synchronizer getSynchronizer(Class<?> type) {
        for (Synchronizer synchronizer : tasks) {
            if (synchronizer.getClass() == type) {
                return synchronizer;
            }
        }
        return null;
    }

    /** Runs the registered synchronizer of the class now, whether due or not. */
    public void triggerSync(Class<?> type) {
        final Synchronizer synchronizer = getSynchronizer(type);
        if (synchronizer == null) {
            return;
        }
        start();
        executorService.execute(() -> synchronizer.runSync(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime()));
    }

    private synchronized void start() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        if (timer == null || timer.isShutdown()) {
            timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleWithFixedDelay(this::tick, 0, TICK_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void tick() {
        if (executorService.isShutdown()) {
            timer.shutdown();
            return;
        }
        executorService.execute(new BackgroundTask(this, 2));
        executorService.execute(new DelayedAction(this, 1));
    }
}
