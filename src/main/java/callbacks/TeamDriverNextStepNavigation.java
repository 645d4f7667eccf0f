package callbacks;

/** The next driver's login came back. */
public interface TeamDriverNextStepNavigation {
    void onLoginResult(boolean success);
}
