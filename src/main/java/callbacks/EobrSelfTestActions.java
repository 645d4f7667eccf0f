package callbacks;

/** What EobrSelfTestFrag asks of its host: start the ELD self-test, and read its result. */
public interface EobrSelfTestActions {
    void startSelfTest();

    void showSelfTestResult();
}
