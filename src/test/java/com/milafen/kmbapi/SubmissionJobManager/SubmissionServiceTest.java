package com.milafen.kmbapi.SubmissionJobManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.milafen.kmb.AppStart;
import com.milafen.kmb.DailyLogFlowTest;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.PurgeOldRecordsSubmissionTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.TeamDriver;
import com.milafen.kmbapi.proxydata.GpsLocation;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.compliance.EmployeeLogFacade;
import app.data.dao.TeamDriverDao;
import app.eld.mandate.RoutePositionSubmitter;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.state.SessionState;
import app.submission.SubmissionStatus;
import app.submission.SubmissionTaskFactory;
import app.submission2.SubmissionBatch;

/** The full submission as the app starts it (SubmissionTaskFactory.startSubmissionService), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SubmissionServiceTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Test
    public void fullSubmissionSendsTheDaysLogWithItsEventsAndRoutePositions() throws Exception {
        DailyLogFlowTest.mainScreen(); // the day's log with its on-duty event
        LogSession driver = SessionState.getInstance().getCurrentUser();
        // a position as the app's recorder writes it; its own background send counts as under way, so the row waits for the submission
        RoutePositionSubmitter.submitting.set(true);
        new RoutePositionSubmitter().recordPosition(driver.driver.employeeId, "GEN2-0001", new GpsLocation(new Date(), 41.88f, -87.63f), 1234f, true);
        RoutePositionSubmitter.submitting.set(false);

        runSubmission();

        // Exactly one log is posted, and its event list carries the location entered on the main
        // screen.
        List<JsonObject> logs = AppStart.server.posted("Logs");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getAsJsonObject("EldEventList").toString().contains("\"DriverLocationDescription\":\"Yard, Springfield\""));
        List<JsonObject> positions = AppStart.server.posted("RoutePositions");
        assertEquals(1, positions.size());
        // The 0.001 tolerance covers the float 41.88f widened to double, about 41.8800011.
        assertEquals(41.88, positions.get(0).getAsJsonArray("routePositions").get(0).getAsJsonObject().get("latitude").getAsDouble(), 0.001);
    }

    @Test
    public void unreachableServerRetriesTheLogAndSkipsThePurge() throws Exception {
        DailyLogFlowTest.mainScreen();
        // Stopped before the subscriber registers; the finally block restarts it even if the run
        // throws, so later tests have a server.
        AppStart.server.stop();
        Batches seen = new Batches();
        EventBus.getDefault().register(seen);
        try {
            runSubmission();
        } finally {
            EventBus.getDefault().unregister(seen);
            AppStart.startServer();
        }
        // The last batch posted is the final state; its phase is COMPLETE even though tasks
        // failed.
        SubmissionBatch last = seen.batches.get(seen.batches.size() - 1);
        assertEquals(SubmissionBatch.BatchPhase.COMPLETE, last.phase);
        // The log task is expected first and the purge last.
        ISubmissionTask logTask = last.tasks.get(0);
        assertTrue(logTask instanceof EmployeeLogSubmissionTask);
        assertEquals(SubmissionStatus.FAILED, logTask.getStatus());
        // The purge ends FAILED instead of running after the log could not be sent.
        ISubmissionTask purge = last.tasks.get(last.tasks.size() - 1);
        assertTrue(purge instanceof PurgeOldRecordsSubmissionTask);
        assertEquals(SubmissionStatus.FAILED, purge.getStatus());
        // each submission of the log ends by resolving duplicates and trying again: two of them = the task retried
        String errors = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "kmberrlog.txt").toPath()));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every match
        // even at the file's end; two matches mean the log was tried twice.
        assertEquals(2, errors.split("Resolving duplicate cluster PK's and retrying", -1).length - 1);
    }

    @Test
    public void purgeKeepsTheCoDriverOfAnOlderLogThatStays() throws Exception {
        DailyLogFlowTest.mainScreen();
        EmployeeLogFacade logs = EmployeeLogFacade.getInstance(SessionState.getInstance().getCurrentUser());
        Date today = DateFormats.truncateToDay(new Date());
        // a server copy from 30 days back, not certified: it stays, with its co-driver
        EmployeeLog kept = new EmployeeLog();
        kept.setLogDate(DateFormats.addDays(today, -30));
        TeamDriver coDriver = new TeamDriver();
        coDriver.setEmployeeId("E1002");
        kept.getTeamDriverList().add(coDriver);
        // A server copy 30 days old, not certified.
        logs.saveLog(kept, LogCopyType.SERVER_COPY.code);
        // a submitted log from 31 days back, stored after it: it goes
        EmployeeLog old = new EmployeeLog();
        old.setLogDate(DateFormats.addDays(today, -31));
        // A submitted log one day older, stored after the kept one.
        logs.saveLog(old, LogCopyType.SUBMITTED_LOG.code);

        runSubmission();

        // The 31-day submitted log is purged.
        assertNull(logs.getLogStore().findLogByDateAndCopyType(new DateTime(old.getLogDate()), LogCopyType.SUBMITTED_LOG));
        // The co-driver row tied to the kept log's primary key survives the purge.
        assertEquals(1, new TeamDriverDao(kept.getPrimaryKey()).getTeamDrivers().size());
    }

    /**
     * Public, with a public subscriber method, as EventBus needs; each posted SubmissionBatch is
     * appended in arrival order.
     */
    public static class Batches {
        final List<SubmissionBatch> batches = new ArrayList<>();

        @Subscribe
        public void on(SubmissionBatch batch) {
            batches.add(batch);
        }
    }

    private static void runSubmission() {
        SubmissionTaskFactory.startSubmissionService(false, null, false);
        // Null if startSubmissionService started no service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no submission service started", started);
        SubmissionService service = Robolectric.buildIntentService(SubmissionService.class, started).create().get();
        // Calling onHandleIntent directly runs the work on the test thread instead of an
        // IntentService worker.
        service.onHandleIntent(started);
    }
}
