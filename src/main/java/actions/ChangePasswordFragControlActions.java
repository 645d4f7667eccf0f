package actions;

/** Leaves the password change for the screen the login flow goes on to (or back). */
public interface ChangePasswordFragControlActions {
    void returnToWorkflow();
}
