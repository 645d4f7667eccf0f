/*
 * Pairs one submission task with a mutable phase from its own three-step enum.
 */
package app.submission2;

import com.milafen.kmbapi.SubmissionJobManager.ISubmissionTask;

public final class SubmissionTaskState {
    public SubmissionPhase phase;
    public final ISubmissionTask task;

    public SubmissionTaskState(ISubmissionTask task, SubmissionPhase phase) {
        // The LOADING default is replaced by the given phase right away.
        this.phase = SubmissionPhase.LOADING;
        this.task = task;
        this.phase = phase;
    }

    public enum SubmissionPhase {
        LOADING,
        SUBMITTING,
        COMPLETE
    }
}
