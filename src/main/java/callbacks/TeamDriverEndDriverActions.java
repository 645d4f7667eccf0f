package callbacks;

/** What TeamDriverEndDriverFrag asks of its host: check and end team driving for the chosen driver, or leave. */
public interface TeamDriverEndDriverActions {
    void validateAndEnd();
    void updateEndTimeButton();
    void onFinishClicked();
}
