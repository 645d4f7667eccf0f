package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.rules.RulesetType;

/**
 * Holds login form state; all fields start null or false until assigned.
 */
public final class LoginStateViewModel extends ViewModel {

    public String username;

    public String password;

    public RulesetType company;

    public boolean isLoggedIn;

    public boolean isOffline;

    public boolean isSyncing;

    /** The form's error text (HTML), shown by RodsBorder.showError; null when there is none. */
    public String error;
}
