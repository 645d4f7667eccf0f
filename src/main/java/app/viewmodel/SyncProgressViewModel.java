package app.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Holds sync progress, which starts at zero, plus status text and running and complete flags.
 */
public final class SyncProgressViewModel extends ViewModel {

    public int progress = 0;

    public String statusText;

    public boolean isRunning;

    public boolean isComplete;
}
