package callbacks;

/** What TeamDriverAddDriverFrag asks of its host: look the driver up, check and start team driving, or leave. */
public interface TeamDriverAddDriverActions {
    void searchDriver();
    void validateAndStart();
    void updateExactTimeButton();
    void onFinishClicked();
}
