package app.eld.mandate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milafen.kmb.AppStart;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.TeamDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import app.logs.LogSession;
import app.state.SessionState;

/** A log the app submits to the stand-in server comes back, with its events, from the logs download. */
@RunWith(RobolectricTestRunner.class)
public class LogSubmitterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Test
    public void submittedLogComesBackFromTheLogsDownload() throws Exception {
        AppStart.loggedIn();
        LogSession driver = SessionState.getInstance().getCurrentUser();
        EmployeeLogEldMandateController logs = ((AppContext) AppContext.getInstance()).getMandateController();
        EmployeeLog log = logs.getLogAt(driver, new Date());
        log.setWeeklyResetStartTimestamp(new Date(log.getLogDate().getTime() + 5 * 3600000L)); // a 34-hour reset that began at 05:00
        TeamDriver coDriver = new TeamDriver();
        coDriver.setEmployeeId("E1002");
        coDriver.setStartTime(new Date(log.getLogDate().getTime() + 8 * 3600000L + 61000L)); // joined at 08:01:01
        log.getTeamDriverList().add(coDriver);

        assertTrue(new LogSubmitter().submitLocalLog(driver, log));
        ArrayList<?> back = logs.downloadLogs(driver, log.getLogStartDate(), log.getLogEndDate(), true);

        assertEquals(1, back.size());
        EmployeeLog served = (EmployeeLog) back.get(0);
        assertEquals(log.getLogDate(), served.getLogDate());
        assertEquals(log.getEventList().get(0).getEmployeeLogEldEventId(), served.getEventList().get(0).getEmployeeLogEldEventId());
        assertEquals(log.getEventList().get(0).getEventDateTime(), served.getEventList().get(0).getEventDateTime());
        assertEquals(log.getWeeklyResetStartTimestamp(), served.getWeeklyResetStartTimestamp());
        assertEquals(coDriver.getStartTime(), served.getTeamDriverList().get(0).getStartTime());
    }
}
