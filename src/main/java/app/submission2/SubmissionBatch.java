/*
 * Bundles a task list with the task in hand, an index and a phase; position and phase are public
 * and mutable, while the list and current task stay fixed.
 */
package app.submission2;

import com.milafen.kmbapi.SubmissionJobManager.ISubmissionTask;

import java.util.ArrayList;

public final class SubmissionBatch {
    public BatchPhase phase;
    public int position;
    public final ISubmissionTask currentTask;
    public final ArrayList<ISubmissionTask> tasks;

    public SubmissionBatch(ArrayList<ISubmissionTask> arrayList, ISubmissionTask iSubmissionTask, int i, BatchPhase batchPhase) {
        // The 0 and LOADING defaults are replaced by the arguments right away.
        this.position = 0;
        this.phase = BatchPhase.LOADING;
        this.tasks = arrayList;
        this.currentTask = iSubmissionTask;
        this.position = i;
        this.phase = batchPhase;
    }

    public enum BatchPhase {
        LOADING,
        SUBMITTING,
        COMPLETE
    }
}
