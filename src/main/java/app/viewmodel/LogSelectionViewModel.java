package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.proxydata.EmployeeLog;

/**
 * Holds the selected log; log stays null and selectedIndex 0 until assigned.
 */
public final class LogSelectionViewModel extends ViewModel {

    public int selectedIndex;

    public EmployeeLog log;

    public boolean isLoading;

    public boolean hasChanges;

    /** The screen was opened as part of the login steps. */
    public boolean isLoginProcess;
}
