/*
 * Gives a test a logged-in driver over a reset database. It clears both facade singletons so they
 * are rebuilt for the new session, saves driver E-100 under TimeZoneHolder(2), and makes that
 * session the current user. Call it before a test's first facade use.
 */
package app.data;

import app.data.compliance.DatabaseHelper;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.CodeLookupLoader;
import app.logs.LogSession;
import app.rules.TimeZoneHolder;
import app.state.Employee;
import app.state.SessionState;

import org.robolectric.RuntimeEnvironment;

/** Test helper: a fresh database with driver E-100 (home-terminal zone 2) as the session's current user. */
public final class TestDriver {
    private TestDriver() {
    }

    public static LogSession loggedIn() {
        SessionState.appContext = RuntimeEnvironment.getApplication();
        DatabaseHelper.reset();
        EmployeeLogFacade.instance = null;
        EldEventFacade.instance = null;
        LogSession session = new LogSession();
        session.driver = new Employee();
        session.driver.employeeId = "E-100";
        session.ruleSet = new TimeZoneHolder(2);
        new CodeLookupLoader(session).save(session.driver);
        SessionState.getInstance().setCurrentUser(session);
        return session;
    }
}
