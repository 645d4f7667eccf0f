/*
 * Looks up a work spec by id and, if it exists and needsTracking returns true, registers it with
 * the dispatcher under the lock of dispatcher.r0_3. u0 gets the spec keyed by id, v0 gets it
 * added, and w0.c then receives all of v0.
 */
package work.foreground;

import model.WorkSpec;
import model.WorkSpecDao;
import model.WorkSpecDaoImpl;

import androidx.work.impl.WorkDatabase;

public final class ForegroundInfoPoster implements Runnable {
    public final androidx.work.impl.foreground.a_2 dispatcher;
    public final WorkDatabase workDatabase;
    public final String workSpecId;

    @Override // java.lang.Runnable
    public final void run() {
        WorkSpecDao workSpecDao = this.workDatabase.n();
        WorkSpec workSpec = ((WorkSpecDaoImpl) workSpecDao).getWorkSpec(this.workSpecId);
        // An unknown id, or a spec that needs no tracking, leaves the dispatcher untouched.
        if (workSpec != null && workSpec.needsTracking()) {
            synchronized (this.dispatcher.r0_3) {
                this.dispatcher.u0.put(this.workSpecId, workSpec);
                this.dispatcher.v0.add(workSpec);
                this.dispatcher.w0.c(this.dispatcher.v0);
            }
        }
    }

    public ForegroundInfoPoster(androidx.work.impl.foreground.a_2 dispatcher, WorkDatabase workDatabase, String workSpecId) {
        this.dispatcher = dispatcher;
        this.workDatabase = workDatabase;
        this.workSpecId = workSpecId;
    }
}
