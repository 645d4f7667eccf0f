package actions;

/** What ChangePasswordFrag asks of its host: check and change the password, or leave. */
public interface ChangePasswordFragActions {
    void validateAndChange();

    void onCancelRequested();
}
