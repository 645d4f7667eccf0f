package callbacks;

/** What TeamDriverNextStepFrag asks of its host: log the next team driver in, or go on to the duty screen. */
public interface TeamDriverNextStepActions {
    void goToLogin();
    void returnToRodsEntry();
}
