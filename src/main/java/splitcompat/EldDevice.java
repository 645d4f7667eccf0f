package splitcompat;

import app.logs.LogSession;
import app.state.Employee;
import app.state.SessionState;

/**
 * The web-service credentials of a driver, sent in the KmbUserToken header: first is the user
 * name, second the password, third the employee id and fourth the app version.
 */
public final class EldDevice {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    public EldDevice(LogSession session) {
        Employee driver = session == null ? null : session.driver;
        if (driver != null) {
            first = driver.username;
            second = driver.passwordHash;
            third = driver.employeeId;
        }
        fourth = SessionState.getInstance().getAppVersion();
    }
}
