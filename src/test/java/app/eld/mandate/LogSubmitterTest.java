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

        assertTrue(new LogSubmitter().submitLocalLog(driver, log));
        ArrayList<?> back = logs.downloadLogs(driver, log.getLogStartDate(), log.getLogEndDate(), true);

        assertEquals(1, back.size());
        EmployeeLog served = (EmployeeLog) back.get(0);
        assertEquals(log.getLogDate(), served.getLogDate());
        assertEquals(log.getEventList().get(0).getEmployeeLogEldEventId(), served.getEventList().get(0).getEmployeeLogEldEventId());
        assertEquals(log.getEventList().get(0).getEventDateTime(), served.getEventList().get(0).getEventDateTime());
    }

    @Test
    public void logTimestampsAndTeamDriverTimesComeBackFromTheLogsDownload() throws Exception {
        AppStart.loggedIn();
        LogSession driver = SessionState.getInstance().getCurrentUser();
        EmployeeLogEldMandateController logs = ((AppContext) AppContext.getInstance()).getMandateController();
        EmployeeLog log = logs.getLogAt(driver, new Date());
        Date start = new Date(log.getLogDate().getTime() + 8 * 3600_000L + 61_000L); // 08:01:01 on the log day
        log.setMobileStartTimestamp(start);
        TeamDriver coDriver = new TeamDriver();
        coDriver.setEmployeeId("E1002");
        coDriver.setStartTime(start);
        log.getTeamDriverList().add(coDriver);

        assertTrue(new LogSubmitter().submitLocalLog(driver, log));
        EmployeeLog served = (EmployeeLog) logs.downloadLogs(driver, log.getLogStartDate(), log.getLogEndDate(), true).get(0);

        assertEquals(start, served.getMobileStartTimestamp());
        assertEquals(start, served.getTeamDriverList().get(0).getStartTime());
    }
}
