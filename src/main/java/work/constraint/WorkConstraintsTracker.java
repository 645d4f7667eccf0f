/*
 * Tracks whether work specs are held back by any of seven constraint controllers covering battery,
 * storage and network conditions. replaceWorkSpecs hands the same specs to every controller and
 * attaches this tracker to each. reportEligibleWork, the listener method, keeps the ids that no
 * controller blocks and passes them to the callback. Every public method holds one lock, so
 * replacing, resetting and checking do not interleave.
 */
package work.constraint;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

import controllers.BatteryChargingController;
import controllers.BatteryNotLowController;
import controllers.ConstraintController;
import controllers.NetworkConnectedController;
import controllers.NetworkMeteredController;
import controllers.NetworkNotRoamingController;
import controllers.NetworkUnmeteredController;
import controllers.StorageNotLowController;
import executor.TaskExecutor;
import androidx.work.Logger;

/**
 * A controller which manages a set of {@link ConstraintController}s that tracks when to
 * execute {@link WorkSpec}s.
 */
public final class WorkConstraintsTracker implements ConstraintController.ConstraintListener {

    public static final String TAG = Logger.tag("WorkConstraintsTracker");

    public final ConstraintsCallback callback;
    public final ConstraintController<?>[] controllers;
    /**
     * Guards the controllers' trackers and id sets across all public methods. Java locks are
     * reentrant, so reportEligibleWork can call areConstraintsMet while already holding this lock.
     */
    public final Object lock;

    public WorkConstraintsTracker(
            Context context,
            TaskExecutor taskExecutor,
            ConstraintsCallback callback) {
        Context appContext = context.getApplicationContext();
        this.callback = callback;

        controllers = new ConstraintController<?>[] {
                new BatteryChargingController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor),
        };
        lock = new Object();
    }

    /**
     * Replaces the current set of WorkSpecs with a new set.
     */
    public final void replaceWorkSpecs(Collection workSpecs) {
        // Works in three passes: detach, replace, reattach, so the replacing happens while no
        // controller points at a tracker. Each detach and reattach calls onStateChanged with the
        // controller's current state. Unless replace sets a tracker, pass three attaches every
        // controller, since pass one left them all null.
        synchronized (lock) {
            // Detach every controller before replacing its work.
            for (ConstraintController controller : controllers) {
                if (controller.tracker != null) {
                    controller.tracker = null;
                    controller.onStateChanged(null, controller.state);
                }
            }
            for (ConstraintController<?> controller : controllers) {
                controller.replace(workSpecs);
            }
            for (ConstraintController controller : controllers) {
                if (controller.tracker != this) {
                    controller.tracker = this;
                    controller.onStateChanged(this, controller.state);
                }
            }
        }
    }

    /**
     * Resets the {@link WorkConstraintsTracker} and removes all the existing work.
     */
    public final void reset() {
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                // Only controllers that held ids are cleared and notified, so a reset with nothing
                // tracked makes no listener calls.
                if (!controller.workSpecIds.isEmpty()) {
                    controller.workSpecIds.clear();
                    controller.listener.onControllerUpdated(controller);
                }
            }
        }
    }

    /**
     * Checks if a {@link WorkSpec} has all its constraints met.
     *
     * @param workSpecId The {@link WorkSpec} id to check
     * @return {@code true} If the constraints are met
     */
    public final boolean areConstraintsMet(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                Object state = controller.state;
                // A controller blocks an id only if its state is known, that state is constrained,
                // and it tracks the id. A null state counts as not blocking, and an id that no
                // controller tracks passes.
                boolean isConstrained = state != null
                        && controller.isConstrained(state)
                        && controller.workSpecIds.contains(workSpecId);
                if (isConstrained) {
                    // not pass.
                    Logger logger = Logger.get();
                    String checking = String.format("Work %s constrained by %s",
                            workSpecId, controller.getClass().getSimpleName());
                    logger.debug(TAG, checking);
                    // Returns at the first blocking controller, so only that one is logged.
                    return false;
                }
            }

            // Pass.
            return true;
        }
    }

    /**
     * Broadcasts eligible {@link WorkSpec}s based on constraints.
     *
     * @param workSpecIds WorkSpecs that need to be checked
     */
    @Override
    public final void reportEligibleWork(ArrayList workSpecIds) {
        synchronized (lock) {
            ArrayList<String> eligible = new ArrayList<>();
            // The raw list is cast to strings; a non-String element throws ClassCastException
            // during the loop.
            for (String workSpecId : (ArrayList<String>) workSpecIds) {
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    eligible.add(workSpecId);
                }
            }

            // The callback is called even when no id passed, with an empty list, and it runs while
            // the lock is held.
            if (callback != null) {
                callback.onConstraintsMet(eligible);
            }
        }
    }
}
